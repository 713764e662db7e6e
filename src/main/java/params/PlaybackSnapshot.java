package params;

import vdo.media.TrackOption;
import vdo.params.VdoParams;

/**
 * Where a player stood when its view went away, to restore it when the view comes back.
 */
public class PlaybackSnapshot {

    public final VdoParams source;
    public final long positionMs;
    /** Language of the chosen caption track, "none" for captions off, null if never chosen. */
    public final String captionLanguage;
    /** Selected tracks, null for live media. */
    public final TrackOption[] tracks;
    public final float speed;
    public final boolean muted;

    public PlaybackSnapshot(VdoParams source, long positionMs, String captionLanguage, TrackOption[] tracks, float speed, boolean muted) {
        this.source = source;
        this.positionMs = positionMs;
        this.captionLanguage = captionLanguage;
        this.tracks = tracks;
        this.speed = speed;
        this.muted = muted;
    }
}
