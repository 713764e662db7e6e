// Stand-in for media3's offline DownloadRequest, minified as Y0.t_2. Instead of stream keys it names
// the media files the download fetches besides the manifest.
package Y0;

import android.net.Uri;

import java.util.List;

public final class t_2 {

    /** id, read by the SDK under two names. */
    public final String h;
    public final String i;
    public final Uri uri;
    public final String mimeType;
    public final List<String> files;
    public final byte[] keySetId;
    /** data. */
    public final byte[] n;

    public t_2(String id, Uri uri, String mimeType, List<String> files, byte[] keySetId, byte[] data) {
        this.h = id;
        this.i = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.files = files;
        this.keySetId = keySetId;
        this.n = data;
    }

    /** copyWithKeySetId. */
    public t_2 a(byte[] keySetId) {
        return new t_2(h, uri, mimeType, files, keySetId, n);
    }

    /** toMediaItem. */
    public C0.z_2 c() {
        return new C0.z_2.c_2().f(h).m(uri).h(mimeType).a();
    }
}
