// Stand-in for media3's DrmSessionManagerProvider: the DRM session manager of a media item.
package androidx.media3.exoplayer.drm;

import C0.z_2;
import R0.h_2;

public interface DrmSessionManagerProvider {

    h_2 get(z_2 mediaItem);
}
