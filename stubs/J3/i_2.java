// Stand-in for the Cast SDK's RemoteMediaClient, minified as J3.i_2, over a plain receiver in this
// process: a load request becomes the receiver's media (its duration read from a DASH manifest),
// which plays, pauses, seeks, changes rate and stops; status changes go to the callbacks (a) and the
// position to the progress listeners (e_2), on the main thread.
package J3;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.StandInPlayer;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import H3.j_2;
import H3.o_2;
import H3.p_2;

public class i_2 {

    /** Callback: onStatusUpdated is q. */
    public abstract static class a {
        public void b() {
        }

        public void d() {
        }

        public void g() {
        }

        public void m() {
        }

        public void n() {
        }

        public void q() {
        }
    }

    /** ProgressListener. */
    public interface e_2 {
        void a(long progressMs, long durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<a> callbacks = new CopyOnWriteArraySet<>();
    private final Map<e_2, Runnable> progressListeners = new ConcurrentHashMap<>();
    private MediaInfo mediaInfo;
    private long[] activeTrackIds;
    private int state = 1;
    private int idleReason;
    private double rate = 1;
    private long positionMs;
    private long playingSince = -1;
    private long durationMs = -1;
    private int loads;

    /** registerCallback / unregisterCallback. */
    public void C(a callback) {
        callbacks.add(callback);
    }

    public void Q(a callback) {
        callbacks.remove(callback);
    }

    /** addProgressListener / removeProgressListener. */
    public void c(e_2 listener, long periodMs) {
        // Nothing is returned here, while the Cast SDK's addProgressListener returns a boolean.
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null && state != 1) {
                    listener.a(g(), durationMs);
                    checkEnded();
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        handler.postDelayed(tick, periodMs);
    }

    public void E(e_2 listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) handler.removeCallbacks(tick);
    }

    /** load. */
    public void v(j_2 request) {
        // This needs no connected session and returns nothing; the Cast SDK sends the load to the
        // receiver device and returns a PendingResult. Only DASH content gets a duration; any
        // other type leaves it at -1.
        mediaInfo = request.mediaInfo;
        activeTrackIds = request.activeTrackIds;
        positionMs = Math.max(0, request.currentTime);
        playingSince = -1;
        durationMs = -1;
        setState(4);
        int load = ++loads;
        boolean play = !Boolean.FALSE.equals(request.autoplay);
        new Thread(() -> {
            long duration = -1;
            try {
                if ("application/dash+xml".equals(request.mediaInfo.contentType)) {
                    long[] d = {-1};
                    StandInPlayer.readManifest(Uri.parse(request.mediaInfo.contentId), new ArrayList<>(), d, new boolean[1], null, null);
                    duration = d[0];
                }
            } catch (Exception e) {
                duration = -1;
            }
            long known = duration;
            handler.post(() -> {
                if (load != loads) return;
                durationMs = known;
                setState(play ? 2 : 3);
            });
        }, "StandInReceiver").start();
    }

    /** play, pause, stop. */
    public void y() {
        if (mediaInfo != null) setState(2);
    }

    public void w() {
        if (mediaInfo != null) setState(3);
    }

    public void N() {
        if (mediaInfo == null) return;
        idleReason = 2;
        setState(1);
    }

    /** seek. */
    public void I(o_2 options) {
        // The new position applies at once and nothing is returned, while the Cast SDK sends the
        // seek to the receiver and returns a PendingResult.
        positionMs = options.position;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        notifyStatus();
    }

    /** setPlaybackRate. */
    public void K(double playbackRate) {
        positionMs = g();
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        rate = playbackRate;
        notifyStatus();
    }

    /** requestStatus. */
    public void F() {
        notifyStatus();
    }

    /** getMediaInfo, getMediaStatus, getPlayerState, getStreamDuration, getApproximateStreamPosition. */
    public MediaInfo j() {
        return mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public p_2 k() {
        return mediaInfo == null ? null : new p_2(state, idleReason, rate, activeTrackIds);
    }

    public int m() {
        return state;
    }

    public long n() {
        return durationMs;
    }

    public long g() {
        long position = positionMs;
        if (playingSince >= 0) position += (long) ((SystemClock.uptimeMillis() - playingSince) * rate);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** hasMediaSession, isPaused. */
    public boolean o() {
        return mediaInfo != null;
    }

    public boolean s() {
        return state == 3;
    }

    private void checkEnded() {
        if (state == 2 && durationMs > 0 && g() >= durationMs) {
            idleReason = 1;
            setState(1);
        }
    }

    private void setState(int newState) {
        positionMs = g();
        playingSince = newState == 2 ? SystemClock.uptimeMillis() : -1;
        if (newState != 1) idleReason = 0;
        state = newState;
        notifyStatus();
    }

    private void notifyStatus() {
        handler.post(() -> {
            // Only onStatusUpdated is called; the Cast SDK also reports metadata, queue and other
            // updates through the other callback methods.
            for (a callback : callbacks) callback.q();
        });
    }
}
