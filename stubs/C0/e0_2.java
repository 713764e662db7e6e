// Stand-in for media3's Tracks (androidx.media3.common.Tracks), minified as C0.e0_2.
package C0;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class e0_2 {

    /** EMPTY. */
    public static final e0_2 a = new e0_2(ImmutableList.of());

    private final ImmutableList<a> groups;

    public e0_2(List<a> groups) {
        this.groups = ImmutableList.copyOf(groups);
    }

    /** getGroups. */
    public ImmutableList<a> b() {
        return groups;
    }

    /** Tracks.Group: a track group with each track's selection. */
    public static class a {

        /** length. */
        public final int a_4;
        private final X_2 group;
        private final boolean[] selected;

        public a(X_2 group, boolean[] selected) {
            this.a_4 = group.a_4;
            this.group = group;
            this.selected = selected.clone();
        }

        /** getMediaTrackGroup. */
        public X_2 c() {
            return group;
        }

        /** getType. */
        public int e() {
            return group.c;
        }

        /** isTrackSupported: the stand-in's renderers take every track. */
        public boolean j(int index, boolean allowExceedsCapabilities) {
            return true;
        }

        /** isSelected. */
        public boolean g() {
            for (boolean s : selected) {
                if (s) return true;
            }
            return false;
        }

        /** isTrackSelected. */
        public boolean h(int index) {
            return selected[index];
        }

        /** getTrackFormat. */
        public t_2 d(int index) {
            return group.c(index);
        }
    }
}
