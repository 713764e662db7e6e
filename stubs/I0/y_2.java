// Stand-in for media3's HttpDataSource.InvalidResponseCodeException, minified as I0.y_2.
package I0;

import android.net.Uri;

public final class y_2 extends w_2 {

    /** responseCode. */
    public final int k;

    public y_2(int responseCode, Uri uri) {
        super("Response code: " + responseCode, uri, null);
        this.k = responseCode;
    }
}
