// Stand-in for AndroidX's FragmentManager: the activity its dialogs show in, and its fragments, added
// to and removed from their containers at once.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    public boolean isStateSaved() {
        return activity.isFinishing();
    }

    /** The newest added fragment with the tag. */
    public Fragment findFragmentByTag(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) if (tag != null && tag.equals(fragments.get(i).getTag())) return fragments.get(i);
        return null;
    }

    public final class Transaction {
        private final List<Runnable> operations = new ArrayList<>();

        /** The fragment's view goes into the container with the id. */
        public Transaction replace(int containerId, Fragment fragment, String tag) {
            operations.add(() -> {
                ViewGroup container = activity.findViewById(containerId);
                fragment.activity = activity;
                fragment.tag = tag;
                fragments.add(fragment);
                container.removeAllViews();
                fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
                container.addView(fragment.view);
            });
            return this;
        }

        public Transaction remove(Fragment fragment) {
            operations.add(() -> {
                fragments.remove(fragment);
                if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
                }
                fragment.onDestroy();
                fragment.view = null;
            });
            return this;
        }

        /** The operations run at once. */
        public void commitNow() {
            for (Runnable operation : operations) operation.run();
        }

        public int commit() {
            commitNow();
            return 0;
        }
    }
}
