// Stand-in for media3's PlaybackStats, under the names the SDK reads.
package androidx.media3.exoplayer.analytics;

/**
 * Values are whatever the constructor receives; media3 builds PlaybackStats inside
 * PlaybackStatsListener from the playback events it tracked.
 */
public class PlaybackStats {

    public float audioUnderrunRate;
    public int rebufferCount;
    /** C.TIME_UNSET when unknown. */
    public long maxRebufferTime = -9223372036854775807L;
    public long joinTime = -9223372036854775807L;
    private final float droppedFramesRate;
    private final float rebufferRate;
    private final float rebufferTimeRatio;
    private final long meanBandwidth;
    private final long meanSeekTime;

    public PlaybackStats(float droppedFramesRate, float rebufferRate, float rebufferTimeRatio, long meanBandwidth, long meanSeekTime) {
        this.droppedFramesRate = droppedFramesRate;
        this.rebufferRate = rebufferRate;
        this.rebufferTimeRatio = rebufferTimeRatio;
        this.meanBandwidth = meanBandwidth;
        this.meanSeekTime = meanSeekTime;
    }

    public float droppedFrames() {
        return droppedFramesRate;
    }

    public float rebufferRate() {
        return rebufferRate;
    }

    public float rebufferTimeRatio() {
        return rebufferTimeRatio;
    }

    public long meanBandwidth() {
        return meanBandwidth;
    }

    public long meanSeekTime() {
        return meanSeekTime;
    }
}
