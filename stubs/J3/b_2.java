// Stand-in for the Cast SDK's ImageHints, minified as J3.b_2.
package J3;

public final class b_2 {

    public final int type;
    public final int widthInPixels;
    public final int heightInPixels;

    public b_2(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
    }
}
