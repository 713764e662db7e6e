// Stand-in for media3's MediaMetadata (androidx.media3.common.MediaMetadata), minified as C0.E_2.
package C0;

import android.os.Bundle;

public class E_2 {

    /** extras. */
    public final Bundle I;

    public E_2(Bundle extras) {
        this.I = extras;
    }
}
