// Stand-in for media3's SimpleCache: a folder holding one file per cached URL.
package androidx.media3.datasource.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SimpleCache {

    public final File dir;

    public SimpleCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** Where the cache keeps a URL's bytes. */
    public File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
