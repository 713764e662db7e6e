// Stand-in for media3's DownloadManager, minified as Y0.q_2 (every one is an androidx.media3.exoplayer.offline.DownloadManager).
// It fetches a request's manifest and files into its cache, one file per tick of the main looper,
// keeps the downloads in memory, and tells its listeners of each state change on the main thread.
package Y0;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;

public class q_2 {

    /** Listener: onDownloadChanged (f) and onDownloadRemoved (e). */
    public interface d_2 {
        default void f(q_2 manager, c_2 download, Exception finalException) {
        }

        default void e(q_2 manager, c_2 download) {
        }
    }

    private static final long TICK_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CacheDataSource.Factory cacheFactory;
    private final Map<String, c_2> downloads = new ConcurrentHashMap<>();
    private final Map<String, boolean[]> stopFlags = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<d_2> listeners = new CopyOnWriteArraySet<>();
    private final n_2 index = new n_2(downloads);

    public q_2(SimpleCache cache) {
        this.cacheFactory = new CacheDataSource.Factory(cache);
    }

    /** getDownloadIndex. */
    public n_2 f() {
        return index;
    }

    /** addListener. */
    public void d(d_2 listener) {
        listeners.add(listener);
    }

    /** getCurrentDownloads: those not completed or failed. */
    public List<c_2> e() {
        List<c_2> current = new ArrayList<>();
        for (c_2 download : downloads.values()) {
            if (download.b != 3 && download.b != 4) current.add(download);
        }
        return current;
    }

    public void addDownload(t_2 request) {
        update(new Download(request, 0, 0, 0), null);
        start(request.h);
    }

    /** setStopReason: 0 lets the download run, any other reason stops it. */
    public void setStopReason(String id, int stopReason) {
        c_2 download = downloads.get(id);
        if (download == null || download.b == 3) return;
        if (stopReason != 0) {
            boolean[] stop = stopFlags.remove(id);
            if (stop != null) stop[0] = true;
            update(new Download(download.a_4, 1, download.bytesDownloaded, download.percentDownloaded), null);
        } else if (download.b == 1 || download.b == 4) {
            start(id);
        }
    }

    /** removeDownload: its cached files go, then the download. */
    public void v(String id) {
        c_2 download = downloads.get(id);
        if (download == null) return;
        boolean[] stop = stopFlags.remove(id);
        if (stop != null) stop[0] = true;
        update(new Download(download.a_4, 5, download.bytesDownloaded, download.percentDownloaded), null);
        cacheFactory.cache.fileFor(download.a_4.uri.toString()).delete();
        for (String file : download.a_4.files) cacheFactory.cache.fileFor(file).delete();
        downloads.remove(id);
        mainHandler.post(() -> {
            for (d_2 l : listeners) l.e(this, download);
        });
    }

    /** Fetches one file per tick of the main looper, so a stop takes effect between files. */
    private void start(String id) {
        boolean[] stop = {false};
        stopFlags.put(id, stop);
        t_2 request = downloads.get(id).a_4;
        List<String> urls = new ArrayList<>();
        urls.add(request.uri.toString());
        urls.addAll(request.files);
        update(new Download(request, 2, 0, 0), null);
        mainHandler.postDelayed(new Runnable() {
            private int next;
            private final long[] bytes = {0};

            @Override
            public void run() {
                if (stop[0]) return;
                try {
                    cacheFactory.cache(urls.get(next), bytes, () -> stop[0]);
                } catch (java.io.IOException e) {
                    update(new Download(request, 4, bytes[0], 0), e);
                    return;
                }
                next++;
                if (next < urls.size()) {
                    downloads.put(request.h, new Download(request, 2, bytes[0], 100f * next / urls.size()));
                    mainHandler.postDelayed(this, TICK_MS);
                } else {
                    update(new Download(request, 3, bytes[0], 100f), null);
                }
            }
        }, TICK_MS);
    }

    private void update(c_2 download, Exception error) {
        downloads.put(download.a_4.h, download);
        mainHandler.post(() -> {
            for (d_2 l : listeners) l.f(this, download, error);
        });
    }
}
