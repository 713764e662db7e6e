// Stand-in for media3's HlsDownloader: caches a playlist, the playlists it names
// and their segments.
package androidx.media3.exoplayer.hls.offline;

import android.net.Uri;

import androidx.media3.exoplayer.offline.SegmentDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import C0.z_2;
import androidx.media3.datasource.cache.CacheDataSource;

public final class HlsDownloader extends SegmentDownloader {

    public HlsDownloader(z_2 mediaItem, CacheDataSource.Factory cacheFactory) {
        super(mediaItem, cacheFactory);
    }

    @Override
    protected List<String> mediaUrls(Uri manifestUri, String manifest) throws IOException {
        List<String> urls = new ArrayList<>();
        for (String line : manifest.split("\\r?\\n")) {
            // Tag lines are skipped, so EXT-X-MAP and key URIs go uncached, unlike media3; nested
            // playlists below bypass the cache.
            if (line.isEmpty() || line.startsWith("#")) continue;
            String url = URI.create(manifestUri.toString()).resolve(line.trim()).toString();
            urls.add(url);
            if (url.endsWith(".m3u8")) {
                try (InputStream in = new URL(url).openStream()) {
                    urls.addAll(mediaUrls(Uri.parse(url), new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
                }
            }
        }
        return urls;
    }
}
