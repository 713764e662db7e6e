package com.ralronia.aegis.player;

/**
 * The app's player configuration.
 */
public class PlayerConfig {

    /** What happens to playback when the player view goes away. */
    public enum PlaybackMode {
        DEFAULT,
        CONTINUE_PLAYBACK_ON_BACK_PRESS
    }

    public static class Builder {
        public PlaybackMode playbackMode = PlaybackMode.DEFAULT;
        public String downloadLocation;
        public int bufferingGoalMs;
    }
}
