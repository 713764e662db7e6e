/*
 * Keeps a seek bar on a 0 to 100 scale in step with the volume of whatever sessionManager.c()
 * yields: the constructor reads that volume once into the bar, a change listener writes user moves
 * back as a fraction, and onDestroy detaches the listener.
 */
package volume;

import android.content.Context;
import android.widget.SeekBar;

import androidx.lifecycle.LifecycleObserver;

/**
 * Keeps a seek bar (0 to 100) and the cast session's volume in step while its owner lives.
 */
public class VolumeObserver implements LifecycleObserver {

    private final I3.t_2 sessionManager;
    private final SeekBar seekBar;

    public VolumeObserver(Context context, I3.t_2 sessionManager, SeekBar seekBar) {
        this.sessionManager = sessionManager;
        this.seekBar = seekBar;
        seekBar.setMax(100);
        I3.e_2 session = sessionManager == null ? null : sessionManager.c();
        // A volume of 0.456 becomes 45.6 and rounds to 46; with no manager or session the bar
        // keeps its current progress.
        if (session != null) seekBar.setProgress((int) Math.round(session.getVolume() * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The session is looked up on each change, so one that appears after construction
                // is still used; progress 46 is written as 0.46.
                I3.e_2 current = sessionManager == null ? null : sessionManager.c();
                if (fromUser && current != null) current.setVolume(progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops later bar changes from reaching any session.
        seekBar.setOnSeekBarChangeListener(null);
    }
}
