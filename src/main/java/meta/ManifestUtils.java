package meta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

import vdo.support.VdoUtils;

/**
 * Helpers for the metadata API.
 */
public class ManifestUtils {

    /** The metadata path of the media that playbackInfo names: its video id, URL-encoded. */
    public static String encodeMetaPath(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        return URLEncoder.encode(VdoUtils.decodeVideoId(playbackInfo), "UTF-8");
    }
}
