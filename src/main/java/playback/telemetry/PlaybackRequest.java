package playback.telemetry;

import vdo.media.TrackOption;
import vdo.params.VdoParams;

/**
 * What a stream player opens: the app's params, the media's metadata JSON, whether it plays
 * online or from a download, and what to restore.
 */
public class PlaybackRequest {

    public VdoParams params;
    public String metaData;
    public MediaMode mode = MediaMode.ONLINE;
    public boolean isLive;
    /** Selections to restore after loading. */
    public TrackOption[] tracks;
    public String captionLanguage;
    public int repeatMode;
    /** The player already holds this media, prepared. */
    public boolean prepared;
    /** Base64 JSON of the watermark overlays. */
    public String subtitleData;
    /** A position above 0 overrides every other resume rule. */
    public int startPositionMs;
    public boolean playWhenReady;
    /** A legacy download: {"ext_manf": manifest path, "ext_k": base64 key set id}. */
    public String offlineJson;
    public Y0.c_2 download;
    public String playerViewId;
    public String integrityCloudId;

    /** Online, or offline from a download. */
    public static class MediaMode {
        public static final MediaMode ONLINE = new MediaMode(false, false, null);

        private final boolean offline;
        private final boolean downloadRequest;
        private final String mediaId;

        public MediaMode(boolean offline, boolean downloadRequest, String mediaId) {
            this.offline = offline;
            this.downloadRequest = downloadRequest;
            this.mediaId = mediaId;
        }

        public boolean isOffline() {
            return offline;
        }

        public boolean isOnline() {
            return !offline;
        }

        /** Offline through a media3 download rather than a legacy one. */
        public boolean usesDownloadRequest() {
            return downloadRequest;
        }

        public String getMediaId() {
            return mediaId;
        }
    }
}
