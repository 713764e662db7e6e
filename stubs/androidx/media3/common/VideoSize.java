// Stand-in for media3's VideoSize under its readable name: the same size as C0.i0_2.
package androidx.media3.common;

import C0.i0_2;

public final class VideoSize extends i0_2 {

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public VideoSize(int width, int height, float pixelWidthHeightRatio) {
        super(width, height, pixelWidthHeightRatio);
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
