package media;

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
}
