// Stand-in for media3's FileDataSource, minified as I0.t_2.
package I0;

import java.io.IOException;

public final class t_2 {

    /** FileDataSourceException. */
    public static final class c_2 extends IOException {
        public c_2(Throwable cause) {
            super(cause);
        }
    }
}
