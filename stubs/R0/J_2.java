// Stand-in for media3's HttpMediaDrmCallback, minified as R0.J_2: posts key requests to the licence
// URL; a failed answer is a MediaDrmCallbackException.
package R0;

import android.net.Uri;

import androidx.media3.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import I0.v_2;

public final class J_2 implements MediaDrmCallback {

    public final String licenseUrl;
    public final boolean forceDefaultLicenseUrl;
    public final v_2 dataSourceFactory;

    public J_2(String licenseUrl, boolean forceDefaultLicenseUrl, v_2 dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, A_2.KeyRequest request) throws M_2 {
        String url = forceDefaultLicenseUrl || request.licenseServerUrl.isEmpty() ? licenseUrl : request.licenseServerUrl;
        try {
            // The data source factory goes unused here, while media3 sends the request through a
            // data source made by it, with its user agent and any request properties that were
            // set.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.data);
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                connection.disconnect();
                throw new I0.y_2(status, Uri.parse(url));
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException | RuntimeException e) {
            throw new M_2(e);
        }
    }
}
