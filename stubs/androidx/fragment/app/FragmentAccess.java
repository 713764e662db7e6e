// Part of the AndroidX fragment stand-in: what its manager does to a fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class FragmentAccess {

    public static void attach(Fragment fragment, Activity activity, String tag) {
        fragment.activity = activity;
        fragment.tag = tag;
    }

    public static View createView(Fragment fragment, ViewGroup container) {
        fragment.view = fragment.onCreateView(LayoutInflater.from(fragment.activity), container, null);
        return fragment.view;
    }

    public static void destroy(Fragment fragment) {
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.onDestroy();
        fragment.view = null;
    }
}
