// Stand-in for the Cast SDK's ImagePicker: picks the image a UI shows.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public abstract class ImagePicker {

    public WebImage onPickImage(MediaMetadata metadata, ImageHints hints) {
        return metadata != null && metadata.hasImages() ? metadata.getImages().get(0) : null;
    }
}
