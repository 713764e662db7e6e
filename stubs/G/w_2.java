// Stand-in for AndroidX core's PictureInPictureModeChangedInfo, minified as G.w_2.
package G;

public final class w_2 {

    private final boolean inPictureInPictureMode;

    public w_2(boolean inPictureInPictureMode) {
        this.inPictureInPictureMode = inPictureInPictureMode;
    }

    /** isInPictureInPictureMode. */
    public boolean a() {
        return inPictureInPictureMode;
    }
}
