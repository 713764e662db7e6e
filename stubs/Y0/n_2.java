// Stand-in for media3's DownloadIndex, minified as Y0.n_2: the download manager's downloads.
package Y0;

import java.util.ArrayList;
import java.util.Map;

public final class n_2 {

    private final Map<String, c_2> downloads;

    n_2(Map<String, c_2> downloads) {
        this.downloads = downloads;
    }

    /** getDownload: null when unknown. */
    public c_2 f(String id) throws H0.a {
        return downloads.get(id);
    }

    /** getDownloads. */
    public d_2 b() throws java.io.IOException {
        return new d_2(new ArrayList<>(downloads.values()));
    }
}
