// Stand-in for media3's MediaDrmCallback: performs the key requests of a DRM session.
package androidx.media3.exoplayer.drm;

import java.util.UUID;

import R0.A_2;
import R0.M_2;

public interface MediaDrmCallback {

    /** The licence server's answer to a key request. */
    byte[] executeKeyRequest(UUID uuid, A_2.KeyRequest request) throws M_2;
}
