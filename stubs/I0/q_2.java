// Stand-in for media3's DefaultHttpDataSource, minified as I0.q_2.
package I0;

public final class q_2 {

    /** DefaultHttpDataSource.Factory. */
    public static final class b_2 implements v_2 {
        public String userAgent;

        /** setUserAgent. */
        public b_2 e(String value) {
            userAgent = value;
            return this;
        }
    }
}
