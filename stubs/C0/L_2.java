// Stand-in for media3's Player (androidx.media3.common.Player), minified as C0.L_2: the members the SDK calls.
package C0;

public interface L_2 {

    /** getPlaybackState: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int f();

    /** getCurrentMediaItem, null when none is set. */
    z_2 U0();
}
