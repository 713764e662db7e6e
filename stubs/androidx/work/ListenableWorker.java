// Stand-in for WorkManager's ListenableWorker and its Result.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context context;
    private final WorkerParameters parameters;

    protected ListenableWorker(Context context, WorkerParameters parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final Data getInputData() {
        return parameters.inputData;
    }

    /**
     * Only success and failure exist here; WorkManager's Result also offers retry().
     */
    public static class Result {
        public final boolean succeeded;

        private Result(boolean succeeded) {
            this.succeeded = succeeded;
        }

        public static Result success() {
            return new Result(true);
        }

        public static Result failure() {
            return new Result(false);
        }
    }
}
