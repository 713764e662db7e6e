package meta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.media.TrackInfo;
import vdo.meta.ManifestParser;
import vdo.params.VdoParams;
import vdo.support.VdoUtils;

/**
 * Helpers for the metadata API.
 */
public class ManifestUtils {

    /** The metadata path of the media that playbackInfo names: its video id, URL-encoded. */
    public static String encodeMetaPath(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        return URLEncoder.encode(VdoUtils.decodeVideoId(playbackInfo), "UTF-8");
    }

    /** The media info of a metadata JSON for the params' video. */
    public static TrackInfo parseTrackInfo(String meta, VdoParams params) throws UnsupportedEncodingException, JSONException {
        JSONObject root = new JSONObject(meta);
        return new TrackInfo(1, VdoUtils.decodeVideoId(params.playbackInfo), new ManifestParser(meta).getTitle(),
                root.optString("description", "NA"), (int) (Long.parseLong(root.optString("duration", "0")) * 1000));
    }

    /** What the licence server needs to know of the viewer: the tokens of the params. */
    public static Map<String, String> buildLicenseParams(VdoParams params) {
        Map<String, String> licenseParams = new LinkedHashMap<>();
        if (params.otp != null) licenseParams.put("otp", params.otp);
        if (params.playbackInfo != null) licenseParams.put("playbackInfo", params.playbackInfo);
        return licenseParams;
    }

    /** The DASH stream's licence URL with the params in its query; null without a licence URL. */
    public static String buildLicenseUrl(JSONObject dashInfo, Map<String, String> licenseParams) throws UnsupportedEncodingException {
        String url = dashInfo == null ? null : dashInfo.optString("licenseUrl", null);
        if (url == null) return null;
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> param : licenseParams.entrySet()) {
            query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
