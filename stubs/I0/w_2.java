// Stand-in for media3's HttpDataSource.HttpDataSourceException, minified as I0.w_2.
package I0;

import android.net.Uri;

import java.io.IOException;

public class w_2 extends IOException {

    /** dataSpec. */
    public final DataSpec i;

    public w_2(String message, Uri uri, Throwable cause) {
        super(message, cause);
        this.i = new DataSpec(uri);
    }

    /** The request that failed: its uri. */
    public static final class DataSpec {
        public final Uri a_4;

        DataSpec(Uri uri) {
            a_4 = uri;
        }
    }
}
