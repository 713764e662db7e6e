// Stand-in for media3's MediaDrmCallbackException, minified as R0.M_2: wraps a failed licence request.
package R0;

import java.io.IOException;

public final class M_2 extends IOException {

    public M_2(Throwable cause) {
        super(cause);
    }
}
