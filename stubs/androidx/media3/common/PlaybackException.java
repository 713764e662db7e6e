// Stand-in for media3's PlaybackException under its readable name: the same exception as C0.J_2.
package androidx.media3.common;

import C0.J_2;

public class PlaybackException extends J_2 {

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
