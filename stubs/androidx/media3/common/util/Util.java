// Stand-in for media3's Util under its readable name: the same class as F0.U_2.
package androidx.media3.common.util;

public final class Util extends F0.U_2 {

    public static final int SDK_INT = a_4;
}
