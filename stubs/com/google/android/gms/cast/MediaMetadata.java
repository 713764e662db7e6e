// Stand-in for the Cast SDK's MediaMetadata: its type, images and string values.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {

    public final int type;
    private final List<WebImage> images = new ArrayList<>();
    public final Map<String, String> values = new HashMap<>();

    public MediaMetadata(int type) {
        this.type = type;
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    /**
     * Any key is stored here; the Cast SDK throws for known non-string keys.
     */
    public void putString(String key, String value) {
        values.put(key, value);
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public List<WebImage> getImages() {
        return images;
    }
}
