// Stand-in for WorkManager's OneTimeWorkRequest and its Builder.
package androidx.work;

/**
 * Only worker class and input data here; WorkManager's request also has an id.
 */
public final class OneTimeWorkRequest {

    public final Class<?> workerClass;
    public final Data inputData;

    OneTimeWorkRequest(Class<?> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static final class Builder {
        private final Class<?> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<?> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data data) {
            inputData = data;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData);
        }
    }
}
