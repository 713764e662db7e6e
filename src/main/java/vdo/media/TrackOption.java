/*
 * Describes one audio, video or text track that a viewer can pick. Value equality is what tells
 * choices apart. CAPTIONS_OFF and ADAPTIVE differ only in type (3 versus 2), so equals keeps them
 * distinct. For example, group 2 and track 3 pack to an id of 2 << 5 | 3 = 67.
 */
package vdo.media;

import java.util.Objects;

/**
 * One selectable track: id packs its group and track index (group << 5 | track); type is 1 audio,
 * 2 video, 3 text, -1 other.
 */
public class TrackOption {

    /** The text choice that turns captions off. */
    public static final TrackOption CAPTIONS_OFF = new TrackOption(-1, 3, -1, -1, -1, null, null, null, null, null, -1);
    /** The video choice that lets the player adapt the bitrate. */
    public static final TrackOption ADAPTIVE = new TrackOption(-1, 2, -1, -1, -1, null, null, null, null, null, -1);

    public final int id;
    public final int type;
    public final int height;
    public final int width;
    public final int bitrate;
    public final String language;
    public final String label;
    public final String codec;
    public final String mimeType;
    public final String groupId;
    public final int trackIndex;

    public TrackOption(int id, int type, int height, int width, int bitrate, String language, String label,
                       String codec, String mimeType, String groupId, int trackIndex) {
        this.id = id;
        this.type = type;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.language = language;
        this.label = label;
        this.codec = codec;
        this.mimeType = mimeType;
        this.groupId = groupId;
        this.trackIndex = trackIndex;
    }

    /**
     * Compares all eleven fields and uses null-tolerant checks for the strings, so two options
     * built from the same track are interchangeable.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrackOption)) return false;
        TrackOption t = (TrackOption) o;
        return id == t.id && type == t.type && height == t.height && width == t.width && bitrate == t.bitrate
                && trackIndex == t.trackIndex && Objects.equals(language, t.language) && Objects.equals(label, t.label)
                && Objects.equals(codec, t.codec) && Objects.equals(mimeType, t.mimeType) && Objects.equals(groupId, t.groupId);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals compares, so equal options always hash
        // alike while the hash stays cheap.
        return Objects.hash(id, type, bitrate, language, groupId, trackIndex);
    }
}
