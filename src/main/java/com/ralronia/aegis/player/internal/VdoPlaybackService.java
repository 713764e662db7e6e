/*
 * Hosts playback as a media3 library service with one player per service instance. onCreate makes
 * a random session id, has PlayerManager create a player under that id, and wraps the player in a
 * MediaLibrarySession using a PlaybackSessionCallback. Every connecting controller receives that
 * same session. release frees the manager and then the session; it runs from onDestroy and, for
 * one back-press mode, from onTaskRemoved.
 */
package com.ralronia.aegis.player.internal;

import android.content.Intent;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.MediaSession;

import com.ralronia.aegis.player.PlayerConfig;

import java.util.UUID;

import playback.telemetry.PlaybackSessionCallback;
import playback.telemetry.PlayerManager;

public class VdoPlaybackService extends MediaLibraryService implements MediaLibrarySession.Callback {

    public MediaLibrarySession mediaSession = null;
    public PlayerManager playerManager;
    public String sessionId;

    /**
     * Both fields are nulled after freeing, so a second call does nothing.
     */
    public final void release() {
        if (playerManager != null) {
            playerManager.release(getBaseContext(), sessionId);
        }
        playerManager = null;
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    @Override
    public MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same id is passed to PlayerManager.create and later to release, tying the two calls
        // to one player.
        sessionId = UUID.randomUUID().toString();
        playerManager = PlayerManager.create(getBaseContext(), sessionId);
        ExoPlayer exoPlayer = playerManager.getPlayer();

        PlaybackSessionCallback telemetryHelper = new PlaybackSessionCallback(playerManager.getSessionSource());
        mediaSession = new MediaLibrarySession.Builder(this, exoPlayer, telemetryHelper)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The stored back-press behaviour is compared as a string, and only
        // CONTINUE_PLAYBACK_ON_BACK_PRESS stops and releases the service when the task is swiped
        // away; any other value leaves it running.
        if (playerManager.getBackPressBehavior().equals(PlayerConfig.PlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS.toString())) {
            stopSelf();
            release();
        }
    }
}
