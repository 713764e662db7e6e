// Stand-in for the Cast SDK's ImagePicker: picks the image a UI shows.
package castmedia;

import cast.MediaMetadata;
import images.WebImage;

public abstract class ImagePicker {

    public WebImage onPickImage(MediaMetadata metadata, ImageHints hints) {
        return metadata != null && metadata.hasImages() ? metadata.getImages().get(0) : null;
    }
}
