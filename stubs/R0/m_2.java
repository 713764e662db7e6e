// Stand-in for media3's DrmSession, minified as R0.m_2.
package R0;

import java.io.IOException;

public interface m_2 {

    /** DrmSessionException. */
    class a extends IOException {
        public a(Throwable cause) {
            super(cause);
        }
    }
}
