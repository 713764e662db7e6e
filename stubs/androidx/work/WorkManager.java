// Stand-in for WorkManager: runs each enqueued request's worker on a background thread, at once.
package androidx.work;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WorkManager {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context);
    }

    /** Runs the request's worker; the future gives its result. */
    public Future<ListenableWorker.Result> enqueue(OneTimeWorkRequest request) {
        return EXECUTOR.submit(() -> {
            Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.inputData));
            return worker.doWork();
        });
    }
}
