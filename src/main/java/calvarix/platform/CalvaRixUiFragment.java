package calvarix.platform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralronia.aegis.player.PlayerHost;

import playback.telemetry.AspectRatioFrameLayout;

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
    public FullscreenActionListener fullscreenActionListener;
    public boolean fullscreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host = new PlayerHost(requireActivity());
        layout = new AspectRatioFrameLayout(requireActivity());
        layout.addView(host.getView());
        return layout;
    }

    /** Connects the host's player; the listener hears of it. */
    public void initialize(PlayerHost.InitializationListener listener) {
        host.initialize(listener);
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

    @Override
    public void onDestroy() {
        if (host != null) host.release();
    }
}
