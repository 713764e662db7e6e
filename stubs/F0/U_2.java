// Stand-in for media3's Util, minified as F0.U_2: the SDK level.
package F0;

import android.os.Build;

public class U_2 {

    /** SDK_INT. */
    public static final int a_4 = Build.VERSION.SDK_INT;
}
