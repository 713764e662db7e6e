// Stand-in for the support library's MediaControllerCompat: the controller of a session.
package android.support.v4.media.session;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class MediaControllerCompat {

    private static final Map<Activity, MediaControllerCompat> CONTROLLERS = new WeakHashMap<>();

    private final MediaSessionCompat session;

    MediaControllerCompat(MediaSessionCompat session) {
        this.session = session;
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        CONTROLLERS.put(activity, controller);
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    public PlaybackStateCompat getPlaybackState() {
        return session.playbackState;
    }

    /** The session's callback hears a play or a pause (what a media button does). */
    public void play() {
        session.callback.onPlay();
    }

    public void pause() {
        session.callback.onPause();
    }
}
