// Stand-in for the Cast SDK's CastSession, minified as I3.e_2: a session with a receiver, its
// remote media client, its volume and mute.
package I3;

import com.google.android.gms.cast.CastDevice;

public class e_2 extends s_2 {

    private final CastDevice device;
    private final J3.i_2 remoteMediaClient = new J3.i_2();
    private double volume = 1;
    private boolean mute;
    boolean connected = true;

    public e_2(String sessionId, CastDevice device) {
        super(sessionId);
        this.device = device;
    }

    /** getRemoteMediaClient, getCastDevice. */
    public J3.i_2 s() {
        return remoteMediaClient;
    }

    public CastDevice r() {
        return device;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isConnected() {
        return connected;
    }
}
