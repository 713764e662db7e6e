// Stand-in for the Cast SDK's UIMediaController: binds views to the current session's remote media.
// Bindings take effect at once and on each later status update.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import J3.i_2;

public class UIMediaController {

    private final Activity activity;
    private final List<Runnable> bindings = new ArrayList<>();
    private i_2 client;
    private final i_2.a statusCallback = new i_2.a() {
        @Override
        public void q() {
            d();
        }
    };

    public UIMediaController(Activity activity) {
        this.activity = activity;
    }

    /** The remote media client of the current session, or null. */
    public i_2 getRemoteMediaClient() {
        I3.e_2 session = I3.b_2.getSharedInstance(activity).d().c();
        i_2 current = session == null ? null : session.s();
        if (current != client) {
            if (client != null) client.Q(statusCallback);
            client = current;
            if (client != null) client.C(statusCallback);
        }
        return client;
    }

    private void bind(Runnable binding) {
        bindings.add(binding);
        binding.run();
    }

    /** A metadata text of the media. */
    public void bindTextViewToMetadataOfCurrentItem(TextView view, String key) {
        bind(() -> view.setText(getRemoteMediaClient() == null || getRemoteMediaClient().j() == null || getRemoteMediaClient().j().metadata == null ? null : getRemoteMediaClient().j().metadata.values.get(key)));
    }

    /** The media's image, the placeholder until one loads. */
    public void bindImageViewToImageOfCurrentItem(ImageView view, com.google.android.gms.cast.framework.media.ImageHints hints, int placeholderResource) {
        // Only the placeholder is set and the hints are ignored; the Cast SDK later loads the
        // item's image into the view.
        view.setImageResource(placeholderResource);
    }

    public void bindProgressBar(ProgressBar bar, long updateIntervalMs) {
        // updateIntervalMs is ignored: the bar moves only when d() runs, not on a timer as in the
        // Cast SDK.
        bind(() -> {
            if (getRemoteMediaClient() != null && getRemoteMediaClient().n() > 0) bar.setProgress((int) (getRemoteMediaClient().g() * bar.getMax() / getRemoteMediaClient().n()));
        });
    }

    public void bindTextViewToStreamPosition(TextView view, boolean showHours) {
        // showHours is ignored and the text is g() divided by 1000 in whole numbers, so 65000
        // shows 65, unlike the Cast SDK's clock-style time.
        bind(() -> view.setText(getRemoteMediaClient() == null ? "" : String.valueOf(getRemoteMediaClient().g() / 1000)));
    }

    public void bindSeekBar(SeekBar bar) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && getRemoteMediaClient() != null && getRemoteMediaClient().n() > 0) getRemoteMediaClient().I(new H3.o_2.a().d(progress * getRemoteMediaClient().n() / seekBar.getMax()).a());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** A click skips by the step. */
    public void bindViewToForward(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(skipStepMs));
    }

    public void bindViewToRewind(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(-skipStepMs));
    }

    private void seekBy(long ms) {
        if (getRemoteMediaClient() != null) getRemoteMediaClient().I(new H3.o_2.a().d(Math.max(0, getRemoteMediaClient().g() + ms)).a());
    }

    /** Shows play or pause and toggles on a click. */
    public void bindImageViewToPlayPauseToggle(ImageView view, Drawable play, Drawable pause, Drawable stop, View loading, boolean hideWhenStopped) {
        // stop, loading and hideWhenStopped are unused here.
        view.setOnClickListener(v -> {
            if (getRemoteMediaClient() == null) return;
            if (getRemoteMediaClient().s()) getRemoteMediaClient().y();
            else getRemoteMediaClient().w();
        });
        bind(() -> view.setImageDrawable(getRemoteMediaClient() != null && !getRemoteMediaClient().s() ? pause : play));
    }

    /** Enabled while the media has tracks. */
    public void bindViewToClosedCaption(View view) {
        bind(() -> view.setEnabled(getRemoteMediaClient() != null && getRemoteMediaClient().j() != null && !getRemoteMediaClient().j().tracks.isEmpty()));
    }

    /** Refreshes every binding. */
    public void d() {
        for (Runnable binding : bindings) binding.run();
    }
}
