package threading;

import android.content.Context;
import android.os.Looper;

/**
 * Guards a player that must be used from the application's main thread.
 */
public final class ThreadChecker {

    private final Looper looper;

    private ThreadChecker(Looper looper) {
        this.looper = looper;
    }

    /** A checker for the main thread of the context's application; any context may be null. */
    public static ThreadChecker forContext(Context context) {
        return new ThreadChecker(context == null ? Looper.getMainLooper() : context.getMainLooper());
    }

    /** Throws when called from another thread. */
    public void check() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Player accessed from a thread other than the application's main thread");
        }
    }
}
