/*
 * Inflates the expanded cast controls layout and looks up each of its views by id once, in the
 * constructor, so callers reach them through final fields instead of repeated lookups. inflate is
 * the only way to get an instance. It inflates without a parent, and getRoot hands the inflated
 * view back for the caller to attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralronia.aegis.R;

/**
 * View binding of the expanded cast controls layout (expanded_controls).
 */
public final class ExpandedControlsBinding {

    private final View root;
    public final TextView speedText, titleText, subtitleText, positionText, deviceNameText;
    public final ImageView backgroundImage, playPauseButton;
    /**
     * These are held as plain View, so only View methods such as click listeners are available
     * without a cast.
     */
    public final View volumeButton, forwardButton, rewindButton, captionsButton, searchButton, captionToggleButton;
    public final ProgressBar progressBar;
    public final SeekBar seekBar;

    /**
     * This constructor is private, so inflate is the only entry point. A view whose id is absent
     * from the layout leaves its field null, because findViewById returns null.
     */
    private ExpandedControlsBinding(View root) {
        this.root = root;
        speedText = root.findViewById(R.id.speed_text);
        titleText = root.findViewById(R.id.title_text);
        subtitleText = root.findViewById(R.id.subtitle_text);
        positionText = root.findViewById(R.id.position_text);
        deviceNameText = root.findViewById(R.id.device_name_text);
        backgroundImage = root.findViewById(R.id.background_image);
        playPauseButton = root.findViewById(R.id.play_pause_button);
        volumeButton = root.findViewById(R.id.volume_button);
        forwardButton = root.findViewById(R.id.forward_button);
        rewindButton = root.findViewById(R.id.rewind_button);
        captionsButton = root.findViewById(R.id.captions_button);
        searchButton = root.findViewById(R.id.search_button);
        captionToggleButton = root.findViewById(R.id.caption_toggle_button);
        progressBar = root.findViewById(R.id.progress_bar);
        seekBar = root.findViewById(R.id.seek_bar);
    }

    public static ExpandedControlsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the view is added nowhere. The layout params
        // of the XML root are not applied until the caller puts the view into a container.
        return new ExpandedControlsBinding(inflater.inflate(R.layout.expanded_controls, null, false));
    }

    public View getRoot() {
        return root;
    }
}
