package vdo.media;

/**
 * What is playing: its source (1 online, 2 offline), id, title, description and duration in ms.
 */
public class TrackInfo {

    public final int sourceType;
    public final String videoId;
    public final String title;
    public final String description;
    public final int durationMs;

    public TrackInfo(int sourceType, String videoId, String title, String description, int durationMs) {
        this.sourceType = sourceType;
        this.videoId = videoId;
        this.title = title;
        this.description = description;
        this.durationMs = durationMs;
    }
}
