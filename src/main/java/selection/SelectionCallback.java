package selection;

/**
 * Told of the item picked in a selection dialog, its position and the dialog's type.
 */
public interface SelectionCallback {
    void onSelection(Object selection, int position, Integer msg);
}
