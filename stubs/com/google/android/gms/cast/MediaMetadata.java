// Stand-in for the Cast SDK's MediaMetadata under the name the SDK imports: its images.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {

    private final List<WebImage> images = new ArrayList<>();

    public void addImage(WebImage image) {
        images.add(image);
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public List<WebImage> getImages() {
        return images;
    }
}
