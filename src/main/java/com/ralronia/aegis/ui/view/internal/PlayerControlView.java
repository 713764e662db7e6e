package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralronia.aegis.R;

import params.VdoParamsGenerator;

/**
 * The player controls: a frame holding the seek bar with its markers and clip highlight.
 */
public class PlayerControlView extends FrameLayout {

    public final CustomAppCompatSeekbar seekBar;
    public VdoParamsGenerator vdoParamsGenerator;

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.player_control_view, this);
        seekBar = findViewById(R.id.seekBar);
    }

    public void setVdoParamsGenerator(VdoParamsGenerator vdoParamsGenerator) {
        this.vdoParamsGenerator = vdoParamsGenerator;
    }
}
