// Stand-in for media3's constants class C (androidx.media3.common.C), minified as C0.h_2.
package C0;

import java.util.UUID;

public final class h_2 {

    /** WIDEVINE_UUID. */
    public static final UUID d = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private h_2() {
    }
}
