// Stand-in for media3's DashDownloader: caches a DASH manifest and every
// representation's file.
package androidx.media3.exoplayer.dash.offline;

import android.net.Uri;

import androidx.media3.exoplayer.offline.SegmentDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import C0.z_2;
import androidx.media3.datasource.cache.CacheDataSource;

public final class DashDownloader extends SegmentDownloader {

    public DashDownloader(z_2 mediaItem, CacheDataSource.Factory cacheFactory) {
        super(mediaItem, cacheFactory);
    }

    @Override
    protected List<String> mediaUrls(Uri manifestUri, String manifest) {
        List<String> urls = new ArrayList<>();
        // Only BaseURL text counts here; media3 parses the whole MPD, including segment templates
        // and segment lists.
        Matcher m = Pattern.compile("<BaseURL>([^<]+)</BaseURL>").matcher(manifest);
        while (m.find()) urls.add(java.net.URI.create(manifestUri.toString()).resolve(m.group(1).trim()).toString());
        return urls;
    }
}
