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

    /** getSharedInstance(Context, Executor): the shared instance, made on the executor. */
    public static Task g(Context context, java.util.concurrent.Executor executor) {
        Task task = new Task();
        executor.execute(() -> task.complete(getSharedInstance(context)));
        return task;
    }

    /** A result to come: its success listeners hear of it once it is set. */
    public static final class Task {
        private final java.util.List<OnSuccessListener> listeners = new java.util.ArrayList<>();
        private Object result;
        private boolean done;

        void complete(Object value) {
            result = value;
            done = true;
            for (OnSuccessListener l : listeners) l.onSuccess(value);
        }

        /** addOnSuccessListener. */
        public Task g(OnSuccessListener listener) {
            listeners.add(listener);
            if (done) listener.onSuccess(result);
            return this;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Object result);
    }

    /** getSharedInstance: the application's context, made on first use. */
    public static synchronized b_2 getSharedInstance(Context context) {
        if (shared == null || owner != context.getApplicationContext()) {
            shared = new com.google.android.gms.cast.framework.CastContext();
            owner = context.getApplicationContext();
        }
        return shared;
    }
}
