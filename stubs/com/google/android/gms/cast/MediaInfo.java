// Stand-in for the Cast SDK's MediaInfo and its Builder (a).
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MediaInfo {

    public final String contentId;
    public final int streamType;
    public final String contentType;
    public final List<MediaTrack> tracks;
    public final MediaMetadata metadata;
    private final JSONObject customData;

    MediaInfo(a b) {
        contentId = b.contentId;
        streamType = b.streamType;
        contentType = b.contentType;
        tracks = b.tracks;
        metadata = b.metadata;
        customData = b.customData;
    }

    /** getCustomData. */
    public JSONObject q() {
        return customData;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class a {
        private final String contentId;
        private int streamType;
        private String contentType;
        /**
         * Tracks start as an empty list here, while the Cast SDK's MediaInfo gives null when none
         * were set.
         */
        private List<MediaTrack> tracks = new ArrayList<>();
        private MediaMetadata metadata;
        private JSONObject customData;

        public a(String contentId) {
            this.contentId = contentId;
        }

        /** setStreamType, setContentType, setMediaTracks, setMetadata, setCustomData, build. */
        public a f(int value) {
            streamType = value;
            return this;
        }

        public a b(String value) {
            contentType = value;
            return this;
        }

        public a d(List<MediaTrack> value) {
            tracks = value;
            return this;
        }

        public a e(MediaMetadata value) {
            metadata = value;
            return this;
        }

        public a c(JSONObject value) {
            customData = value;
            return this;
        }

        public MediaInfo a() {
            return new MediaInfo(this);
        }
    }
}
