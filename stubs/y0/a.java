// Stand-in for AndroidX's LocalBroadcastManager under its minified name y0.a: the same registry.
package y0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class a extends LocalBroadcastManager {

    public a(Context appContext) {
        super(appContext);
    }

    /** getInstance, registerReceiver, sendBroadcast, unregisterReceiver. */
    public static a b(Context context) {
        return (a) getInstance(context);
    }

    public void c(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public boolean d(Intent intent) {
        return sendBroadcast(intent);
    }

    public void e(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
