package playback.telemetry;

import vdo.params.PlayerMetadata;

/**
 * The player's timeline at one moment, as the app sees it.
 */
public class MetadataWrapper extends PlayerMetadata {

    public MetadataWrapper(C0.V_2 timeline) {
        super(timeline.durationMs, timeline.isLive);
    }
}
