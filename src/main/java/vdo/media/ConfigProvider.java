package vdo.media;

/**
 * A media's player configuration: its feature switches and whether it is audio only.
 */
public class ConfigProvider {

    private final Settings settings;
    private final boolean audio;

    public ConfigProvider() {
        this(new Features(false, null, null), false);
    }

    public ConfigProvider(Features features, boolean audio) {
        this.settings = new Settings(features);
        this.audio = audio;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isAudio() {
        return audio;
    }

    public static class Settings {
        private final Features features;

        Settings(Features features) {
            this.features = features;
        }

        public Features getFeatures() {
            return features;
        }
    }

    /** What the player remembers between sessions; null means not configured. */
    public static class Features {
        private final boolean rememberCaptionLanguage;
        private final Boolean rememberBitrate;
        private final Boolean rememberPosition;

        public Features(boolean rememberCaptionLanguage, Boolean rememberBitrate, Boolean rememberPosition) {
            this.rememberCaptionLanguage = rememberCaptionLanguage;
            this.rememberBitrate = rememberBitrate;
            this.rememberPosition = rememberPosition;
        }

        public boolean rememberCaptionLanguage() {
            return rememberCaptionLanguage;
        }

        public Boolean rememberBitrate() {
            return rememberBitrate;
        }

        public Boolean rememberPosition() {
            return rememberPosition;
        }
    }
}
