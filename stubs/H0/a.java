// Stand-in for media3's DatabaseIOException, minified as H0.a.
package H0;

import java.io.IOException;

public class a extends IOException {

    public a(String message) {
        super(message);
    }
}
