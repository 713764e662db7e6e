// Stand-in for media3's SegmentDownloader: caches a manifest and the media files it names, in order,
// through a cache data source factory.
package androidx.media3.exoplayer.offline;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import C0.z_2;
import androidx.media3.datasource.cache.CacheDataSource;

public abstract class SegmentDownloader implements Downloader {

    private final z_2 mediaItem;
    private final CacheDataSource.Factory cacheFactory;
    private volatile boolean cancelled;

    protected SegmentDownloader(z_2 mediaItem, CacheDataSource.Factory cacheFactory) {
        this.mediaItem = mediaItem;
        this.cacheFactory = cacheFactory;
    }

    /** The media files a manifest names, as absolute URLs. */
    protected abstract List<String> mediaUrls(Uri manifestUri, String manifest) throws IOException;

    @Override
    public void download(ProgressListener listener) throws IOException {
        Uri manifestUri = mediaItem.b.a;
        long[] bytes = {0};
        if (!cacheFactory.cache(manifestUri.toString(), bytes, () -> cancelled)) return;
        String manifest;
        try (InputStream in = new java.io.FileInputStream(cacheFactory.cache.fileFor(manifestUri.toString()))) {
            manifest = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        List<String> urls = mediaUrls(manifestUri, manifest);
        for (int i = 0; i < urls.size() && !cancelled; i++) {
            if (!cacheFactory.cache(urls.get(i), bytes, () -> cancelled)) return;
            // A null listener throws here, while media3's downloaders accept a null listener.
            listener.onProgress(-1, bytes[0], 100f * (i + 1) / urls.size());
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
