// Stand-in for AndroidX's FragmentManager, minified as q0.I_2: the activity its dialogs show in, and
// its fragments, added to and removed from their containers at once.
package q0;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentAccess;

import java.util.ArrayList;
import java.util.List;

public class I_2 {

    public final u_2 activity;
    private final List<Fragment> fragments = new ArrayList<>();

    public I_2(u_2 activity) {
        this.activity = activity;
    }

    /** beginTransaction. */
    public Transaction p() {
        return new Transaction();
    }

    /** isStateSaved. */
    public boolean J0() {
        return activity.isFinishing();
    }

    /** findFragmentByTag: the newest added fragment with the tag. */
    public Fragment j0(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) if (tag != null && tag.equals(fragments.get(i).h0())) return fragments.get(i);
        return null;
    }

    public final class Transaction {
        private final List<Runnable> operations = new ArrayList<>();

        /** replace: the fragment's view goes into the container with the id. */
        public Transaction n(int containerId, Fragment fragment, String tag) {
            operations.add(() -> {
                ViewGroup container = activity.findViewById(containerId);
                FragmentAccess.attach(fragment, activity, tag);
                fragments.add(fragment);
                container.removeAllViews();
                container.addView(FragmentAccess.createView(fragment, container));
            });
            return this;
        }

        /** remove. */
        public Transaction l(Fragment fragment) {
            operations.add(() -> {
                fragments.remove(fragment);
                FragmentAccess.destroy(fragment);
            });
            return this;
        }

        /** commitNow, commit: the operations run at once. */
        public void h() {
            for (Runnable operation : operations) operation.run();
        }

        public int g() {
            h();
            return 0;
        }
    }
}
