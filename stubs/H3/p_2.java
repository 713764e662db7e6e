// Stand-in for the Cast SDK's MediaStatus, minified as H3.p_2.
package H3;

public final class p_2 {

    private final int playerState;
    private final int idleReason;
    public final double playbackRate;
    public final long[] activeTrackIds;

    public p_2(int playerState, int idleReason, double playbackRate, long[] activeTrackIds) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.playbackRate = playbackRate;
        this.activeTrackIds = activeTrackIds;
    }

    /** getPlayerState (1 idle, 2 playing, 3 paused, 4 buffering), getIdleReason (1 finished). */
    public int x() {
        return playerState;
    }

    public int q() {
        return idleReason;
    }
}
