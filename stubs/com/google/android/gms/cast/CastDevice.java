// Stand-in for the Cast SDK's CastDevice: a receiver by its friendly name.
package com.google.android.gms.cast;

public final class CastDevice {

    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** getFriendlyName. */
    public String n() {
        return friendlyName;
    }
}
