package vdo.download;

/**
 * What a download shows of its media: its id, title and description.
 */
public class MediaDetails {

    public final String id;
    public final String title;
    public final String description;

    public MediaDetails(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
}
