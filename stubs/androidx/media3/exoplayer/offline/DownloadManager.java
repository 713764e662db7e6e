// Stand-in for media3's DownloadManager under its readable name: the same manager as Y0.q_2.
package androidx.media3.exoplayer.offline;

import androidx.media3.datasource.cache.SimpleCache;

import Y0.c_2;
import Y0.q_2;

public final class DownloadManager extends q_2 {

    /**
     * Cache only; media3 also takes context, database provider, data source factory and executor.
     */
    public DownloadManager(SimpleCache cache) {
        super(cache);
    }

    public void addListener(Listener listener) {
        d(listener);
    }

    public interface Listener extends q_2.d_2 {
        default void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
        }

        @Override
        default void f(q_2 manager, c_2 download, Exception finalException) {
            onDownloadChanged((DownloadManager) manager, (Download) download, finalException);
        }
    }
}
