/*
 * Holds the display details, namely title, subtitle and artwork location, that VdoParams carries
 * for downloaded media.
 */
package vdo.params;

import android.net.Uri;

/**
 * What is shown for downloaded media: its title, subtitle and artwork.
 */
public class OfflineInfo {

    private final String title;
    private final String subtitle;
    /**
     * A Uri, so the artwork can point to a stored file rather than a web address.
     */
    private final Uri artworkUri;

    public OfflineInfo(String title, String subtitle, Uri artworkUri) {
        this.title = title;
        this.subtitle = subtitle;
        this.artworkUri = artworkUri;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Uri getArtworkUri() {
        return artworkUri;
    }
}
