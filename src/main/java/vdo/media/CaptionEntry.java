/*
 * Holds one caption file's details. isDefault is the only mutable field. equals compares all six
 * fields, while hashCode uses only url, language and trackId, so equal entries always share a hash
 * and flipping isDefault changes equality without moving an entry's hash. The Serializer turns
 * entries to and from the JSON stored with a download.
 */
package vdo.media;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caption file of the media: where it is, its language, label, kind and track id, and whether it
 * is the default one.
 */
public class CaptionEntry {

    /** The JSON form stored with a download. */
    public static final Serializer SERIALIZER = new Serializer();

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

    public static final class Serializer {
        public JSONObject toJson(CaptionEntry entry) throws JSONException {
            // A null label, kind or id removes its key, and fromJson then restores it as null.
            return new JSONObject().put("url", entry.url).put("lang", entry.language).put("label", entry.label)
                    .put("kind", entry.kind).put("id", entry.trackId).put("default", entry.isDefault);
        }

        public CaptionEntry fromJson(JSONObject json) throws JSONException {
            // url and lang must be present, or getString throws JSONException. label, kind and id
            // default to null, and default defaults to false.
            CaptionEntry entry = new CaptionEntry(json.getString("url"), json.getString("lang"),
                    json.optString("label", null), json.optString("kind", null), json.optString("id", null));
            entry.isDefault = json.optBoolean("default");
            return entry;
        }
    }
}
