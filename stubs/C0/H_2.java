// Stand-in for media3's ParserException, minified as C0.H_2.
package C0;

import java.io.IOException;

public class H_2 extends IOException {

    public H_2(String message, Throwable cause) {
        super(message, cause);
    }
}
