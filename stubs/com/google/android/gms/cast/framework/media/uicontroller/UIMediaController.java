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

    /** getRemoteMediaClient of the current session, or null. */
    public i_2 G() {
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

    /** A metadata text of the media (bindTextViewToMetadataOfCurrentItem). */
    public void t(TextView view, String key) {
        bind(() -> view.setText(G() == null || G().j() == null || G().j().metadata == null ? null : G().j().metadata.values.get(key)));
    }

    /** The media's image, the placeholder until one loads (bindImageViewToImageOfCurrentItem). */
    public void n(ImageView view, J3.b_2 hints, int placeholderResource) {
        view.setImageResource(placeholderResource);
    }

    /** bindProgressBar, bindTextViewToStreamPosition, bindSeekBar. */
    public void s(ProgressBar bar, long updateIntervalMs) {
        bind(() -> {
            if (G() != null && G().n() > 0) bar.setProgress((int) (G().g() * bar.getMax() / G().n()));
        });
    }

    public void w(TextView view, boolean showHours) {
        bind(() -> view.setText(G() == null ? "" : String.valueOf(G().g() / 1000)));
    }

    public void v(SeekBar bar) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && G() != null && G().n() > 0) G().I(new H3.o_2.a().d(progress * G().n() / seekBar.getMax()).a());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** bindViewToForward / bindViewToRewind: a click skips by the step. */
    public void z(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(skipStepMs));
    }

    public void B(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(-skipStepMs));
    }

    private void seekBy(long ms) {
        if (G() != null) G().I(new H3.o_2.a().d(Math.max(0, G().g() + ms)).a());
    }

    /** bindImageViewToPlayPauseToggle: shows play or pause and toggles on a click. */
    public void r(ImageView view, Drawable play, Drawable pause, Drawable stop, View loading, boolean hideWhenStopped) {
        view.setOnClickListener(v -> {
            if (G() == null) return;
            if (G().s()) G().y();
            else G().w();
        });
        bind(() -> view.setImageDrawable(G() != null && !G().s() ? pause : play));
    }

    /** bindViewToClosedCaption: enabled while the media has tracks. */
    public void y(View view) {
        bind(() -> view.setEnabled(G() != null && G().j() != null && !G().j().tracks.isEmpty()));
    }

    /** Refreshes every binding. */
    public void d() {
        for (Runnable binding : bindings) binding.run();
    }
}
