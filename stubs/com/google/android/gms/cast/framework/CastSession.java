// Stand-in for the Cast SDK's CastSession under the readable name the SDK uses: the same session as
// I3.e_2.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public class CastSession extends I3.e_2 {

    public CastSession(String sessionId, CastDevice device) {
        super(sessionId, device);
    }

    public J3.i_2 getMediaClient() {
        return s();
    }

    public CastDevice getDevice() {
        return r();
    }
}
