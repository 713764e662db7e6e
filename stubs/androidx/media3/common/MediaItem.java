// Stand-in for media3's MediaItem under its readable name: the same item as C0.z_2, with the readable
// fields the SDK reads. Every item the builder makes is one.
package androidx.media3.common;

import C0.E_2;
import C0.z_2;

public final class MediaItem extends z_2 {

    public final String mediaId;
    public final h_2 localConfiguration;

    public MediaItem(String mediaId, h_2 localConfiguration, E_2 mediaMetadata, d_2 clipping) {
        super(mediaId, localConfiguration, mediaMetadata, clipping);
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }
}
