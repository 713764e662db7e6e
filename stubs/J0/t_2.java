// Stand-in for media3's SimpleCache, minified as J0.t_2: a folder holding one file per cached URL.
package J0;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class t_2 {

    public final File dir;

    public t_2(File dir) {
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
