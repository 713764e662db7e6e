// Stand-in for media3's PlaybackException, minified as C0.J_2.
package C0;

public class J_2 extends Exception {

    /** errorCode: media3's error code (1000 unspecified, 6004 licence acquisition failed). */
    public final int errorCode;

    public J_2(String message, Throwable cause) {
        this(message, cause, 1000);
    }

    public J_2(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
