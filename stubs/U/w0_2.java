// Stand-in for AndroidX core's WindowInsetsCompat, minified as U.w0_2.
package U;

import android.view.View;
import android.view.WindowInsets;

public final class w0_2 {

    private final WindowInsets insets;

    private w0_2(WindowInsets insets) {
        this.insets = insets;
    }

    /** toWindowInsetsCompat. */
    public static w0_2 w(WindowInsets insets, View view) {
        return new w0_2(insets);
    }

    /** getDisplayCutout, null when there is none. */
    public r_2 e() {
        return insets.getDisplayCutout() == null ? null : new r_2(insets.getDisplayCutout());
    }
}
