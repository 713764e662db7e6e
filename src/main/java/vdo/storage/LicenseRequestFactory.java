/*
 * Builds one download's offline licence request from its spec's JSON. The spec's "playbackParams"
 * is sent as "playbackInfo".
 */
package vdo.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the offline licence request of a download from its spec.
 */
public class LicenseRequestFactory {

    private final DownloadSpec spec;
    private final String mediaId;

    public LicenseRequestFactory(DownloadSpec spec, String mediaId) {
        this.spec = spec;
        this.mediaId = mediaId;
    }

    public LicenseRequest create() throws JSONException {
        // putOpt leaves out keys the spec lacks. A spec without "tids" in its metadata, or without
        // "licenseUrl", throws JSONException.
        JSONObject body = new JSONObject().put("videoId", mediaId).put("offline", true)
                .putOpt("token", spec.json.opt("token")).putOpt("playbackInfo", spec.json.opt("playbackParams"))
                .putOpt("playerConfig", spec.json.opt("playerConfig"))
                .put("tids", spec.json.getJSONObject("metadata").getJSONArray("tids"));
        return new LicenseRequest(spec.json.getString("licenseUrl"), body.toString());
    }
}
