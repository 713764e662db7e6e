package com.ralronia.aegis.player;

/**
 * The app's player configuration.
 */
public class PlayerConfig {

    /** What happens to playback when the player view goes away. */
    public enum PlaybackMode {
        DEFAULT
    }

    public static class Builder {
        public PlaybackMode playbackMode = PlaybackMode.DEFAULT;
        public String downloadLocation;
        public int bufferingGoalMs;
    }
}
