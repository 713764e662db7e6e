/*
 * Writes flags to the SDK's private preferences file. Each getInstance call makes a new wrapper on
 * the application context.
 */
package vdo.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences file.
 */
public class Preferences {

    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("com_ralronia_aegis_prefs", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context.getApplicationContext());
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background and returns at once.
        prefs.edit().putBoolean(key, value).apply();
    }
}
