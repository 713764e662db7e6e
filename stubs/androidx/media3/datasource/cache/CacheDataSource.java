// Stand-in for media3's CacheDataSource: its Factory fetches URLs over HTTP
// into its cache.
package androidx.media3.datasource.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CacheDataSource {

    public static final class Factory {
        public final SimpleCache cache;

        /**
         * The library's Factory is built empty and takes its cache through setCache, reading
         * through an upstream data source; this one takes the cache here and fetches over HTTP
         * itself.
         */
        public Factory(SimpleCache cache) {
            this.cache = cache;
        }

        /** Reads the URL into the cache, counting bytes as they arrive; false once cancelled. */
        public boolean cache(String url, long[] counter, java.util.function.BooleanSupplier cancelled) throws IOException {
            File target = cache.fileFor(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                throw new I0.y_2(connection.getResponseCode(), android.net.Uri.parse(url));
            }
            File partial = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled.getAsBoolean()) return false;
                    out.write(buffer, 0, n);
                    counter[0] += n;
                }
            }
            return partial.renameTo(target);
        }
    }
}
