package cast.player;

/**
 * Told when a cast session starts or ends for the cast player.
 */
public interface PlayerStateListener {
    void onCastConnected();

    void onCastDisconnected();
}
