// Stand-in for the Cast SDK's MediaLoadRequestData and its Builder (a).
package H3;

import com.google.android.gms.cast.MediaInfo;

public final class j_2 {

    public final MediaInfo mediaInfo;
    public final long[] activeTrackIds;
    public final long currentTime;
    public final Boolean autoplay;

    j_2(a b) {
        mediaInfo = b.mediaInfo;
        activeTrackIds = b.activeTrackIds;
        currentTime = b.currentTime;
        autoplay = b.autoplay;
    }

    public static final class a {
        private MediaInfo mediaInfo;
        private long[] activeTrackIds;
        private long currentTime;
        private Boolean autoplay = true;

        /** setMediaInfo, setActiveTrackIds, setCurrentTime, setAutoplay, build. */
        public a f(MediaInfo value) {
            mediaInfo = value;
            return this;
        }

        public a b(long[] value) {
            activeTrackIds = value;
            return this;
        }

        public a d(long value) {
            currentTime = value;
            return this;
        }

        public a c(Boolean value) {
            autoplay = value;
            return this;
        }

        public j_2 a() {
            return new j_2(this);
        }
    }
}
