// Stand-in for AndroidX's LocalBroadcastManager: one in-process registry per application; a broadcast
// reaches every receiver whose filter matches, on the main looper, as the library does.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new CopyOnWriteArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context here replaces the registry and drops its receivers,
        // while the library creates its one instance on the first call and keeps it for the
        // process.
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        List<Object[]> matched = new ArrayList<>();
        for (Object[] entry : receivers) {
            if (((IntentFilter) entry[1]).match(intent.getAction(), intent.getType(), intent.getScheme(),
                    intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                matched.add(entry);
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (Object[] entry : matched) {
                if (receivers.contains(entry)) {
                    ((BroadcastReceiver) entry[0]).onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
