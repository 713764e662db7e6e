// Stand-in for media3's ExoPlaybackException, minified as L0.i_2.
package L0;


public final class i_2 extends androidx.media3.common.PlaybackException {

    /** type: 0 source, 1 renderer, 2 unexpected. */
    public final int q;

    public i_2(int type, Exception cause) {
        this(type, cause, 1000);
    }

    public i_2(int type, Exception cause, int errorCode) {
        super(cause.getMessage(), cause, errorCode);
        this.q = type;
    }

    /** getSourceException, getRendererException, getUnexpectedException. */
    public Exception n() {
        // No type check is made here, while media3 throws IllegalStateException unless the type
        // matches.
        return (Exception) getCause();
    }

    public Exception m() {
        return (Exception) getCause();
    }

    public RuntimeException o() {
        return getCause() instanceof RuntimeException ? (RuntimeException) getCause() : new IllegalStateException(getCause());
    }
}
