package vdo.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A media's player configuration: its feature switches, whether it is audio only, and its caption
 * tracks and posters.
 */
public class ConfigProvider {

    private final Settings settings;
    private final boolean audio;
    private final List<CaptionEntry> captions;
    private final List<Poster> posters;

    public ConfigProvider() {
        this(new Features(false, null, null), false, new ArrayList<>(), new ArrayList<>());
    }

    public ConfigProvider(Features features, boolean audio, List<CaptionEntry> captions, List<Poster> posters) {
        this.settings = new Settings(features);
        this.audio = audio;
        this.captions = captions;
        this.posters = posters;
    }

    public List<CaptionEntry> getCaptions() {
        return captions;
    }

    public List<Poster> getPosters() {
        return posters;
    }

    /** A poster image of the media. */
    public static class Poster {
        private final String url;

        public Poster(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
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
