// Stand-in for media3's DefaultTrackSelector, minified as i1.n_2: its Parameters (e_2) with their
// track overrides, and the Builder (e_2.a).
package i1;

import java.util.ArrayList;
import java.util.List;

import C0.Y_2;

public final class n_2 {

    public static final class e_2 {
        public final List<Y_2> overrides;

        e_2(List<Y_2> overrides) {
            this.overrides = overrides;
        }

        public e_2() {
            this(new ArrayList<>());
        }

        /** buildUpon. */
        public a F() {
            return new a(new ArrayList<>(overrides));
        }

        public static final class a {
            private final List<Y_2> overrides;

            a(List<Y_2> overrides) {
                this.overrides = overrides;
            }

            /** addOverride. */
            public a C(Y_2 override) {
                overrides.add(override);
                return this;
            }

            /** build. */
            public e_2 D() {
                return new e_2(overrides);
            }
        }
    }
}
