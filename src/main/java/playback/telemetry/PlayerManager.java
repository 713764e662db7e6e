package playback.telemetry;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.download.DownloadTask;

import M0.C1_2;

import media.PlayerInfo;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.storage.DownloadDatabase;
import vdo.support.VdoUtils;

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
        player.z0(resumeAnnouncer);
    }

    /**
     * When a media item first gets ready, the engine hears the server's resume record from the
     * item's metadata ("resume": {"position": ms, "age": ms since the server stored it}), or that
     * there is none, and applies its resume rules.
     */
    public final Player.Listener resumeAnnouncer = new Player.Listener() {
        private boolean announced;

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            announced = false;
        }

        @Override
        public void e0(int state) {
            if (state != 3 || announced) return;
            announced = true;
            TimeRange range = new TimeRange();
            PlayerInfo info = VdoUtils.getMediaInfo(player.U0());
            try {
                JSONObject resume = info == null ? null : new JSONObject(info.metaData).optJSONObject("resume");
                if (resume != null) range = new TimeRange(resume.getLong("position"), resume.getLong("age"));
            } catch (JSONException e) {
                VdoUtils.log("VdoServiceSM", e.getMessage());
            }
            Intent intent = new Intent("server_resume_setting_action").putExtra("server_resume_setting", range);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    };

    /**
     * The session plays in the playback mode the app last requested. Its player reads media through
     * the download cache (downloads play offline), and protected media asks the licence server.
     */
    public static PlayerManager create(Context context, String sessionId) {
        PlaybackSettings.setPlayingPlaybackMode(context, PlaybackSettings.getRequestedPlaybackMode(context));
        I0.q_2.b_2 http = new I0.q_2.b_2();
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(new CacheDataSource.Factory(DownloadTask.getDownloadCache(context)))
                .setDrmSessionManagerProvider(item -> new R0.h_2.b_2().g(C0.h_2.d, R0.I_2.d)
                        .a(new LicenseCallback(item.b.c, http)));
        return new PlayerManager(context, sessionId, new ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build());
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
