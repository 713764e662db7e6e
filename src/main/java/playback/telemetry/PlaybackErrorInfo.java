/*
 * Holds one fixed error record (name, numeric code, URL, description, muted flag) and renders it
 * as a log string or as JSON. PlaybackEvents reads its fields when reporting load and playback
 * errors.
 */
package playback.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackErrorInfo
{
    public final String name;
    public final int errorCode;
    public final String url;
    public final String description;
    public final boolean muted;

    /**
     * Leaves muted false. Both constructors swap a null url or description for "NA" but keep a
     * null name.
     */
    public PlaybackErrorInfo(String name, int errorCode, String url, String description) {
        this.name = name;
        this.errorCode = errorCode;
        this.url = (url == null) ? "NA" : url;
        this.description = (description == null) ? "NA" : description;
        this.muted = false;
    }

    public PlaybackErrorInfo(String name, int errorCode, String url, String description, boolean muted) {
        this.name = name;
        this.errorCode = errorCode;
        this.url = (url == null) ? "NA" : url;
        this.description = (description == null) ? "NA" : description;
        this.muted = muted;
    }

    @Override
    public String toString() {
        // Labels errorCode as statusCode and description as response.
        return "name = " + name + ", statusCode = " + errorCode + ", url = " + url + ", response = " + description;
    }

    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("errorCode", errorCode);
            json.put("url", url);
            json.put("desc", description);
            json.put("isMuted", muted);
            return json;
        }
        catch (JSONException e)
        {
            // Any JSONException yields an empty object, never one holding only some of the keys.
            return new JSONObject();
        }
    }
}
