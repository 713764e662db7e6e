// Stand-in for media3's MappingTrackSelector, minified as i1.B_2: its MappedTrackInfo (a), one
// renderer per track type.
package i1;

import f1.m0_2;

public final class B_2 {

    public static final class a {
        private final m0_2[] rendererGroups;

        public a(m0_2... rendererGroups) {
            this.rendererGroups = rendererGroups;
        }

        /** getRendererCount. */
        public int d() {
            return rendererGroups.length;
        }

        /** getTrackGroups. */
        public m0_2 f(int renderer) {
            return rendererGroups[renderer];
        }
    }
}
