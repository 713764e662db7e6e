// Stand-in for AndroidX core's DisplayCutoutCompat, minified as U.r_2: the safe insets.
package U;

public final class r_2 {

    private final android.view.DisplayCutout cutout;

    r_2(android.view.DisplayCutout cutout) {
        this.cutout = cutout;
    }

    /** getSafeInsetBottom, Left, Right, Top. */
    public int a() {
        return cutout.getSafeInsetBottom();
    }

    public int b() {
        return cutout.getSafeInsetLeft();
    }

    public int c() {
        return cutout.getSafeInsetRight();
    }

    public int d() {
        return cutout.getSafeInsetTop();
    }
}
