package vdo.storage;

/**
 * Why no offline licence came: the SDK's error code, the HTTP status (0 or below for none) and a
 * message.
 */
public class LicenseError {

    public final int errorCode;
    public final int httpStatus;
    public final String message;

    public LicenseError(int errorCode, int httpStatus, String message) {
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
        this.message = message;
    }
}
