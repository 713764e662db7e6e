// Stand-in for media3's MediaItem and its configurations and builders (androidx.media3.common.MediaItem),
// minified as C0.z_2.
package C0;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class z_2 {

    /** mediaId, localConfiguration (null without a URI), mediaMetadata, clippingConfiguration. */
    public final String a_4;
    public final h_2 b;
    public final E_2 e;
    public final d_2 g;

    public z_2(String mediaId, h_2 localConfiguration, E_2 mediaMetadata, d_2 clipping) {
        this.a_4 = mediaId;
        this.b = localConfiguration;
        this.e = mediaMetadata;
        this.g = clipping;
    }

    /** buildUpon. */
    public c_2 a() {
        c_2 builder = new c_2().f(a_4).g(e).b(g);
        if (b != null) {
            builder.m(b.a).h(b.b).d(b.c).k(b.d);
        }
        return builder;
    }

    /** LocalConfiguration: uri, mimeType, drmConfiguration, subtitleConfigurations. */
    public static final class h_2 {
        public final Uri a;
        public final String b;
        public final f_2 c;
        public final List<k_2> d;

        public h_2(Uri uri, String mimeType, f_2 drm, List<k_2> subtitles) {
            a = uri;
            b = mimeType;
            c = drm;
            d = subtitles;
        }
    }

    public static final class c_2 {
        private String mediaId = "";
        private Uri uri;
        private String mimeType;
        private f_2 drm;
        private List<k_2> subtitles = Collections.emptyList();
        private E_2 metadata = E_2.a;
        private d_2 clipping = d_2.a;

        /** setMediaId, setUri, setMimeType, setDrmConfiguration, setSubtitleConfigurations. */
        public c_2 f(String value) {
            // A null id becomes the empty id here, while media3's setMediaId rejects null with a
            // NullPointerException.
            mediaId = value == null ? "" : value;
            return this;
        }

        public c_2 m(Uri value) {
            uri = value;
            return this;
        }

        public c_2 h(String value) {
            mimeType = value;
            return this;
        }

        public c_2 d(f_2 value) {
            drm = value;
            return this;
        }

        public c_2 k(List<k_2> value) {
            // The list is kept as a mutable ArrayList copy, while media3 keeps an immutable copy.
            subtitles = new ArrayList<>(value);
            return this;
        }

        /** setMediaMetadata, setClippingConfiguration. */
        public c_2 g(E_2 value) {
            metadata = value;
            return this;
        }

        public c_2 b(d_2 value) {
            clipping = value;
            return this;
        }

        /** build. */
        public z_2 a() {
            return new androidx.media3.common.MediaItem(mediaId, uri == null ? null : new h_2(uri, mimeType, drm, subtitles), metadata, clipping);
        }
    }

    /** ClippingConfiguration: start and end (Long.MIN_VALUE, C.TIME_END_OF_SOURCE, for none) in ms. */
    public static final class d_2 {
        public static final d_2 a = new d_2.a().f();

        public final long startMs;
        public final long endMs;

        private d_2(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }

        public static final class a {
            private long start;
            private long end = Long.MIN_VALUE;

            /** setStartPositionMs, setEndPositionMs, build. */
            public a l(long value) {
                // No range check is made here, while media3 throws IllegalArgumentException for a
                // start below zero.
                start = value;
                return this;
            }

            public a h(long value) {
                // Any end is taken here, while media3 accepts only Long.MIN_VALUE (end of source)
                // or a value of zero or more.
                end = value;
                return this;
            }

            public d_2 f() {
                return new d_2(start, end);
            }
        }
    }

    /** DrmConfiguration: scheme, licence URI, request headers and offline key set id. */
    public static class f_2 {
        public final UUID scheme;
        public final String licenseUri;
        public final Map<String, String> headers;
        public final byte[] keySetId;

        protected f_2(a b) {
            scheme = b.scheme;
            licenseUri = b.licenseUri;
            headers = b.headers;
            keySetId = b.keySetId;
        }

        public static final class a {
            private final UUID scheme;
            private String licenseUri;
            private Map<String, String> headers = new HashMap<>();
            private byte[] keySetId;

            public a(UUID scheme) {
                this.scheme = scheme;
            }

            /** setLicenseUri, setLicenseRequestHeaders, setKeySetId, build. */
            public a o(String value) {
                licenseUri = value;
                return this;
            }

            public a m(Map<String, String> value) {
                headers = new HashMap<>(value);
                return this;
            }

            public a l(byte[] value) {
                keySetId = value;
                return this;
            }

            public f_2 i() {
                return new f_2(this);
            }
        }
    }

    /** SubtitleConfiguration: a side-loaded text track. */
    public static final class k_2 {
        public final Uri uri;
        public final String mimeType;
        public final String language;
        public final String label;

        private k_2(a b) {
            uri = b.uri;
            mimeType = b.mimeType;
            language = b.language;
            label = b.label;
        }

        public static final class a {
            private final Uri uri;
            private String mimeType;
            private String language;
            private String label;

            public a(Uri uri) {
                this.uri = uri;
            }

            /** setMimeType, setLanguage, setLabel, build. */
            public a n(String value) {
                mimeType = value;
                return this;
            }

            public a m(String value) {
                language = value;
                return this;
            }

            public a l(String value) {
                label = value;
                return this;
            }

            public k_2 i() {
                return new k_2(this);
            }
        }
    }
}
