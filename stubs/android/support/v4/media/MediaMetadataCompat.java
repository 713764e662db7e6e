// Stand-in for the support library's MediaMetadataCompat.
package android.support.v4.media;

import android.os.Bundle;

public final class MediaMetadataCompat {

    public final Bundle bundle;

    MediaMetadataCompat(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * This builder has no put methods, so every metadata it builds is empty.
     */
    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(new Bundle(bundle));
        }
    }
}
