package settings;

/**
 * The preload budget: now() gives how many megabytes of a video to cache ahead of playback.
 */
public class Clock {

    private final long megabytes;

    public Clock() {
        this(2);
    }

    public Clock(long megabytes) {
        this.megabytes = megabytes;
    }

    public long now() {
        return megabytes;
    }
}
