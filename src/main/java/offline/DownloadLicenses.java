package offline;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Licence details stored with a download.
 */
public abstract class DownloadLicenses {

    /** The DRM security level the download's licence was made for, or "" when none is stored. */
    public static String fromInitData(Y0.c_2 download) {
        try {
            return new JSONObject(new String(download.a_4.n, StandardCharsets.UTF_8)).optString("securityLevel");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
