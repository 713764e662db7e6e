/*
 * Stores the viewer's playback speed, caption language and bitrate cap in one private
 * SharedPreferences file through a single shared instance. Each call looks the file up from the
 * given context, and saves are written asynchronously with apply().
 */
package vdo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the player remembers for the viewer: playback speed, caption language and the video
 * bitrate cap (bit/s).
 */
public class CaptionPrefs {

    private static final CaptionPrefs INSTANCE = new CaptionPrefs();

    public static CaptionPrefs getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vdo_player_prefs", Context.MODE_PRIVATE);
    }

    public float getSpeed(Context context) {
        // Returns 1 (normal speed) until a speed has been saved.
        return prefs(context).getFloat("speed", 1f);
    }

    public void saveSpeed(Context context, float speed) {
        prefs(context).edit().putFloat("speed", speed).apply();
    }

    public String getCaptionLanguage(Context context) {
        // Null means no caption language has been saved yet.
        return prefs(context).getString("captionLanguage", null);
    }

    public void saveCaptionLanguage(Context context, String language) {
        prefs(context).edit().putString("captionLanguage", language).apply();
    }

    public int getMaxBitrate(Context context) {
        // Returns 0 until a cap has been saved.
        return prefs(context).getInt("maxBitrate", 0);
    }

    public void saveMaxBitrate(Context context, int bitrate) {
        prefs(context).edit().putInt("maxBitrate", bitrate).apply();
    }
}
