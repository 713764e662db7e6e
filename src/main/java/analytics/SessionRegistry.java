package analytics;

import java.util.HashMap;
import java.util.Map;

import vdo.analytics.Analytics;

/**
 * The analytics session of each media that is playing, shared by the player and the playback
 * service's tracker.
 */
public final class SessionRegistry {

    private static final SessionRegistry INSTANCE = new SessionRegistry();

    private final Map<String, Analytics> sessions = new HashMap<>();

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    /** The registered session of the media, created when there is none. */
    public synchronized Analytics getOrCreate(String mediaId, boolean offline) {
        Analytics session = sessions.get(mediaId);
        if (session == null) {
            session = new Analytics(mediaId, offline);
            sessions.put(mediaId, session);
        }
        return session;
    }

    public synchronized void remove(Analytics session) {
        sessions.values().remove(session);
    }
}
