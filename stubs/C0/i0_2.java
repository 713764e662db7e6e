// Stand-in for media3's VideoSize, minified as C0.i0_2.
package C0;

public class i0_2 {

    /** UNKNOWN. */
    public static final i0_2 e = new i0_2(0, 0, 1f);

    /** width, height and pixelWidthHeightRatio. */
    public final int a;
    public final int b;
    public final float d;

    public i0_2(int width, int height, float pixelWidthHeightRatio) {
        this.a = width;
        this.b = height;
        this.d = pixelWidthHeightRatio;
    }
}
