// Stand-in for media3's DashDownloader, minified as Q0.b_2: caches a DASH manifest and every
// representation's file.
package Q0;

import android.net.Uri;

import androidx.media3.exoplayer.offline.SegmentDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import C0.z_2;
import J0.c_2;

public final class b_2 extends SegmentDownloader {

    public b_2(z_2 mediaItem, c_2.c_3 cacheFactory) {
        super(mediaItem, cacheFactory);
    }

    @Override
    protected List<String> mediaUrls(Uri manifestUri, String manifest) {
        List<String> urls = new ArrayList<>();
        Matcher m = Pattern.compile("<BaseURL>([^<]+)</BaseURL>").matcher(manifest);
        while (m.find()) urls.add(java.net.URI.create(manifestUri.toString()).resolve(m.group(1).trim()).toString());
        return urls;
    }
}
