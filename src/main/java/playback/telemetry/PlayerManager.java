package playback.telemetry;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import M0.C1_2;

import vdo.storage.DownloadDatabase;

/**
 * Owns the media3 player of one playback-service session, named by its session id, and the
 * tracker that measures it.
 */
public class PlayerManager {

    public final Context context;
    public final String sessionId;
    public final ExoPlayer player;
    public final PlaybackTracker tracker;

    public PlayerManager(Context context, String sessionId, ExoPlayer player) {
        this.context = context;
        this.sessionId = sessionId;
        this.player = player;
        tracker = new PlaybackTracker(context, player, DownloadDatabase.getInstance(context), new C1_2(false, null));
        player.z0(tracker);
        player.c(tracker);
    }

    /** The session plays in the playback mode the app last requested. */
    public static PlayerManager create(Context context, String sessionId) {
        PlaybackSettings.setPlayingPlaybackMode(context, PlaybackSettings.getRequestedPlaybackMode(context));
        return new PlayerManager(context, sessionId, new ExoPlayer.Builder(context).build());
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /** What the session's callback serves: this session's id. */
    public String getSessionSource() {
        return sessionId;
    }

    /** The tracker sends its last report before the player goes. */
    public void release(Context context, String sessionId) {
        tracker.release2();
        tracker.release();
        player.release();
    }

    /** The playback mode of this session, by its name: what a back press does to playback. */
    public String getBackPressBehavior() {
        return PlaybackSettings.getPlayingPlaybackMode(context);
    }
}
