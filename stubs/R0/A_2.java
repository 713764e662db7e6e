// Stand-in for media3's ExoMediaDrm (androidx.media3.exoplayer.drm), minified as R0.A_2.
package R0;

import java.util.UUID;

public interface A_2 {

    /** ExoMediaDrm.Provider. */
    interface c {
        A_2 a(UUID uuid);
    }

    /** ExoMediaDrm.KeyRequest: the request's bytes and the licence URL it names ("" for the default). */
    final class KeyRequest {
        public final byte[] data;
        public final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }
    }
}
