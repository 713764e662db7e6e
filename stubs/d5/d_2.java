// Stand-in for Guava's Charsets, minified as d5.d_2.
package d5;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class d_2 {

    /** UTF_8. */
    public static final Charset c = StandardCharsets.UTF_8;
}
