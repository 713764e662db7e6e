package com.ralronia.aegis.player;

import playback.telemetry.PlaybackSettings;

/**
 * The app's player configuration: built by its Builder, stored with saveSettings; the playback
 * service plays in the mode it saved.
 */
public class PlayerConfig extends PlaybackSettings {

    /** What happens to playback when the player view goes away. */
    public enum PlaybackMode {
        DEFAULT,
        CONTINUE_PLAYBACK_ON_BACK_PRESS
    }

    public PlayerConfig(Builder builder) {
        super(builder);
    }

    public static class Builder {
        public PlaybackMode playbackMode = PlaybackMode.DEFAULT;
        public String downloadLocation;
        public int bufferingGoalMs;

        public Builder setPlaybackMode(PlaybackMode playbackMode) {
            this.playbackMode = playbackMode;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
