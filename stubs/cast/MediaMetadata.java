// Stand-in for the Cast SDK's MediaMetadata under the name the SDK imports: its images.
package cast;

import java.util.ArrayList;
import java.util.List;

import images.WebImage;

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
