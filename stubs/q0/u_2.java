// Stand-in for AndroidX's FragmentActivity, minified as q0.u_2.
package q0;

import android.app.Activity;

public class u_2 extends Activity {

    private final I_2 fragmentManager = new I_2(this);

    /** getSupportFragmentManager. */
    public I_2 E0() {
        return fragmentManager;
    }
}
