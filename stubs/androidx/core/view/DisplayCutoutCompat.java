// Stand-in for AndroidX core's DisplayCutoutCompat: the safe insets.
package androidx.core.view;

/**
 * Each getter calls DisplayCutout directly, where AndroidX gives 0 below API 28.
 */
public final class DisplayCutoutCompat {

    private final android.view.DisplayCutout cutout;

    DisplayCutoutCompat(android.view.DisplayCutout cutout) {
        this.cutout = cutout;
    }

    public int getSafeInsetBottom() {
        return cutout.getSafeInsetBottom();
    }

    public int getSafeInsetLeft() {
        return cutout.getSafeInsetLeft();
    }

    public int getSafeInsetRight() {
        return cutout.getSafeInsetRight();
    }

    public int getSafeInsetTop() {
        return cutout.getSafeInsetTop();
    }
}
