package playback.telemetry;

import android.util.Base64;

import androidx.media3.exoplayer.drm.MediaDrmCallback;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import R0.A_2;
import R0.J_2;
import R0.M_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence callback of online playback: posts a key request to the licence URL of the media
 * item's DRM configuration, as a JSON object of the request parameters VdoDashPlayer.buildDrmRequest
 * put there and the request itself ("licenseRequest", Base64), and turns a failed answer into a
 * DrmRequestErrors.CallbackException with the HTTP status.
 */
public class LicenseCallback implements MediaDrmCallback {

    private final J_2 http;
    private final Map<String, String> params;

    public LicenseCallback(C0.z_2.f_2 drmConfiguration, I0.v_2 httpDataSourceFactory) {
        http = new J_2(drmConfiguration.licenseUri, true, httpDataSourceFactory);
        params = drmConfiguration.headers;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, A_2.KeyRequest request) throws M_2 {
        try {
            JSONObject body = new JSONObject(params);
            body.put("licenseRequest", Base64.encodeToString(request.data, Base64.NO_WRAP));
            return http.executeKeyRequest(uuid, new A_2.KeyRequest(body.toString().getBytes(StandardCharsets.UTF_8), ""));
        } catch (JSONException e) {
            throw new M_2(e);
        } catch (M_2 e) {
            Throwable cause = e.getCause();
            int status = cause instanceof I0.y_2 ? ((I0.y_2) cause).k : -1;
            throw new M_2(new DrmRequestErrors.CallbackException(DrmRequestErrors.RequestType.KEY, 0,
                    cause.getMessage(), status, cause));
        }
    }
}
