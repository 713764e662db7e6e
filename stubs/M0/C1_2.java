// Stand-in for media3's PlaybackStatsListener, minified as M0.C1_2: an analytics listener that times
// the player's states into playback stats. The stand-in player decodes nothing, so no frames drop and
// no audio underruns; bandwidth is not measured.
package M0;

import android.os.SystemClock;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class C1_2 implements AnalyticsListener {

    private static final long TIME_UNSET = -9223372036854775807L;

    /** Callback: onPlaybackStatsReady. */
    public interface a {
        void g0(EventTime eventTime, B1_2 stats);
    }

    private int state = 1;
    private long stateSince;
    private boolean everReady;
    private boolean seeking;
    private long firstBufferingAt = -1;
    private long joinTime = TIME_UNSET;
    private long readyMs;
    private long rebufferMs;
    private long maxRebufferMs = TIME_UNSET;
    private int rebufferCount;
    private long seekMs;
    private int seekCount;
    private long seekStartedAt;

    /**
     * Both arguments are ignored, so onPlaybackStatsReady is never called and no history is kept;
     * media3 calls the callback when a playback session ends.
     */
    public C1_2(boolean keepHistory, a callback) {
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        seeking = true;
        seekStartedAt = eventTime.realtimeMs;
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int newState) {
        long now = eventTime.realtimeMs;
        long spent = now - stateSince;
        if (state == 3) readyMs += spent;
        if (state == 2 && everReady && !seeking) {
            rebufferMs += spent;
            maxRebufferMs = Math.max(maxRebufferMs == TIME_UNSET ? 0 : maxRebufferMs, spent);
        }
        if (newState == 2 && firstBufferingAt < 0) firstBufferingAt = now;
        if (newState == 2 && everReady && !seeking) rebufferCount++;
        if (newState == 3) {
            if (!everReady && firstBufferingAt >= 0) joinTime = now - firstBufferingAt;
            everReady = true;
            if (seeking) {
                seekCount++;
                seekMs += now - seekStartedAt;
                seeking = false;
            }
        }
        state = newState;
        stateSince = now;
    }

    /** getCombinedPlaybackStats: never null. */
    public B1_2 f() {
        long readyMs = this.readyMs + (state == 3 ? SystemClock.elapsedRealtime() - stateSince : 0);
        float rebufferRate = readyMs == 0 ? 0f : rebufferCount * 3_600_000f / readyMs;
        float rebufferTimeRatio = readyMs + rebufferMs == 0 ? 0f : (float) rebufferMs / (readyMs + rebufferMs);
        B1_2 stats = new B1_2(0f, rebufferRate, rebufferTimeRatio, -1, seekCount == 0 ? TIME_UNSET : seekMs / seekCount);
        stats.rebufferCount = rebufferCount;
        stats.maxRebufferTime = maxRebufferMs;
        stats.joinTime = joinTime;
        return stats;
    }
}
