// Stand-in for WorkManager's OneTimeWorkRequest, minified as E2.q_2, and its Builder (a).
package E2;

import androidx.work.Data;

public final class q_2 {

    public final Class<?> workerClass;
    public final Data inputData;

    q_2(Class<?> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static final class a {
        private final Class<?> workerClass;
        private Data inputData = new Data.Builder().build();

        public a(Class<?> workerClass) {
            this.workerClass = workerClass;
        }

        /** setInputData. */
        public a m(Data data) {
            inputData = data;
            return this;
        }

        /** build. */
        public q_2 b() {
            return new q_2(workerClass, inputData);
        }
    }
}
