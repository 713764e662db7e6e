package vdo.params;

/**
 * The player's timeline as the app sees it: the duration in ms (negative when unknown) and
 * whether the media is live.
 */
public class PlayerMetadata {

    public static final PlayerMetadata EMPTY = new PlayerMetadata(-1, false);

    public final long durationMs;
    public final boolean isLive;

    public PlayerMetadata(long durationMs, boolean isLive) {
        this.durationMs = durationMs;
        this.isLive = isLive;
    }
}
