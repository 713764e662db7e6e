// Stand-in for Play services' WebImage under the name the SDK imports.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    public final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
