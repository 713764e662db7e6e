// Stand-in for the Cast SDK's SessionManager, minified as I3.t_2. startSession stands for the user
// picking a receiver in the route chooser.
package I3;

import com.google.android.gms.cast.CastDevice;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class t_2 {

    private final CopyOnWriteArraySet<u_2> listeners = new CopyOnWriteArraySet<>();
    private e_2 current;

    /** addSessionManagerListener / removeSessionManagerListener. */
    public void a(u_2 listener, Class<?> sessionClass) {
        // The session class is ignored, so the listener hears of every session, while the Cast SDK
        // calls it only for sessions of the given class.
        listeners.add(listener);
    }

    public void e(u_2 listener, Class<?> sessionClass) {
        listeners.remove(listener);
    }

    /** getCurrentCastSession. */
    public e_2 c() {
        return current;
    }

    public com.google.android.gms.cast.framework.CastSession getCurrentSession() {
        return (com.google.android.gms.cast.framework.CastSession) current;
    }

    public e_2 startSession(CastDevice device) {
        current = new com.google.android.gms.cast.framework.CastSession(UUID.randomUUID().toString(), device);
        for (u_2 l : listeners) l.p(current);
        for (u_2 l : listeners) l.k(current, current.b());
        return current;
    }

    public void endCurrentSession(boolean stopCasting) {
        e_2 ended = current;
        if (ended == null) return;
        if (stopCasting) ended.s().N();
        ended.connected = false;
        current = null;
        // Only onSessionEnded is called; the Cast SDK calls onSessionEnding first.
        for (u_2 l : listeners) l.j(ended, 0);
    }
}
