// Stand-in for the support library's MediaSessionCompat: a session with its metadata, playback state
// and callback.
package android.support.v4.media.session;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {

    /** Callback: onPause (h), onSkipToNext (A), onPlay (i), onSkipToPrevious (z). */
    public abstract static class Callback {
        public void h() {
        }

        public void A() {
        }

        public void i() {
        }

        public void z() {
        }
    }

    private final MediaControllerCompat controller = new MediaControllerCompat(this);
    MediaMetadataCompat metadata;
    PlaybackStateCompat playbackState;
    Callback callback;
    public boolean active;

    public MediaSessionCompat(Context context, String tag) {
    }

    /** setActive. */
    public void h(boolean active) {
        this.active = active;
    }

    /** getController. */
    public MediaControllerCompat b() {
        return controller;
    }

    /** release. */
    public void g() {
        active = false;
        callback = null;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        this.playbackState = state;
    }
}
