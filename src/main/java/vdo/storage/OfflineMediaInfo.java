package vdo.storage;

import java.util.ArrayList;
import java.util.List;

import vdo.download.DownloadableMedia;
import vdo.download.MediaDetails;
import vdo.media.CaptionEntry;
import vdo.media.TrackOption;

/**
 * Streamed media as a download needs it: its manifest, licence, tokens, poster, scrub image and
 * caption files.
 */
public class OfflineMediaInfo extends DownloadableMedia {

    public String manifestUrl;
    /** Empty for clear media. */
    public String licenseUrl;
    /** JSON with the "token" that authorises the manifest URL. */
    public String extraJson;
    public String authToken;
    public String playbackParams;
    public String playerConfig;
    public String posterUrl;
    public String scrubUrl;
    public List<CaptionEntry> captions = new ArrayList<>();

    public OfflineMediaInfo(String mediaId, TrackOption[] trackOptions, MediaDetails mediaDetails) {
        super(mediaId, trackOptions, mediaDetails);
    }
}
