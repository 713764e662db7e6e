package vdo.download;

import vdo.media.TrackOption;

/**
 * Media that can be downloaded: its id, the tracks it offers (ids packed as group and track
 * index) and its details.
 */
public class DownloadableMedia {

    public final String mediaId;
    public final TrackOption[] trackOptions;
    public final MediaDetails mediaDetails;

    public DownloadableMedia(String mediaId, TrackOption[] trackOptions, MediaDetails mediaDetails) {
        this.mediaId = mediaId;
        this.trackOptions = trackOptions;
        this.mediaDetails = mediaDetails;
    }
}
