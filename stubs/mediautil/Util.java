// Stand-in for media3's Util under a readable name: the same class as F0.U_2.
package mediautil;

public final class Util extends F0.U_2 {

    public static final int SDK_INT = a_4;
}
