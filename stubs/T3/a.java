// Stand-in for Play services' WebImage, minified as T3.a.
package T3;

import android.net.Uri;

public final class a {

    public final Uri url;

    public a(Uri url) {
        this.url = url;
    }
}
