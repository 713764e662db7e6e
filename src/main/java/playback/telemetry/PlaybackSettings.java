/*
 * Takes three playback options from a PlayerConfig.Builder and keeps them in a single private
 * SharedPreferences file under fixed keys. Static getters read them back through any Context and
 * supply defaults. The requested mode, written by saveSettings, and the playing mode, written by
 * setPlayingPlaybackMode, are separate keys, and both default to the string of
 * PlaybackMode.DEFAULT. The buffering goal is written but no getter here reads it.
 */
package playback.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralronia.aegis.player.PlayerConfig;

/**
 * Copies the requested settings from a PlayerConfig.Builder and stores them in the private
 * "com_ralronia_aegis_setting" preferences file.
 */
public abstract class PlaybackSettings {
    /**
     * Every key below lives in this file, so renaming the file or a key leaves values already
     * saved on a device unread.
     */
    private static final String PREF_VDO_SETTING_NAME = "com_ralronia_aegis_setting";
    private static final String PREF_VDO_PLAYING_PLAYBACK_MODE = "VDO_PLAYING_PLAYBACK_MODE";
    private static final String PREF_VDO_REQUESTED_PLAYBACK_MODE = "VDO_REQUESTED_PLAYBACK_MODE";
    private static final String PREF_VDO_DOWNLOAD_LOCATION = "VDO_DOWNLOAD_LOCATION";
    private static final String PREF_VDO_BUFFERING_GOAL_MS = "BUFFERING_GOAL_MS";

    public String downloadLocation;
    public int bufferingGoalMs;
    public PlayerConfig.PlaybackMode playbackConfig;

    /**
     * Values are copied when the object is built, so later assignments to the builder's fields are
     * not seen.
     */
    public PlaybackSettings(PlayerConfig.Builder builder) {
        playbackConfig = builder.playbackMode;
        downloadLocation = builder.downloadLocation;
        bufferingGoalMs = builder.bufferingGoalMs;
    }

    public static String getPlayingPlaybackMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_VDO_SETTING_NAME, Context.MODE_PRIVATE);
        // Modes are stored as strings, so this returns the saved text, or DEFAULT's toString()
        // when nothing has been written.
        return pref.getString(PREF_VDO_PLAYING_PLAYBACK_MODE, PlayerConfig.PlaybackMode.DEFAULT.toString());
    }

    public static String getRequestedPlaybackMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_VDO_SETTING_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREF_VDO_REQUESTED_PLAYBACK_MODE, PlayerConfig.PlaybackMode.DEFAULT.toString());
    }

    /** The download folder saved by saveSettings, or null. */
    public static String getDownloadLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_VDO_SETTING_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREF_VDO_DOWNLOAD_LOCATION, null);
    }

    public static void setPlayingPlaybackMode(Context context, String playbackMode) {
        SharedPreferences pref = context.getSharedPreferences(PREF_VDO_SETTING_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(PREF_VDO_PLAYING_PLAYBACK_MODE, playbackMode).apply();
    }

    /**
     * Each of the three edits is applied on its own and written to disk asynchronously.
     * playbackConfig must be non-null, or toString throws. putString with a null downloadLocation
     * removes that key, so getDownloadLocation then returns null.
     */
    public void saveSettings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_VDO_SETTING_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(PREF_VDO_DOWNLOAD_LOCATION, downloadLocation).apply();
        pref.edit().putString(PREF_VDO_REQUESTED_PLAYBACK_MODE, playbackConfig.toString()).apply();
        pref.edit().putInt(PREF_VDO_BUFFERING_GOAL_MS, bufferingGoalMs).apply();
    }
}
