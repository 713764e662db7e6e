// Stand-in for AndroidX's Fragment: its arguments, tag, activity and view.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private Bundle arguments;
    String tag;
    Activity activity;
    View view;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns a plain Activity where AndroidX returns a FragmentActivity; both throw when the
     * fragment is not attached.
     */
    public Activity requireActivity() {
        if (activity == null) throw new IllegalStateException("Fragment not attached");
        return activity;
    }

    public View getView() {
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroy() {
    }
}
