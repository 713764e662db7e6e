package timeline;

/**
 * A marked moment of a video: its time in whole seconds, as text, and its title.
 */
public class TimelineMarker {

    private final String time;
    private final String title;

    public TimelineMarker(String time, String title) {
        this.time = time;
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return title;
    }
}
