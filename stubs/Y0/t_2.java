// Stand-in for media3's offline DownloadRequest, minified as Y0.t_2.
package Y0;

import android.net.Uri;

public final class t_2 {

    public final String id;
    public final Uri uri;
    public final String mimeType;
    public final byte[] keySetId;
    /** data. */
    public final byte[] n;

    public t_2(String id, Uri uri, String mimeType, byte[] keySetId, byte[] data) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.keySetId = keySetId;
        this.n = data;
    }

    /** toMediaItem. */
    public C0.z_2 c() {
        return new C0.z_2.c_2().f(id).m(uri).h(mimeType).a();
    }
}
