// Stand-in for media3's OfflineLicenseHelper, minified as R0.T_2. The device stand-in holds no
// offline keys (the licence server never grants one), so asking for a key set's remaining time fails.
package R0;

import android.util.Pair;

public final class T_2 {

    public T_2(h_2 drmSessionManager, t_2.a eventDispatcher) {
    }

    /** getLicenseDurationRemainingSec: (licence, playback) seconds left for a stored key set. */
    public Pair<Long, Long> j(byte[] offlineLicenseKeySetId) throws m_2.a {
        throw new m_2.a(new IllegalStateException("No offline keys stored for this key set"));
    }
}
