package calvarix.platform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralronia.aegis.player.CalvaRix;
import com.ralronia.aegis.player.PlayerHost;
import com.ralronia.aegis.ui.view.CalvaRixControlView;

import playback.telemetry.AspectRatioFrameLayout;
import vdo.media.PlaybackEvent;

/**
 * Hosts a PlayerHost's view for a Flutter platform view, sized to the aspect ratio and resize mode
 * the view asks for, and tells its listener when the view should enter or leave fullscreen.
 */
public class CalvaRixUiFragment extends Fragment {

    public interface FullscreenActionListener {
        /** @return whether the listener handled it */
        boolean onFullscreenAction(boolean enterFullscreen);
    }

    public PlayerHost host;
    public AspectRatioFrameLayout layout;
    /** Over the player's view when the arguments ask for "showControls". */
    public CalvaRixControlView controlView;
    public FullscreenActionListener fullscreenActionListener;
    public boolean fullscreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host = new PlayerHost(requireActivity());
        layout = new AspectRatioFrameLayout(requireActivity());
        layout.addView(host.getView());
        if (getArguments() != null && getArguments().getBoolean("showControls")) {
            controlView = new CalvaRixControlView(requireActivity(), null);
            layout.addView(controlView);
        }
        return layout;
    }

    /** Connects the host's player, and the controls to it; the listener hears of it. */
    public void initialize(PlayerHost.InitializationListener listener) {
        host.initialize(new PlayerHost.InitializationListener() {
            @Override
            public void onInitializationSuccess(PlayerHost h, CalvaRix player, boolean restored) {
                if (controlView != null) controlView.setPlayer(player);
                listener.onInitializationSuccess(h, player, restored);
            }

            @Override
            public void onInitializationFailure(PlayerHost h, PlaybackEvent event) {
                listener.onInitializationFailure(h, event);
            }
        });
    }

    public void setFullscreenActionListener(FullscreenActionListener listener) {
        fullscreenActionListener = listener;
    }

    public void setAspectRatio(float aspectRatio) {
        layout.setAspectRatio(aspectRatio);
    }

    public void setResizeMode(int resizeMode) {
        layout.setResizeMode(resizeMode);
    }

    public void enterFullScreen() {
        fullscreen = true;
        if (fullscreenActionListener != null) fullscreenActionListener.onFullscreenAction(true);
    }

    public void exitFullScreen() {
        fullscreen = false;
        if (fullscreenActionListener != null) fullscreenActionListener.onFullscreenAction(false);
    }

    /** A back press leaves fullscreen. */
    public void onBackPressed() {
        if (fullscreen) exitFullScreen();
    }

    /** The view's own playback mode, stored by the Dart side, decides whether playback goes on. */
    @Override
    public void onDestroy() {
        if (host == null) return;
        host.playbackMode = PlaybackModeParser.parse(requireActivity().getSharedPreferences(
                "com.ralronia.flutter.sharedprefs", Context.MODE_PRIVATE).getString("vdoPlaybackMode", null));
        host.release();
    }
}
