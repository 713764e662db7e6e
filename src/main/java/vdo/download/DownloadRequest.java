package vdo.download;

/**
 * What the app asks to download: the media and which of its tracks, with how to show it and the
 * folder for it.
 */
public class DownloadRequest {

    public final Selection selection;
    public String displayTitle;
    public String displayDescription;
    public String storageFolder;

    public DownloadRequest(Selection selection) {
        this.selection = selection;
    }

    /** The media and the indices of the tracks chosen from its trackOptions. */
    public static class Selection {
        public final DownloadableMedia media;
        public final int[] trackIndices;

        public Selection(DownloadableMedia media, int... trackIndices) {
            this.media = media;
            this.trackIndices = trackIndices;
        }
    }
}
