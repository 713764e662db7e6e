// Stand-in for media3's SimpleCache, minified as J0.t_2: a folder holding one file per cached URL.
// The stand-in player reads a URL from any open cache before it goes to the network.
package J0;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class t_2 {

    private static final Set<t_2> OPEN = new CopyOnWriteArraySet<>();

    public final File dir;

    public t_2(File dir) {
        this.dir = dir;
        dir.mkdirs();
        OPEN.add(this);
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

    /** The cached bytes of a URL from any open cache, or null. */
    public static InputStream openCached(Uri uri) throws IOException {
        for (t_2 cache : OPEN) {
            File file = cache.fileFor(uri.toString());
            if (file.exists()) return new FileInputStream(file);
        }
        return null;
    }

    /** release. */
    public void release() {
        OPEN.remove(this);
    }
}
