/*
 * A seek bar that draws timeline marker ticks and, when clipping is enabled, two highlight
 * drawables at the clip start and end. It registers itself as its own change listener and passes
 * tracking, progress and focus-loss events to a single SeekBarListener. setup must run before
 * markers can be drawn, because it loads the drawables and the duration, which is stored in
 * seconds. setClipState stores clip bounds in milliseconds. Confirm keys end tracking and any
 * other key starts it, and a progress value outside the clip range turns the clip highlight off.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ralronia.aegis.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import timeline.TimelineMarker;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomAppCompatSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Starts as true, so no highlight is drawn until setClipState enables it.
     */
    public boolean clippingUiDisabled = true;
    /**
     * duration is kept in seconds because both setters divide by 1000; clipStart and clipEnd stay
     * in milliseconds, with -1 meaning unset.
     */
    public long duration, clipStart = -1, clipEnd = -1;
    public Drawable tickDrawable, highlightDrawable;

    // the initial view(UI) color of the clipping range.
    public int highlightColor = -1;

    public Paint paint;
    /**
     * Marker times are parsed as long strings and divided by the duration in seconds, so they must
     * also be in seconds to land on the track.
     */
    public List<TimelineMarker> markers;

    public interface SeekBarListener {
        void onStartTracking(CustomAppCompatSeekbar self, int value);

        void onStopTracking(CustomAppCompatSeekbar self, int value);

        void onProgressChanged2(CustomAppCompatSeekbar self, int value, boolean fromUser);

        void onFocusLost();
    }

    public SeekBarListener listener;

    public CustomAppCompatSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself routes the platform callbacks into this class; outside code sets the
        // SeekBarListener through setSeekBarChangeListener instead.
        super.setOnSeekBarChangeListener(this);
    }


    public void setup(List<TimelineMarker> markers, long duration) {
        this.markers = markers;
        // Example: 125000 ms becomes 125 s.
        this.duration = duration / 1000;
        this.tickDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.marker_tick, getContext().getTheme());
        this.highlightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.clip_highlight, getContext().getTheme());


        paint = new Paint();
        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }

    public boolean isClippingUiDisabled() {
        return clippingUiDisabled;
    }

    /* adds tick marks. */
    public void drawMarkers(Canvas canvas) {
        if (markers == null) {
            return;
        }
        int markersSize = markers.size();
        // A single marker draws nothing; at least two are needed.
        if (markersSize <= 1) {
            return;
        }
        int width = tickDrawable.getIntrinsicWidth();
        int height = tickDrawable.getIntrinsicHeight();
        // Half sizes centre the tick on the current translation point, and a negative intrinsic
        // size, meaning none, falls back to a 1 px half.
        width = width >= 0 ? width / 2 : 1;
        height = height >= 0 ? height / 2 : 1;

        tickDrawable.setBounds(-width, -height, width, height);
        float w = (float) getWidth() - getPaddingStart() - getPaddingEnd();
        // Example: a 1000 px track with no padding, a 200 s duration and a first marker at 50
        // gives dx = 250, at mid-height.
        float dx = ((float) Long.parseLong(markers.get(0).getTime()) * w / this.duration) + getPaddingStart();
        int saveCount = canvas.save();
        canvas.translate(dx, (float) getHeight() / 2);
        for (int i = 1; i < markersSize; i++) {
            tickDrawable.draw(canvas);
            // Translations add up, so each step moves by the gap to the next marker; markers at 50
            // and 80 move 150 px more, to x = 400.
            dx = ((float) (Long.parseLong(markers.get(i).getTime()) - Long.parseLong(markers.get(i - 1).getTime())) * w / this.duration);
            canvas.translate(dx, 0f);
        }
        // The loop draws before moving, so the last marker is drawn here.
        tickDrawable.draw(canvas);
        // Restoring undoes all the tick translations before the bar itself is drawn.
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onDraw(Canvas c) {
        // Ticks are drawn before super.onDraw so the track and thumb cover them, while the
        // highlight is drawn afterwards on top.
        if (markers != null && !markers.isEmpty()) {
            drawMarkers(c);
        }
        super.onDraw(c);
        if (!clippingUiDisabled) {
            drawHighlight(c);
        }
    }

    public void setClippingUiDisabled(boolean clippingUiDisabled) {
        this.clippingUiDisabled = clippingUiDisabled;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            if (listener != null) {
                listener.onFocusLost();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter, Space and D-pad centre report the end of tracking; any other key reports
                // a start. The superclass then handles the key, for example moving progress with
                // the arrow keys.
                onStopTrackingTouch(this);
                break;
            default:
                onStartTrackingTouch(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged2(this, progress, fromUser);
        }
        // Progress is compared directly with the millisecond clip bounds, and 0 is exempt. While
        // the bounds are unset at -1, any positive progress is above clipEnd and turns the
        // highlight off.
        if (progress > 0 && (progress < clipStart || progress > clipEnd)) {
            this.clippingUiDisabled = true;
            invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTracking(this, getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTracking(this, getProgress());
        }
    }

    /* in millis */
    public void setClipState(long duration, long clipStart, long clipEnd, boolean clippingDisabled, int highlightColor) {
        // Only fields are stored here; nothing is invalidated, so the change shows on the next
        // redraw.
        this.duration = duration / 1000;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        this.clippingUiDisabled = clippingDisabled;
        this.highlightColor = highlightColor;
    }

    public void drawHighlight(Canvas canvas) {
        // changing highlight color.
        highlightDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);

        // times in seconds
        long highlightStart = clipStart / 1000, highlightEnd = clipEnd / 1000;
        // whether highlight should be shown
        if (highlightStart <= duration && highlightStart != -1) {
            // The end is clamped when the start lies inside the media: a 100 s duration with a
            // clip of 90000 to 120000 ms draws from 90 to 100.
            if (highlightStart < duration && highlightEnd > duration) {
                highlightEnd = (int) duration;
            }

            List<Long> markersList = new ArrayList<>();
            markersList.add(highlightStart);
            markersList.add(highlightEnd);
            int size = highlightDrawable.getIntrinsicWidth();
            int height = highlightDrawable.getIntrinsicHeight();
            // Highlights use the full intrinsic size for the bounds, unlike the half size used for
            // ticks.
            size = size >= 0 ? size : 1;
            height = height >= 0 ? height : 1;

            highlightDrawable.setBounds(-size, -height, size, height);

            float w = (float) getWidth() - getPaddingStart() - getPaddingEnd();
            float dx = (markersList.get(0) * w / this.duration) + getPaddingStart();
            int saveCount = canvas.save();
            canvas.translate(dx, 0);
            // The bounds are symmetric about the origin, so centerX is 0 and this step only moves
            // down to the bottom edge.
            canvas.translate(highlightDrawable.getBounds().centerX(), getHeight());
            highlightDrawable.draw(canvas);

            for (int i = 1; i < 2; i++) {
                // The loop runs once and moves by end minus start: with a 1000 px track and 100 s,
                // a clip from 20 to 50 shifts 300 px for the second drawable.
                dx = (((markersList.get(i) - markersList.get(i - 1)) * w / this.duration));
                canvas.translate(dx, highlightDrawable.getBounds().centerY());
                highlightDrawable.draw(canvas);
            }

            canvas.save();
            // Restoring to the first save count drops the extra save as well as all the
            // translations.
            canvas.restoreToCount(saveCount);
        }
    }

    public void setSeekBarChangeListener(SeekBarListener listener) {
        // Only one listener is held, and setting another replaces it.
        this.listener = listener;
    }
}
