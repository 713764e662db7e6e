// Stand-in for media3's PlaybackStats, minified as M0.B1_2: the same stats as androidx.media3.exoplayer.analytics.PlaybackStats.
package M0;

import androidx.media3.exoplayer.analytics.PlaybackStats;

public final class B1_2 extends PlaybackStats {

    public B1_2(float droppedFramesRate, float rebufferRate, float rebufferTimeRatio, long meanBandwidth, long meanSeekTime) {
        super(droppedFramesRate, rebufferRate, rebufferTimeRatio, meanBandwidth, meanSeekTime);
    }
}
