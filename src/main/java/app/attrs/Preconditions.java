/*
 * Fails fast on a null argument and otherwise hands the same reference back.
 */
package app.attrs;

/**
 * Argument checks.
 */
public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
