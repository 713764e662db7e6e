package vdo.media;

import java.util.Objects;

/**
 * A caption file of the media: where it is, its language, label, kind and track id, and whether it
 * is the default one.
 */
public class CaptionEntry {

    private final String url;
    private final String language;
    private final String label;
    private final String kind;
    private final String trackId;
    public boolean isDefault;

    public CaptionEntry(String url, String language, String label, String kind, String trackId) {
        this.url = url;
        this.language = language;
        this.label = label;
        this.kind = kind;
        this.trackId = trackId;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CaptionEntry)) return false;
        CaptionEntry c = (CaptionEntry) o;
        return isDefault == c.isDefault && Objects.equals(url, c.url) && Objects.equals(language, c.language)
                && Objects.equals(label, c.label) && Objects.equals(kind, c.kind) && Objects.equals(trackId, c.trackId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, language, trackId);
    }
}
