// Stand-in for media3-session's MediaSession: a player published to controllers in this process.
package androidx.media3.session;

import androidx.media3.common.Player;

public class MediaSession {

    private final Player player;
    boolean released;

    MediaSession(Player player, Callback callback) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void release() {
        released = true;
    }

    /** What a session answers its controllers; the defaults accept them. */
    public interface Callback {
    }

    /** The controller asking for a session. */
    public static final class ControllerInfo {
        final String packageName;

        ControllerInfo(String packageName) {
            this.packageName = packageName;
        }
    }
}
