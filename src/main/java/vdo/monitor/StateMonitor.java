/*
 * Watches the global USB debugging setting for the whole life of the object. The constructor
 * registers a content observer. Each change notification rechecks the setting and tells the
 * listener only if debugging is now on. release() must be called to stop the observer and drop the
 * listener.
 */
package vdo.monitor;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches the device's USB debugging setting during playback and tells its listener when it is
 * switched on.
 */
public class StateMonitor {

    public interface StateListener {
        void reportAdbError();
    }

    private final Context context;
    private StateListener listener;

    /**
     * The observer runs on the main looper, so the listener is called on the main thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // onChange also fires when debugging is turned off, so the current value is read again
            // before reporting.
            if (listener != null && Connectivity.isAdbEnabled(context)) {
                listener.reportAdbError();
            }
        }
    };

    public StateMonitor(Context context) {
        // Keeps the application context, so the monitor does not hold a reference to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ADB_ENABLED), false, observer);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared before unregistering, so any late callback finds it null and reports
     * nothing.
     */
    public void release() {
        listener = null;
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
