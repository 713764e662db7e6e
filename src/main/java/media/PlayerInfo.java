package media;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.params.VdoParams;

/**
 * The media a player item carries in its metadata extras: offline or not, its metadata JSON, its
 * id and the params it was loaded with.
 */
public class PlayerInfo {

    private final boolean offline;
    public final String metaData;
    public final String mediaId;
    private final VdoParams params;

    public PlayerInfo(boolean offline, String metaData, String mediaId, VdoParams params) {
        this.offline = offline;
        this.metaData = metaData;
        this.mediaId = mediaId;
        this.params = params;
    }

    public boolean isOffline() {
        return offline;
    }

    public String getMediaId() {
        return mediaId;
    }

    public VdoParams getParams() {
        return params;
    }

    /** The metadata's "timeShift" {"enabled", "offset" (ms)}; disabled when absent or unreadable. */
    public TimeShiftInfo getTimeShiftInfo() {
        try {
            JSONObject timeShift = new JSONObject(metaData).optJSONObject("timeShift");
            if (timeShift != null) {
                return new TimeShiftInfo(timeShift.optBoolean("enabled"), timeShift.optLong("offset"));
            }
        } catch (JSONException e) {
            // unreadable metadata: no time shift
        }
        return new TimeShiftInfo(false, 0);
    }

    /** A live stream's shift: positions are offset by this many ms. */
    public static class TimeShiftInfo {
        public final boolean enabled;
        public final long offset;

        public TimeShiftInfo(boolean enabled, long offset) {
            this.enabled = enabled;
            this.offset = offset;
        }
    }
}
