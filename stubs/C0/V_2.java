// Stand-in for media3's Timeline, minified as C0.V_2: the one window a single media item gives.
package C0;

public final class V_2 {

    /** EMPTY. */
    public static final V_2 a = new V_2(-9223372036854775807L, false);

    /** The window's duration (C.TIME_UNSET when unknown) and whether it is live. */
    public final long durationMs;
    public final boolean isLive;

    public V_2(long durationMs, boolean isLive) {
        this.durationMs = durationMs;
        this.isLive = isLive;
    }
}
