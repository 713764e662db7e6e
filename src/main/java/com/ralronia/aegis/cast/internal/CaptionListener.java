/*
 * Shows the result of a caption load in a status text view and an adapter. A failure makes the
 * view visible with a message chosen by error type, and a success hides it and passes the caption
 * list to the adapter. The activity is used only to look up the string resources.
 */
package com.ralronia.aegis.cast.internal;

import vdo.captions.CaptionLoadListener;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralronia.aegis.R;

import com.ralronia.aegis.ui.view.internal.TimeMarkerAdapter;

import java.util.List;

public final class CaptionListener implements CaptionLoadListener {

    private final AppCompatTextView statusView;
    private final TimeMarkerAdapter adapter;
    private final CustomExpandedControlsActivity activity;

    public CaptionListener(AppCompatTextView statusView, TimeMarkerAdapter adapter, CustomExpandedControlsActivity activity) {
        this.statusView = statusView;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onError(CaptionLoadListener.CaptionLoadError error) {
        statusView.setVisibility(View.VISIBLE);
        // A null error still leaves the status view visible, only with empty text.
        if (error == null) {
            String unknownError = "";
            statusView.setText(unknownError);
        } else {
            switch (error) {
                case INVALID_FILE_URL:
                    statusView.setText(activity.getString(R.string.invalid_file_url));
                    break;
                case NETWORK_ERROR:
                    statusView.setText(activity.getString(R.string.network_error));
                    break;
                case CAPTION_NOT_SELECTED:
                    statusView.setText(activity.getString(R.string.caption_not_selected));
                    break;
                case UNABLE_TO_PARSE_CAPTION_FILE:
                    statusView.setText(activity.getString(R.string.unable_to_parse_caption_file));
                    break;
                // Any enum value without its own case also clears the text instead of keeping an
                // earlier message.
                default:
                    statusView.setText("");
            }
        }
    }

    @Override
    public void onCaptionsLoaded(List captionList) {
        // Hiding the view removes a message left by an earlier failed load once results arrive.
        statusView.setVisibility(View.GONE);
        adapter.setItems(captionList);
    }
}
