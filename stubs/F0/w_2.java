// Stand-in for media3's NetworkTypeObserver (androidx.media3.common.util), minified as F0.w_2:
// reads the active network from the ConnectivityManager and gives media3's C.NETWORK_TYPE_* code.
package F0;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class w_2 {

    private final ConnectivityManager connectivity;

    private w_2(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** getInstance. */
    public static w_2 d(Context context) {
        return new w_2(context.getApplicationContext());
    }

    /** getNetworkType: 0 unknown, 1 offline, 2 wifi, 6 cellular, 7 ethernet, 8 other. */
    public int f() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 6;
            case ConnectivityManager.TYPE_ETHERNET:
                return 7;
            default:
                return 8;
        }
    }
}
