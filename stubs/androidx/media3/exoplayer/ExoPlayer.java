// Stand-in for media3's ExoPlayer and its Builder: a player that is media3's Player (C0.L_2).
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.Player;

public interface ExoPlayer extends Player {

    /** addAnalyticsListener. */
    void c(androidx.media3.exoplayer.analytics.AnalyticsListener listener);

    /** setVideoSurface: the surface to render to, null for none. */
    void setVideoSurface(android.view.Surface surface);

    /** getVideoFormat: the format of the video track playing, null when none. */
    C0.t_2 b();

    final class Builder {
        private final Context context;
        private androidx.media3.exoplayer.source.DefaultMediaSourceFactory mediaSourceFactory =
                new androidx.media3.exoplayer.source.DefaultMediaSourceFactory(null);

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setMediaSourceFactory(androidx.media3.exoplayer.source.DefaultMediaSourceFactory factory) {
            mediaSourceFactory = factory;
            return this;
        }

        public ExoPlayer build() {
            Looper looper = Looper.myLooper();
            return new StandInPlayer(context, looper != null ? looper : Looper.getMainLooper(), mediaSourceFactory);
        }
    }
}
