// Stand-in for media3-session's MediaController: connects in this process to the
// session of the service its token names and forwards every player call to the session's player.
package androidx.media3.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import androidx.media3.common.Player;

import C0.K_2;
import C0.V_2;
import C0.a0_2;
import C0.e0_2;
import C0.i0_2;
import C0.z_2;

public class MediaController implements Player {

    private final MediaSession session;
    private boolean connected = true;

    MediaController(MediaSession session) {
        this.session = session;
    }

    public static final class Builder {
        private final Context context;
        private final SessionToken token;

        public Builder(Context context, SessionToken token) {
            this.context = context;
            this.token = token;
        }

        /** Connects on the main thread; fails when the service gives no session. */
        public ListenableFuture<MediaController> buildAsync() {
            SettableFuture<MediaController> future = SettableFuture.create();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // The service is created in this process by reflection when none is running;
                    // media3 binds to it through the system.
                    MediaSession session = MediaLibraryService.connect(context, token.service)
                            .onGetSession(new MediaSession.ControllerInfo(context.getPackageName()));
                    if (session == null) throw new IllegalStateException("The service has no session");
                    future.set(new MediaController(session));
                } catch (Exception e) {
                    future.setException(e);
                }
            });
            return future;
        }
    }

    private Player player() {
        return session.getPlayer();
    }

    public boolean isConnected() {
        return connected && !session.released;
    }

    /** Disconnects; the session's player goes on. */
    @Override
    public void release() {
        // Only a flag: calls after release still reach the session's player, whereas a released
        // media3 controller ignores them.
        connected = false;
    }

    /**
     * Listeners go straight to the session's player, so callbacks receive that player rather than
     * this controller as media3 would pass.
     */
    @Override public void z0(d_2 listener) { player().z0(listener); }
    @Override public void s0(d_2 listener) { player().s0(listener); }
    @Override public int f() { return player().f(); }
    @Override public boolean s() { return player().s(); }
    @Override public void v(boolean playWhenReady) { player().v(playWhenReady); }
    @Override public i0_2 N() { return player().N(); }
    @Override public void Z(SurfaceView surfaceView) { player().Z(surfaceView); }
    @Override public void r(K_2 parameters) { player().r(parameters); }
    @Override public K_2 q() { return player().q(); }
    @Override public e0_2 q0() { return player().q0(); }
    @Override public void C0(a0_2 parameters) { player().C0(parameters); }
    @Override public a0_2 K0() { return player().K0(); }
    @Override public void i(int repeatMode) { player().i(repeatMode); }
    @Override public void w0(z_2 mediaItem) { player().w0(mediaItem); }
    @Override public void j() { player().j(); }
    @Override public void f0() { player().f0(); }
    @Override public void H() { player().H(); }
    @Override public void k(long positionMs) { player().k(positionMs); }
    @Override public void t() { player().t(); }
    @Override public int w() { return player().w(); }
    @Override public long x() { return player().x(); }
    @Override public V_2 y() { return player().y(); }
    @Override public boolean T0() { return player().T0(); }
    @Override public long R0() { return player().R0(); }
    @Override public long n0() { return player().n0(); }
    @Override public z_2 U0() { return player().U0(); }
    @Override public float getVolume() { return player().getVolume(); }
    @Override public void setVolume(float volume) { player().setVolume(volume); }
}
