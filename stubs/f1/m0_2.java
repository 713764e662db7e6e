// Stand-in for media3's TrackGroupArray, minified as f1.m0_2.
package f1;

import C0.X_2;

public final class m0_2 {

    /** length. */
    public final int a;
    private final X_2[] groups;

    public m0_2(X_2... groups) {
        this.a = groups.length;
        this.groups = groups;
    }

    /** get. */
    public X_2 b(int index) {
        return groups[index];
    }
}
