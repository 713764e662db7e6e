package vdo.captions;

import java.util.List;

/**
 * Receives the cues a caption search found, or why it failed.
 */
public interface CaptionLoadListener {

    enum CaptionLoadError {
        INVALID_FILE_URL, NETWORK_ERROR, CAPTION_NOT_SELECTED, UNABLE_TO_PARSE_CAPTION_FILE
    }

    void onCaptionsLoaded(List<CaptionCue> cues);

    void onError(CaptionLoadError error);
}
