package calvarix.platform;

import com.ralronia.aegis.player.PlayerConfig;

/**
 * Reads a playback mode stored by the Dart side ("PlaybackMode.continuePlaybackOnBackPress" or the
 * mode's name); nothing stored or an unknown name is DEFAULT.
 */
public final class PlaybackModeParser {

    public static PlayerConfig.PlaybackMode parse(String value) {
        if (value == null) return PlayerConfig.PlaybackMode.DEFAULT;
        String name = value.substring(value.indexOf('.') + 1).replace("_", "");
        for (PlayerConfig.PlaybackMode mode : PlayerConfig.PlaybackMode.values()) {
            if (mode.name().replace("_", "").equalsIgnoreCase(name)) return mode;
        }
        return PlayerConfig.PlaybackMode.DEFAULT;
    }
}
