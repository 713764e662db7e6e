package vdo.subtitles;

import java.util.Collection;
import java.util.List;

import vdo.captions.CaptionCue;

/**
 * The cues of one caption file, in file order.
 */
public class SubtitleTrack {

    private final List<CaptionCue> cues;

    public SubtitleTrack(List<CaptionCue> cues) {
        this.cues = cues;
    }

    public Collection<CaptionCue> getCues() {
        return cues;
    }
}
