// Stand-in for media3's MediaItem under its readable name: the same item as C0.z_2, with the readable
// fields the SDK reads. Every item the builder makes is one.
package androidx.media3.common;

import android.net.Uri;

import java.util.UUID;

import C0.E_2;
import C0.z_2;

public final class MediaItem extends z_2 {

    /**
     * Only mediaId and localConfiguration are readable fields in this stub, unlike media3's
     * MediaItem, which also has public fields such as mediaMetadata, liveConfiguration and
     * clippingConfiguration.
     */
    public final String mediaId;
    public final h_2 localConfiguration;

    public MediaItem(String mediaId, h_2 localConfiguration, E_2 mediaMetadata, d_2 clipping) {
        super(mediaId, localConfiguration, mediaMetadata, clipping);
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }

    public static final class Builder {
        private final z_2.c_2 builder = new z_2.c_2();

        public Builder setMediaId(String mediaId) {
            builder.f(mediaId);
            return this;
        }

        public Builder setUri(Uri uri) {
            builder.m(uri);
            return this;
        }

        public Builder setDrmConfiguration(DrmConfiguration drmConfiguration) {
            builder.d(drmConfiguration);
            return this;
        }

        public MediaItem build() {
            return (MediaItem) builder.a();
        }
    }

    public static final class DrmConfiguration extends z_2.f_2 {

        DrmConfiguration(z_2.f_2.a builder) {
            super(builder);
        }

        public static final class Builder {
            private final z_2.f_2.a builder;

            public Builder(UUID scheme) {
                builder = new z_2.f_2.a(scheme);
            }

            public Builder setLicenseUri(String licenseUri) {
                builder.o(licenseUri);
                return this;
            }

            public DrmConfiguration build() {
                return new DrmConfiguration(builder);
            }
        }
    }
}
