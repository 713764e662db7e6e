package vdo.storage;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a protected download is: the media, where it is kept, its manifest, tokens and licence URL,
 * the chosen track ids ({"tids": [...]}) and its posters. Stored with the download as "dlspec".
 */
public class DownloadSpec {

    public final JSONObject json;

    private DownloadSpec(JSONObject json) {
        this.json = json;
    }

    public String toJsonString() {
        return json.toString();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();
        private final TreeMap<Integer, String> posters = new TreeMap<>();

        public Builder(String mediaId, String stitchPath, String format, String manifestUrl, String authToken,
                       String playbackParams, String playerConfig, String licenseUrl, String metadata) throws JSONException {
            json.put("mediaId", mediaId).put("path", stitchPath).put("format", format).put("manifestUrl", manifestUrl)
                    .putOpt("token", authToken).putOpt("playbackParams", playbackParams).putOpt("playerConfig", playerConfig)
                    .putOpt("licenseUrl", licenseUrl).put("metadata", new JSONObject(metadata));
        }

        public Builder addPoster(int index, String url) {
            if (url != null) posters.put(index, url);
            return this;
        }

        public DownloadSpec build() throws JSONException {
            return new DownloadSpec(json.put("posters", new org.json.JSONArray(posters.values())));
        }
    }
}
