// Stand-in for media3-session's MediaController, minified as androidx.media3.session.i_2: a player that
// forwards to the session's player once connected.
package androidx.media3.session;

import androidx.media3.common.Player;

public abstract class i_2 implements Player {

    /** isConnected. */
    public abstract boolean c1();
}
