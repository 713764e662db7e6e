package playback.telemetry;

/**
 * Failures of the requests a DRM session makes.
 */
public abstract class DrmRequestErrors {

    public enum RequestType {
        KEY, PROVISION
    }

    /** A licence or provisioning request that failed: its HTTP status or the server's own code. */
    public static class CallbackException extends Exception {
        public final RequestType requestType;
        public final int errorCode;
        public final String errorMessage;
        public final int httpStatus;

        public CallbackException(RequestType requestType, int errorCode, String errorMessage, int httpStatus, Throwable cause) {
            super(errorMessage, cause);
            this.requestType = requestType;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.httpStatus = httpStatus;
        }
    }
}
