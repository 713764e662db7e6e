// Stand-in for media3's FrameworkMediaDrm, minified as R0.I_2: an ExoMediaDrm over the platform's MediaDrm.
package R0;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public final class I_2 implements A_2 {

    /** DEFAULT_PROVIDER: the platform DRM, or the dummy one when the scheme is unsupported. */
    public static final A_2.c d = uuid -> {
        try {
            return D(uuid);
        } catch (U_2 e) {
            return new y_2();
        }
    };

    private final MediaDrm mediaDrm;

    private I_2(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    /** newInstance. */
    public static I_2 D(UUID uuid) throws U_2 {
        try {
            return new I_2(new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new U_2(1, e);
        } catch (RuntimeException e) {
            throw new U_2(2, e);
        }
    }

    /** setPropertyString. */
    public void E(String key, String value) {
        mediaDrm.setPropertyString(key, value);
    }
}
