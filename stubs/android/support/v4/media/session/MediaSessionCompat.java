// Stand-in for the support library's MediaSessionCompat: a session with its metadata, playback state
// and callback.
package android.support.v4.media.session;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {

    public abstract static class Callback {
        public void onPause() {
        }

        public void onSkipToNext() {
        }

        public void onPlay() {
        }

        public void onSkipToPrevious() {
        }
    }

    private final MediaControllerCompat controller = new MediaControllerCompat(this);
    MediaMetadataCompat metadata;
    PlaybackStateCompat playbackState;
    Callback callback;
    public boolean active;

    /**
     * The context and tag are ignored, and no session is registered with the system.
     */
    public MediaSessionCompat(Context context, String tag) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public MediaControllerCompat getController() {
        return controller;
    }

    public void release() {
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
