// Stand-in for media3's ExoPlayer and its Builder: a player that is a C0.L_2 (media3's Player).
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;

import C0.L_2;

public interface ExoPlayer extends L_2 {

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ExoPlayer build() {
            Looper looper = Looper.myLooper();
            return new StandInPlayer(context, looper != null ? looper : Looper.getMainLooper());
        }
    }
}
