// Stand-in for AndroidX's FragmentActivity: its fragment manager and picture-in-picture listeners.
package androidx.fragment.app;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import java.util.concurrent.CopyOnWriteArraySet;

public class FragmentActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);
    /**
     * A set, so a listener added twice is called once, unlike AndroidX's list.
     */
    private final CopyOnWriteArraySet<Consumer<PictureInPictureModeChangedInfo>> pictureInPictureListeners = new CopyOnWriteArraySet<>();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public void addOnPictureInPictureModeChangedListener(Consumer<PictureInPictureModeChangedInfo> listener) {
        pictureInPictureListeners.add(listener);
    }

    public void removeOnPictureInPictureModeChangedListener(Consumer<PictureInPictureModeChangedInfo> listener) {
        pictureInPictureListeners.remove(listener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig);
        for (Consumer<PictureInPictureModeChangedInfo> listener : pictureInPictureListeners) {
            // Drops newConfig, which AndroidX puts into each listener's info.
            listener.accept(new PictureInPictureModeChangedInfo(inPictureInPictureMode));
        }
    }
}
