// Stand-in for media3's UnsupportedDrmException, minified as R0.U_2.
package R0;

public final class U_2 extends Exception {

    /** reason: 1 unsupported scheme, 2 instantiation error. */
    public final int h;

    public U_2(int reason, Exception cause) {
        super(cause);
        this.h = reason;
    }
}
