// Stand-in for AndroidX core's WindowInsetsCompat.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsCompat {

    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        // The view is ignored, where AndroidX uses an attached view to fill in root window insets.
        return new WindowInsetsCompat(insets);
    }

    /** Null when there is none. */
    public DisplayCutoutCompat getDisplayCutout() {
        return insets.getDisplayCutout() == null ? null : new DisplayCutoutCompat(insets.getDisplayCutout());
    }
}
