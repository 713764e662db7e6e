/*
 * Holds one media's player configuration as ManifestParser.buildSettings assembles it, or as
 * defaults when the metadata is unreadable. The constructor wraps the features in a Settings
 * object. The expanded-control switches and the time markers are attached afterwards through their
 * setters, so they stay null or empty until then. The caption and poster lists are kept as given
 * rather than copied, so the caller and this object share them.
 */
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
    /**
     * Starts empty rather than null, so callers get a list even when setTimeMarkers is never
     * called; the setter replaces the whole list.
     */
    private ArrayList<timeline.TimelineMarker> timeMarkers = new ArrayList<>();

    public ConfigProvider() {
        // Defaults: no caption language memory, bitrate and position memory unset (null), not
        // audio only, and no captions or posters.
        this(new Features(false, null, null), false, new ArrayList<>(), new ArrayList<>());
    }

    public ConfigProvider(Features features, boolean audio, List<CaptionEntry> captions, List<Poster> posters) {
        // Settings starts with extraMetadata null, so the expanded controls count as unspecified
        // until setExtraMetadata runs.
        this.settings = new Settings(features);
        this.audio = audio;
        // Only the reference is stored, so items added to the caller's list later also show
        // through getCaptions.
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

    public Settings getSettingsHolder() {
        return settings;
    }

    /** The video's marked moments, for the time-marker controls. */
    public ArrayList<timeline.TimelineMarker> getCaptionEntries() {
        // Returns the time markers that setTimeMarkers stored, not the caption list.
        return timeMarkers;
    }

    public void setTimeMarkers(ArrayList<timeline.TimelineMarker> timeMarkers) {
        this.timeMarkers = timeMarkers;
    }

    public boolean isAudio() {
        return audio;
    }

    public static class Settings {
        private final Features features;
        private ExtraMetadata extraMetadata;

        Settings(Features features) {
            this.features = features;
        }

        public Features getFeatures() {
            return features;
        }

        /** Which expanded controls show, null when the media says nothing of them. */
        public ExtraMetadata getExtraMetadata() {
            return extraMetadata;
        }

        public void setExtraMetadata(ExtraMetadata extraMetadata) {
            this.extraMetadata = extraMetadata;
        }
    }

    /**
     * The expanded controls' switches (null: not said, the control shows), the controls' tint and
     * the playback speeds offered.
     */
    public static class ExtraMetadata {
        /**
         * Each switch is null when the metadata's extraMetadata lacks its key, because
         * buildSettings reads them through flag().
         */
        public Boolean overlay, seek, speed, rewind, play, subtitle, search, title;
        /**
         * Null when extraMetadata has no "tintColor" key.
         */
        public Integer tintColor;
        /**
         * Null when extraMetadata has no "speeds" array; otherwise it keeps the order of the JSON,
         * for example [0.5, 1.0, 1.5].
         */
        public ArrayList<Double> speeds;

        public Boolean isOverlayEnabled() {
            return overlay;
        }

        public Boolean isSeekEnabled() {
            return seek;
        }

        public Boolean isSpeedEnabled() {
            return speed;
        }

        public Boolean isRewindEnabled() {
            return rewind;
        }

        public Boolean isPlayEnabled() {
            return play;
        }

        public Boolean isSubtitleEnabled() {
            return subtitle;
        }

        public Boolean isSearchEnabled() {
            return search;
        }

        public Boolean isTitleEnabled() {
            return title;
        }

        public Integer getTintColor() {
            return tintColor;
        }

        /**
         * Returns the playback speeds list, not captions.
         */
        public ArrayList<Double> getCaptionList() {
            return speeds;
        }
    }

    /** What the player remembers between sessions; null means not configured. */
    public static class Features {
        private final boolean rememberCaptionLanguage;
        /**
         * These two are Boolean so that null can mean the key was absent; rememberCaptionLanguage
         * is a primitive because buildSettings reads it with optBoolean, which gives false when
         * the key is missing.
         */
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
