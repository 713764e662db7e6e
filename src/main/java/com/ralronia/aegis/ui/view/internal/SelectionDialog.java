/*
 * Builds a single-choice AlertDialog from the items' string forms, with the entry whose index is
 * given as a string checked. A tap reports the item, its position and the dialog type to the
 * listener, then dismisses.
 */
package com.ralronia.aegis.ui.view.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import selection.SelectionCallback;

/**
 * A list to pick one item from (type 1: playback speeds, 2: time markers), the selected index
 * checked. The pick goes to the selection listener with its position and the type.
 */
public class SelectionDialog extends DialogFragment {

    /**
     * A static holder whose newInstance only calls the constructor.
     */
    public static final Companion Companion = new Companion();

    public final int type;
    public final String selected;
    public final ArrayList items;
    public SelectionCallback selectionListener;

    public SelectionDialog(int type, String selected, ArrayList items) {
        this.type = type;
        this.selected = selected;
        this.items = items;
    }

    public void setSelectionListener(SelectionCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        int checked;
        try {
            // selected is an index in text form, so "2" checks the third item, while null or "1.5"
            // fails to parse and leaves nothing checked.
            checked = Integer.parseInt(selected);
        } catch (NumberFormatException e) {
            checked = -1;
        }
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, checked, (dialog, position) -> {
                    // Without a listener the dialog still dismisses, but the pick is not reported.
                    if (selectionListener != null) selectionListener.onSelection(items.get(position), position, type);
                    dialog.dismiss();
                })
                .create();
    }

    public static final class Companion {
        public SelectionDialog newInstance(int type, String selected, ArrayList items) {
            return new SelectionDialog(type, selected, items);
        }
    }
}
