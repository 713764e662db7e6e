// Stand-in for media3's PlaybackException, minified as C0.J_2.
package C0;

public class J_2 extends Exception {

    public J_2(String message, Throwable cause) {
        super(message, cause);
    }
}
