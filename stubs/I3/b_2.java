// Stand-in for the Cast SDK's CastContext, minified as I3.b_2: one per application, with its session
// manager.
package I3;

import android.content.Context;

public class b_2 {

    private static b_2 shared;
    private static Context owner;

    private final t_2 sessionManager = new t_2();

    /** getSessionManager. */
    public t_2 d() {
        return sessionManager;
    }

    /** getSharedInstance: the application's context, made on first use. */
    public static synchronized b_2 getSharedInstance(Context context) {
        if (shared == null || owner != context.getApplicationContext()) {
            shared = new b_2();
            owner = context.getApplicationContext();
        }
        return shared;
    }
}
