/*
 * Inflates the play/pause button and seek bar and wires them both ways once setPlayer is called.
 * Clicks toggle play-when-ready and a finished drag seeks, while player events size the seek bar
 * on load, flip the button on state changes and move the thumb on progress. The tracking flag,
 * shared by the seek bar listener and the progress callback, keeps progress from moving the thumb
 * while the user drags.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralronia.aegis.R;
import com.ralronia.aegis.player.CalvaRix;

import params.VdoParamsGenerator;
import vdo.params.VdoParams;

/**
 * The player controls: a play/pause button and the seek bar with its markers and clip highlight,
 * joined to a player by setPlayer.
 */
public class PlayerControlView extends FrameLayout {

    public final CustomAppCompatSeekbar seekBar;
    public final Button playPauseButton;
    public VdoParamsGenerator vdoParamsGenerator;
    public CalvaRix player;
    /**
     * This is true between the start and stop of a user drag.
     */
    public boolean tracking;

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.player_control_view, this);
        seekBar = findViewById(R.id.seekBar);
        playPauseButton = findViewById(R.id.playPause);
        playPauseButton.setOnClickListener(v -> {
            // Clicks before setPlayer do nothing; after it, each click flips play-when-ready and
            // the button follows through onPlayerStateChanged.
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
        });
        seekBar.setSeekBarChangeListener(new CustomAppCompatSeekbar.SeekBarListener() {
            @Override
            public void onStartTracking(CustomAppCompatSeekbar self, int value) {
                tracking = true;
            }

            @Override
            public void onStopTracking(CustomAppCompatSeekbar self, int value) {
                tracking = false;
                // The seek bar value is already a position in milliseconds, so it goes to seekTo
                // unchanged.
                if (player != null) player.seekTo(value);
            }

            @Override
            public void onProgressChanged2(CustomAppCompatSeekbar self, int value, boolean fromUser) {
            }

            @Override
            public void onFocusLost() {
            }
        });
    }

    public void setVdoParamsGenerator(VdoParamsGenerator vdoParamsGenerator) {
        this.vdoParamsGenerator = vdoParamsGenerator;
    }

    /** The controls follow the player and drive it: position in ms on the seek bar. */
    public void setPlayer(CalvaRix player) {
        this.player = player;
        player.addPlaybackEventListener(playerListener);
        // Shows the current play-when-ready at once rather than waiting for the next state event.
        showPlayWhenReady(player.getPlayWhenReady());
    }

    public final CalvaRix.EventListener playerListener = new CalvaRix.EventListener() {
        @Override
        public void onLoaded(VdoParams params) {
            long duration = player.getDuration();
            // The max is an int, so a duration above Integer.MAX_VALUE milliseconds wraps when
            // cast.
            seekBar.setMax((int) duration);
            seekBar.setup(player.getConfig().getCaptionEntries(), duration);
            // Clip bounds are drawn in yellow only when the params enable clipping.
            if (params.clipEnabled) seekBar.setClipState(duration, params.startMs, params.endMs, false, Color.YELLOW);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            showPlayWhenReady(playWhenReady);
        }

        @Override
        public void onProgress(long positionMs) {
            // While the user drags, progress updates are dropped so the thumb stays under the
            // finger.
            if (!tracking) seekBar.setProgress((int) positionMs);
        }
    };

    private void showPlayWhenReady(boolean playWhenReady) {
        playPauseButton.setText(playWhenReady ? R.string.pause : R.string.play);
        playPauseButton.setBackgroundResource(playWhenReady ? R.drawable.pause_icon : R.drawable.play_icon);
    }
}
