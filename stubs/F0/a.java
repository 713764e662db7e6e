// Stand-in for media3's Assertions, minified as F0.a.
package F0;

public final class a {

    /** checkNotNull. */
    public static <T> T f(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
