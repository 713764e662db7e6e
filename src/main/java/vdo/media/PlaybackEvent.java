package vdo.media;

/**
 * An error as the app's listeners see it: the SDK's code, its message and the HTTP status behind
 * it (-1 when none).
 */
public class PlaybackEvent {

    public final int errorCode;
    public final String errorMsg;
    public final int httpStatusCode;

    public PlaybackEvent(int errorCode, String errorMsg, int httpStatusCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "code: " + errorCode + ", msg: " + errorMsg + ", httpStatus: " + httpStatusCode;
    }
}
