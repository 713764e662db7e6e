// Stand-in for media3's DownloadCursor, minified as Y0.d_2.
package Y0;

import java.io.Closeable;
import java.util.List;

public final class d_2 implements Closeable {

    private final List<c_2> downloads;
    private int position = -1;

    d_2(List<c_2> downloads) {
        this.downloads = downloads;
    }

    public boolean moveToNext() {
        return ++position < downloads.size();
    }

    /** getDownload. */
    public c_2 d0() {
        return downloads.get(position);
    }

    /**
     * Closing frees nothing here, while media3's download index cursor closes the database cursor
     * under it.
     */
    @Override
    public void close() {
    }
}
