// Stand-in for media3's OfflineLicenseHelper, minified as R0.T_2. The device stand-in holds no
// offline keys (the licence server never grants one), so asking for a key set's remaining time fails.
package R0;

import I0.v_2;

import android.util.Pair;

public final class T_2 {

    public T_2(h_2 drmSessionManager, t_2.a eventDispatcher) {
    }

    /** newWidevineInstance. */
    public static T_2 p(String licenseUrl, v_2 dataSourceFactory, t_2.a eventDispatcher) {
        return new T_2(new h_2.b_2().g(C0.h_2.d, I_2.d).a(new J_2(licenseUrl, false, dataSourceFactory)), eventDispatcher);
    }

    /** getLicenseDurationRemainingSec: (licence, playback) seconds left for a stored key set. */
    public Pair<Long, Long> j(byte[] offlineLicenseKeySetId) throws m_2.a {
        throw new m_2.a(new IllegalStateException("No offline keys stored for this key set"));
    }

    /** Releases a stored key set's licence. */
    public void releaseLicense(byte[] offlineLicenseKeySetId) throws m_2.a {
        throw new m_2.a(new IllegalStateException("No offline keys stored for this key set"));
    }

    /** release. */
    public void s() {
    }
}
