package playback.telemetry;

import java.io.Serializable;

/**
 * A playback error inside the SDK: its code, message and details.
 */
public class ErrorEvent implements Serializable {

    public final int errorCode;
    public final String errorMsg;
    public final transient PlaybackErrorInfo errorInfo;

    public ErrorEvent(int errorCode, String errorMsg, PlaybackErrorInfo errorInfo) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorInfo = errorInfo;
    }
}
