package playback.telemetry;

import androidx.media3.session.MediaLibraryService.MediaLibrarySession;

/**
 * The playback service's session callback, for the session its source names; media3's defaults
 * answer the controllers.
 */
public class PlaybackSessionCallback implements MediaLibrarySession.Callback {

    public final String sessionId;

    public PlaybackSessionCallback(String sessionId) {
        this.sessionId = sessionId;
    }
}
