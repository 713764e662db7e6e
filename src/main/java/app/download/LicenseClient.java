/*
 * Posts the request body as JSON to the request's URL and turns the answer into either an offline
 * licence or a licence error for the callback. fetch does its network work on the calling thread,
 * and each outcome it handles ends in one callback call.
 */
package app.download;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.meta.ErrorCodes;
import vdo.storage.LicenseError;
import vdo.storage.LicenseRequest;
import vdo.storage.OfflineLicense;

/**
 * Asks the licence server for an offline licence. fetch blocks and calls back before it returns.
 * The server answers {"keySetId": base64, "securityLevel", "annotationCode"}; a refusal gives the
 * codes of a refused key request (4xx 2005, 5xx 5152, no answer 5151).
 */
public class LicenseClient {

    public interface Callback {
        void onError(LicenseError error);

        void onLicense(OfflineLicense license);
    }

    private final LicenseRequest request;
    private final Callback callback;

    public LicenseClient(Context context, LicenseRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void fetch() {
        int status = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            if (status >= 300) {
                // Any status from 300 up counts as a refusal, so a redirect such as 302 also gives
                // 2005, and the HTTP status goes with it.
                int code = status >= 500 ? 5152 : 2005;
                callback.onError(new LicenseError(code, status, ErrorCodes.getMessage(code)));
                return;
            }
            JSONObject license;
            try (InputStream in = connection.getInputStream()) {
                license = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A missing keySetId throws JSONException and bad base64 throws
            // IllegalArgumentException, and both land in the 5151 branch; an absent securityLevel
            // or annotationCode becomes null.
            callback.onLicense(new OfflineLicense(Base64.decode(license.getString("keySetId"), Base64.DEFAULT),
                    license.optString("securityLevel", null), license.optString("annotationCode", null)));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // Status is still -1 here when the connection or the write failed before any response
            // code was read.
            callback.onError(new LicenseError(5151, status, ErrorCodes.getMessage(5151)));
        }
    }
}
