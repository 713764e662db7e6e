// Stand-in for AppCompat's SearchView: a query field that tells its listener of each change.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText field;
    private OnQueryTextListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typing in this field tells the listener nothing; only setQuery calls it, while AppCompat
        // also reports each typed change.
        field = new EditText(context);
        addView(field);
    }

    public void setQueryHint(CharSequence hint) {
        field.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setQuery(CharSequence query, boolean submit) {
        field.setText(query);
        if (listener != null) {
            listener.onQueryTextChange(query.toString());
            if (submit) listener.onQueryTextSubmit(query.toString());
        }
    }
}
