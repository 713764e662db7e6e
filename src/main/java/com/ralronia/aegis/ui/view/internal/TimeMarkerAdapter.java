/*
 * A RecyclerView adapter that lists caption cues as rows showing each cue's start time and text.
 * Tapping a row passes that cue to the click listener. setItems replaces the whole list and
 * refreshes it; when range filtering is on, only cues that fall fully inside the range are kept,
 * and their times are shifted to start from rangeStart. Cue times are handled in milliseconds.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;

import vdo.captions.CaptionCue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TimeMarkerAdapter extends RecyclerView.Adapter<TimeMarkerAdapter.TimeViewHolder> {

    /**
     * The range bounds use the same millisecond units as cue times and include both ends.
     */
    public final long rangeStart, rangeEnd;
    public final boolean rangeFilterEnabled;
    public List<CaptionCue> items = new ArrayList<>();

    public final LayoutInflater inflater;

    // callback for captions click
    public final ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(CaptionCue captionCue);
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView timeView, titleView;
        public final ConstraintLayout container;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.timeText);
            titleView = itemView.findViewById(R.id.titleText);
            container = itemView.findViewById(R.id.itemContainer);
        }
    }

    public TimeMarkerAdapter(Context context, boolean rangeFilterEnabled, long rangeStart, long rangeEnd, ItemClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.rangeFilterEnabled = rangeFilterEnabled;
        this.clickListener = clickListener;
    }

    public final void handleItemClick(CaptionCue captionCue, View v) {
        // clickListener must not be null, since every row tap calls it.
        clickListener.onItemClick(captionCue);
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.time_marker_item, parent, false);
        return new TimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        long totalSeconds, seconds, minutes, hours;
        CaptionCue item = items.get(position);
        // Example: a start of 3725000 ms gives 3725 s, which is 1 h 2 min 5 s and shows as
        // "01:02:05"; 65000 ms shows as "01:05".
        totalSeconds = item.getStartTime() / 1000;
        seconds = totalSeconds % 60;
        minutes = (totalSeconds / 60) % 60;
        // Hours wrap at 24, so a cue at 25 hours shows its hour as 01.
        hours = (totalSeconds / 3600) % 24;

        holder.titleView.setText(String.format("%s", item.getText()));
        if (hours > 0) {
            holder.timeView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            holder.timeView.setText(String.format("%02d:%02d", minutes, seconds));
        }
        // The lambda captures the cue bound at this position, so a recycled holder gets the new
        // cue on its next bind.
        holder.container.setOnClickListener(v -> handleItemClick(item, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<CaptionCue> newItems) {
        items.clear();
        if (!rangeFilterEnabled) {
            // Without filtering, the list is new but the cues are shared with the caller and keep
            // their original times.
            items = new ArrayList<>(newItems);
        } else {
            // Copies are shifted, so the caller's cues keep their times and passing the same cues
            // again gives the same rows. toList keeps the input order.
            items = newItems
                    .parallelStream()
                    .filter(this::isInRange)
                    .map(CaptionCue::new)
                    .peek(this::offsetByStart)
                    .collect(Collectors.toList());
        }
        // The whole list is refreshed because it was replaced rather than edited.
        notifyDataSetChanged();
    }

    public final boolean isInRange(CaptionCue captionCue) {
        // Example: for a range of 10000 to 20000, a cue from 12000 to 18000 is kept and becomes
        // 2000 to 8000, while a cue from 19000 to 21000 is dropped because its end is past the
        // range.
        return captionCue.getStartTime() >= rangeStart && captionCue.getEndTime() <= rangeEnd;
    }

    // times will be relative to beginning of clip
    public final void offsetByStart(CaptionCue captionCue) {
        // This changes the given cue in place; in setItems only fresh copies reach it.
        captionCue.setStartTime(captionCue.getStartTime() - rangeStart);
        captionCue.setEndTime(captionCue.getEndTime() - rangeStart);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
