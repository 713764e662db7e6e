// Stand-in for AndroidX's DialogFragment: shows the dialog onCreateDialog makes, in the manager's
// activity.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class DialogFragment {

    private Dialog dialog;
    private Context context;

    public abstract Dialog onCreateDialog(Bundle savedInstanceState);

    public Context requireContext() {
        return context;
    }

    /**
     * The tag is ignored: the dialog is built and shown at once, with no fragment added to the
     * manager.
     */
    public void show(FragmentManager manager, String tag) {
        context = manager.activity;
        dialog = onCreateDialog(null);
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
