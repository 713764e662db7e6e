package vdo.support;

import android.content.Context;
import android.net.Uri;

import vdo.meta.ManifestParser;

/**
 * Stream URLs with the app's extra query parameters.
 */
public abstract class VdoUrlUtils {

    /**
     * The media's DASH URL from its metadata with urlParams ("a=1&b=2") added to its query, or null
     * when there are no parameters to add.
     */
    public static Uri buildUri(Context context, String mediaId, String metadata, String urlParams) throws Exception {
        if (urlParams == null || urlParams.isEmpty()) {
            return null;
        }
        Uri.Builder builder = Uri.parse(new ManifestParser(metadata).getSourceUrl("dash")).buildUpon();
        for (String pair : urlParams.split("&")) {
            String[] kv = pair.split("=", 2);
            builder.appendQueryParameter(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return builder.build();
    }
}
