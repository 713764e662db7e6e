// Stand-in for AndroidX core's PictureInPictureModeChangedInfo.
package androidx.core.app;

public final class PictureInPictureModeChangedInfo {

    private final boolean inPictureInPictureMode;

    public PictureInPictureModeChangedInfo(boolean inPictureInPictureMode) {
        this.inPictureInPictureMode = inPictureInPictureMode;
    }

    public boolean isInPictureInPictureMode() {
        return inPictureInPictureMode;
    }
}
