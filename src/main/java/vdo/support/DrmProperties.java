/*
 * Reads a fixed set of MediaDrm string properties plus a hashed device id into a JSON object for
 * the scheme h_2.d. Each call opens its own MediaDrm and releases it before returning, and a
 * property the device rejects is left out rather than failing the whole call.
 */
package vdo.support;

import C0.h_2;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrmProperties {

    public static String getSecurityLevel(MediaDrm mediaDrm) {
        return mediaDrm.getPropertyString("securityLevel");
    }

    /**
     * Only creating the MediaDrm can throw UnsupportedSchemeException out of here; per-property
     * failures are caught inside the loop.
     */
    public static JSONObject collectProperties() throws UnsupportedSchemeException {

        MediaDrm m = new MediaDrm(h_2.d);
        try {
            String[] checkList = new String[]{"description", "vendor", "version",
                    "algorithms", "systemId",
                    "securityLevel", "appId",
                    "maxHdcpLevel", "hdcpLevel",
                    "maxNumberOfSessions", "numberOfOpenSessions",
                    "oemCryptoApiVersion",
            };

            JSONObject props = new JSONObject();
            // Each property has its own try, so one unsupported name only drops that key and the
            // rest are still collected.
            for (String property : checkList) {
                try {
                    props.put(property, m.getPropertyString(property));
                } catch (JSONException | IllegalArgumentException | IllegalStateException e) {
                    VdoUtils.log("WSU", Log.getStackTraceString(e));
                }
            }

            try {
                // The raw id bytes are never stored; only their MD5 digest as 32 lowercase hex
                // characters goes into the result.
                props.put("deviceUniqueId", VdoUtils.toHexString(VdoUtils.md5(m.getPropertyByteArray("deviceUniqueId"))));
            } catch (JSONException | IllegalArgumentException | IllegalStateException | NoSuchAlgorithmException e) {
                VdoUtils.log("WSU", Log.getStackTraceString(e));
            }
            return props;

        } finally {
            m.release();
        }

    }
}
