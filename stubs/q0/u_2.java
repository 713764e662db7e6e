// Stand-in for AndroidX's FragmentActivity, minified as q0.u_2: its fragment manager and picture-in-
// picture listeners.
package q0;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.concurrent.CopyOnWriteArraySet;

public class u_2 extends Activity {

    private final I_2 fragmentManager = new I_2(this);
    private final CopyOnWriteArraySet<T.a> pictureInPictureListeners = new CopyOnWriteArraySet<>();

    /** getSupportFragmentManager. */
    public I_2 E0() {
        return fragmentManager;
    }

    /** addOnPictureInPictureModeChangedListener / remove. */
    public void P(T.a listener) {
        pictureInPictureListeners.add(listener);
    }

    public void K(T.a listener) {
        pictureInPictureListeners.remove(listener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig);
        for (T.a listener : pictureInPictureListeners) listener.accept(new G.w_2(inPictureInPictureMode));
    }
}
