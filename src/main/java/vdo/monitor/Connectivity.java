package vdo.monitor;

import android.content.Context;
import android.provider.Settings;

/**
 * Device connection checks.
 */
public abstract class Connectivity {

    /** Whether USB debugging (ADB) is switched on. */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
