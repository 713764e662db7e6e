/*
 * Exposes PlayerControlView's behaviour unchanged as a final public view, and the
 * parameter-generator override only delegates to the superclass.
 */
package com.ralronia.aegis.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralronia.aegis.ui.view.internal.PlayerControlView;

import params.VdoParamsGenerator;

public final class CalvaRixControlView extends PlayerControlView {

    @Override
    public void setVdoParamsGenerator(VdoParamsGenerator vdoParamsGenerator) {
        super.setVdoParamsGenerator(vdoParamsGenerator);
    }

    public CalvaRixControlView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes a default style attribute of 0.
        this(context, attrs, 0);
    }

    public CalvaRixControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
