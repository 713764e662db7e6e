// Stand-in for media3's MediaItem (androidx.media3.common.MediaItem), minified as C0.z_2.
package C0;

public class z_2 {

    /** mediaMetadata. */
    public final E_2 e;

    public z_2(E_2 mediaMetadata) {
        this.e = mediaMetadata;
    }
}
