// Stand-in for media3's KeysExpiredException, minified as R0.K_2.
package R0;

public final class K_2 extends Exception {
}
