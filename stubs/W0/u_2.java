// Stand-in for media3's MediaCodecRenderer, minified as W0.u_2.
package W0;

public final class u_2 {

    /** DecoderInitializationException. */
    public static final class d_2 extends Exception {
        public d_2(String message) {
            super(message);
        }
    }
}
