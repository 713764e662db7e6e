// Stand-in for media3's Player under its readable name (androidx.media3.common.Player): the same player
// as C0.L_2, with the readable members the SDK calls answered through the minified ones.
package androidx.media3.common;

import java.util.HashSet;
import java.util.Set;

import C0.J_2;
import C0.L_2;
import C0.i0_2;
import C0.z_2;

public interface Player extends L_2 {

    int COMMAND_SET_VIDEO_SURFACE = 27;

    default int getPlaybackState() {
        return f();
    }

    default z_2 getCurrentMediaItem() {
        return U0();
    }

    /** Of the commands the stand-in players carry out, the SDK asks only for the video surface. */
    default Commands getAvailableCommands() {
        return new Commands(COMMAND_SET_VIDEO_SURFACE);
    }

    default void clearVideoSurface() {
        Z(null);
    }

    void release();

    /** Player.Listener: the same listener as C0.L_2.d_2, with its readable callbacks. */
    interface Listener extends d_2 {
        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void R0(PlaybackException error) {
        }

        @Override
        default void B(i0_2 videoSize) {
            onVideoSizeChanged(new VideoSize(videoSize.a, videoSize.b, videoSize.d));
        }

        @Override
        default void R0(J_2 error) {
            if (error instanceof PlaybackException) R0((PlaybackException) error);
        }
    }

    final class Commands {
        private final Set<Integer> commands = new HashSet<>();

        public Commands(int... commands) {
            for (int command : commands) this.commands.add(command);
        }

        public boolean contains(int command) {
            return commands.contains(command);
        }
    }
}
