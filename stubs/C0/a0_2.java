// Stand-in for media3's TrackSelectionParameters and its Builder, minified as C0.a0_2.
package C0;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * a0_2 has no equals, so instances with identical settings are unequal here, unlike media3's
 * TrackSelectionParameters, which compares values.
 */
public class a0_2 {

    /** DEFAULT. */
    public static final a0_2 a = new c_2().D();

    public final String preferredTextLanguage;
    public final int maxVideoBitrate;
    /** forceLowestBitrate and forceHighestSupportedBitrate. */
    public final boolean y;
    public final boolean z;
    public final Set<Integer> disabledTrackTypes;
    public final Map<X_2, Y_2> overrides;

    private a0_2(c_2 b) {
        preferredTextLanguage = b.preferredTextLanguage;
        maxVideoBitrate = b.maxVideoBitrate;
        y = b.forceLowest;
        z = b.forceHighest;
        // The copies are mutable HashSet and HashMap exposed through public fields, whereas media3
        // holds an ImmutableSet and an ImmutableMap, whose mutators throw.
        disabledTrackTypes = new HashSet<>(b.disabledTrackTypes);
        overrides = new HashMap<>(b.overrides);
    }

    /** buildUpon. */
    public c_2 F() {
        return new c_2(this);
    }

    public static final class c_2 {
        private String preferredTextLanguage;
        private int maxVideoBitrate = Integer.MAX_VALUE;
        private boolean forceLowest;
        private boolean forceHighest;
        private final Set<Integer> disabledTrackTypes = new HashSet<>();
        private final Map<X_2, Y_2> overrides = new HashMap<>();

        public c_2() {
        }

        private c_2(a0_2 p) {
            preferredTextLanguage = p.preferredTextLanguage;
            maxVideoBitrate = p.maxVideoBitrate;
            forceLowest = p.y;
            forceHighest = p.z;
            disabledTrackTypes.addAll(p.disabledTrackTypes);
            overrides.putAll(p.overrides);
        }

        /** setPreferredTextLanguage. */
        public c_2 O(String language) {
            preferredTextLanguage = language;
            return this;
        }

        /** setMaxVideoBitrate. */
        public c_2 M(int bitrate) {
            maxVideoBitrate = bitrate;
            return this;
        }

        /** setForceLowestBitrate / setForceHighestSupportedBitrate. */
        public c_2 L(boolean force) {
            forceLowest = force;
            return this;
        }

        public c_2 K(boolean force) {
            forceHighest = force;
            return this;
        }

        /** setTrackTypeDisabled. */
        public c_2 R(int trackType, boolean disabled) {
            if (disabled) disabledTrackTypes.add(trackType);
            else disabledTrackTypes.remove(trackType);
            return this;
        }

        /** clearOverridesOfType. */
        public c_2 F(int trackType) {
            overrides.keySet().removeIf(group -> group.c == trackType);
            return this;
        }

        /** addOverride. */
        public c_2 C(Y_2 override) {
            overrides.put(override.group, override);
            return this;
        }

        /** build. */
        public a0_2 D() {
            return new a0_2(this);
        }
    }
}
