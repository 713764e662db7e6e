// Stand-in for media3's Player (androidx.media3.common.Player), minified as C0.L_2: the members the SDK calls.
package C0;

import android.view.SurfaceView;

public interface L_2 {

    /** addListener / removeListener. */
    void z0(d_2 listener);

    void s0(d_2 listener);

    /** getPlaybackState: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int f();

    /** getPlayWhenReady / setPlayWhenReady. */
    boolean s();

    void v(boolean playWhenReady);

    /** getVideoSize / setVideoSurfaceView. */
    i0_2 N();

    void Z(SurfaceView surfaceView);

    /** setPlaybackParameters / getPlaybackParameters. */
    void r(K_2 parameters);

    K_2 q();

    /** getCurrentTracks. */
    e0_2 q0();

    /** setTrackSelectionParameters / getTrackSelectionParameters. */
    void C0(a0_2 parameters);

    a0_2 K0();

    /** setRepeatMode. */
    void i(int repeatMode);

    /** setMediaItem, prepare, stop, clearMediaItems. */
    void w0(z_2 mediaItem);

    void j();

    void f0();

    void H();

    /** seekTo, pause. */
    void k(long positionMs);

    void t();

    /** getBufferedPercentage, getDuration, getCurrentTimeline, isLoading. */
    int w();

    long x();

    V_2 y();

    boolean T0();

    /** getCurrentPosition, getBufferedPosition. */
    long R0();

    long n0();

    /** getCurrentMediaItem, null when none is set. */
    z_2 U0();

    /** getVolume / setVolume: 0 silent to 1 full. */
    float getVolume();

    void setVolume(float volume);

    /** Player.Listener: every callback has an empty default. */
    interface d_2 {
        /** onVideoSizeChanged. */
        default void B(i0_2 videoSize) {
        }

        /** onPlaybackParametersChanged. */
        default void F(K_2 parameters) {
        }

        /** onPlaybackStateChanged. */
        default void e0(int playbackState) {
        }

        /** onPlayWhenReadyChanged. */
        default void k1(boolean playWhenReady, int reason) {
        }

        /** onTracksChanged. */
        default void V(e0_2 tracks) {
        }

        /** onIsLoadingChanged. */
        default void R(boolean isLoading) {
        }

        /** onTimelineChanged. */
        default void G0(V_2 timeline, int reason) {
        }

        /** onIsPlayingChanged. */
        default void E1(boolean isPlaying) {
        }

        /** onMediaMetadataChanged. */
        default void K0(E_2 mediaMetadata) {
        }

        /** onPlayerError. */
        default void R0(J_2 error) {
        }

        /** onCues. */
        default void E(E0.d_2 cues) {
        }
    }
}
