package app.download;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.media.CaptionEntry;

/**
 * The downloads' shared helpers.
 */
public abstract class DownloadTask {

    /** The captions stored with a download: (local file path, caption) pairs. */
    public static List<Pair> getCaptions(Y0.t_2 request) {
        List<Pair> captions = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(new String(request.n, StandardCharsets.UTF_8)).optJSONArray("captions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject caption = array.getJSONObject(i);
                captions.add(Pair.create(caption.getString("caption_path"),
                        CaptionEntry.SERIALIZER.fromJson(caption.getJSONObject("caption_info"))));
            }
        } catch (JSONException | NullPointerException e) {
            return captions;
        }
        return captions;
    }
}
