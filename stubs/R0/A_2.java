// Stand-in for media3's ExoMediaDrm (androidx.media3.exoplayer.drm), minified as R0.A_2.
package R0;

import java.util.UUID;

public interface A_2 {

    /** ExoMediaDrm.Provider. */
    interface c {
        A_2 a(UUID uuid);
    }
}
