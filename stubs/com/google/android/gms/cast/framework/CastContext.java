// Stand-in for the Cast SDK's CastContext under the readable name the SDK uses: the same context as
// I3.b_2.
package com.google.android.gms.cast.framework;

public class CastContext extends I3.b_2 {

    public I3.t_2 getSessionManager() {
        return d();
    }
}
