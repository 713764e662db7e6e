// Stand-in for the Cast SDK's MediaMetadata, minified as H3.k_2.
package H3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class k_2 {

    public final int type;
    public final List<T3.a> images = new ArrayList<>();
    public final Map<String, String> values = new HashMap<>();

    public k_2(int type) {
        this.type = type;
    }

    /** addImage. */
    public void l(T3.a image) {
        images.add(image);
    }

    /** putString. */
    public void t(String key, String value) {
        values.put(key, value);
    }
}
