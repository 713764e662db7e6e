/*
 * Cast expanded-controls screen that reads a JSON "meta" string from the current item's custom
 * data, parses it into a config, and uses that config's flags to show, hide or bind each control.
 * onCreate must run first, because it fills binding, mediaConfig, queueItems and the speed lists
 * that the click handlers and dialogs read later. The captions and speed dialogs both report back
 * through selectionListener, which acts on the remote media client. The search dialog feeds
 * caption hits through CaptionListener into a TimeMarkerAdapter, whose taps come back to
 * seekToSelected. onResume stores the session manager used by the volume dialog and updates the
 * device-name line.
 */
package com.ralronia.aegis.cast.internal;

import vdo.settings.PlayerSettings;

import kotlin.collections.CollectionsKt;

import H3.o_2;

import I3.e_2;
import I3.t_2;

import vdo.media.CaptionEntry;
import vdo.media.ConfigProvider;
import timeline.TimelineMarker;

import androidx.core.content.res.ResourcesCompat;

import J3.i_2;

import selection.SelectionCallback;

import vdo.captions.CaptionCue;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ralronia.aegis.R;


import com.ralronia.aegis.ui.view.internal.SelectionDialog;
import com.ralronia.aegis.ui.view.internal.TimeMarkerAdapter;

import volume.VolumeObserver;

import search.CaptionSearcher;

import databinding.ExpandedControlsBinding;

import vdo.meta.ManifestParser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class CustomExpandedControlsActivity extends ExpandedControllerActivity {

    /**
     * Set from the cast context callback in onResume, so it is null until that callback runs; the
     * volume dialog passes it on as it is.
     */
    public t_2 castSessionManager;
    /**
     * Index into speeds and speedLabels. onCreate replaces the initial 1 with an index derived
     * from 1.0, or with null when no speed list was configured.
     */
    public Integer selectedSpeedIndex = 1;
    /**
     * Parallel lists filled together by buildSpeedLists: speeds holds Float values and speedLabels
     * holds their display strings at the same index.
     */
    public List speedLabels, speeds;
    public ExpandedControlsBinding binding;
    public ConfigProvider mediaConfig;
    /**
     * Created in onCreate and filled by ManifestParser.collectTracks, so it is not null after
     * onCreate; its first element is the one the caption search reads.
     */
    public ArrayList queueItems;
    public ManifestParser mediaMetadata;

    /**
     * Shared by the captions dialog and the speed dialog, and the msg code tells which kind of
     * selection arrived. Nothing happens while the remote media client is null. Exceptions are
     * swallowed, so a selection that fails to parse or apply changes nothing further.
     */
    public SelectionCallback selectionListener = new SelectionCallback() {
        @Override
        public void onSelection(Object selection, int position, Integer msg) {
            // Both branches below need the client, so a selection made after the client is gone is
            // ignored.
            if (getUIMediaController().getRemoteMediaClient() != null) {
                // Message 2 with a TimelineMarker: the marker's time string is parsed as an
                // integer and multiplied by 1000, so "90" becomes 90000L before it goes into the
                // options builder. A non-numeric time throws, and the exception is swallowed.
                if (msg != null && 2 == msg && selection instanceof TimelineMarker) {
                    try {
                        o_2 seekOptions = new o_2.a()
                                .d(Integer.parseInt(((TimelineMarker) selection).getTime()) * 1000L)
                                .a();
                        getUIMediaController().getRemoteMediaClient().I(seekOptions);
                    } catch (Exception e) {
                    }
                }
                // Message 1 with a Float: selectedSpeedIndex is recomputed from speeds and the
                // chosen value, and the label at that index goes into speedText. The client's K
                // call then gets the speed at the position the dialog reported.
                if (msg != null && 1 == msg && selection instanceof Float) {
                    try {
                        selectedSpeedIndex = (speeds != null ? PlayerSettings.nearestIndex(CollectionsKt.toFloatArray(speeds), ((Number) selection).floatValue()) : null);
                        binding.speedText.setText((speedLabels != null ? (String) speedLabels.get(selectedSpeedIndex) : null) + "");
                        if (speeds != null) {
                            getUIMediaController().getRemoteMediaClient().K(((Number) speeds.get(position)).floatValue());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding must exist before any getUIMediaController() call below binds its views.
        binding = ExpandedControlsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Each link in the chain may be missing. A null client, item or custom data leaves
        // customData null, and ManifestParser is then given null.
        final i_2 mediaClient = getUIMediaController().getRemoteMediaClient();
        final MediaInfo mediaInfo = mediaClient != null ? mediaClient.j() : null;
        final JSONObject customData = mediaInfo != null ? mediaInfo.q() : null;
        try {
            // A missing "meta" key or a parse failure is caught and calls finish(). The code after
            // the try still runs, with mediaMetadata null in that case.
            mediaMetadata = new ManifestParser(customData != null ? customData.getString("meta") : null);
        } catch (Exception e) {
            finish();
        }
        // The config and the queue both depend on mediaMetadata. When it is null, the config is
        // null and the queue stays empty, which later hides the search and caption-toggle buttons.
        mediaConfig = mediaMetadata != null ? mediaMetadata.parse(null, null) : null;
        queueItems = new ArrayList();

        if (mediaMetadata != null) {
            mediaMetadata.collectTracks(queueItems);
        }

        // Title and subtitle views follow the current item's metadata under the Cast TITLE and
        // SUBTITLE keys.
        getUIMediaController().bindTextViewToMetadataOfCurrentItem(binding.titleText, "com.google.android.gms.cast.metadata.TITLE");
        getUIMediaController().bindTextViewToMetadataOfCurrentItem(binding.subtitleText, "com.google.android.gms.cast.metadata.SUBTITLE");

        // The window size becomes the ImageHints width and height for the background artwork, with
        // background_placeholder as the fallback drawable.
        final Point size = getScreenSize(getSystemService(WindowManager.class));
        getUIMediaController().bindImageViewToImageOfCurrentItem(binding.backgroundImage, new ImageHints(4, size.x, size.y), R.drawable.background_placeholder);

        binding.volumeButton.setOnClickListener((View view) -> onVolumeClick(this, view));

        // Each control below follows the same rule: it is hidden only when the config carries an
        // explicit false for its flag. A null config, settings holder, extra metadata or flag
        // keeps the control and binds it to the media controller.
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isOverlayEnabled())) {
            binding.progressBar.setVisibility(View.INVISIBLE);
        } else {
            getUIMediaController().bindProgressBar(binding.progressBar, 1000L);
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isSeekEnabled())) {
            binding.seekBar.setVisibility(View.INVISIBLE);
            binding.positionText.setVisibility(View.INVISIBLE);
        } else {
            getUIMediaController().bindTextViewToStreamPosition(binding.positionText, true);
            getUIMediaController().bindSeekBar(binding.seekBar);
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null && mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isSpeedEnabled())) {
            // When enabled, the forward and rewind buttons are bound only if a tint colour is
            // configured; without one the button stays visible but unbound.
            binding.forwardButton.setVisibility(View.INVISIBLE);
        } else {
            if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                    mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                    mediaConfig.getSettingsHolder().getExtraMetadata().getTintColor() != null) {
                int color = mediaConfig.getSettingsHolder().getExtraMetadata().getTintColor().intValue();
                getUIMediaController().bindViewToForward(binding.forwardButton, color);
            }
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isRewindEnabled())) {
            binding.rewindButton.setVisibility(View.INVISIBLE);
        } else {
            if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                    mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                    mediaConfig.getSettingsHolder().getExtraMetadata().getTintColor() != null) {
                int color = mediaConfig.getSettingsHolder().getExtraMetadata().getTintColor().intValue();
                getUIMediaController().bindViewToRewind(binding.rewindButton, color);
            }
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isPlayEnabled())) {
            binding.playPauseButton.setVisibility(View.INVISIBLE);
        } else {
            final Drawable play = ResourcesCompat.getDrawable(getResources(), R.drawable.play_icon, null);
            final Drawable pause = ResourcesCompat.getDrawable(getResources(), R.drawable.pause_icon, null);
            final Drawable loading = ResourcesCompat.getDrawable(getResources(), R.drawable.pause_icon, null);
            getUIMediaController().bindImageViewToPlayPauseToggle(binding.playPauseButton, play, pause, loading, null, false);
        }

        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isSubtitleEnabled())) {
            // The captions button is also hidden when the caption list exists but is empty. A null
            // list still gets the click listener, and onCaptionsClick then opens nothing.
            binding.captionsButton.setVisibility(View.GONE);
        } else {
            if (mediaConfig != null && mediaConfig.getCaptionEntries() != null && mediaConfig.getCaptionEntries().size() == 0) {
                binding.captionsButton.setVisibility(View.GONE);
            } else {
                binding.captionsButton.setOnClickListener((View view) -> onCaptionsClick(this, view));
            }
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isSearchEnabled())) {
            binding.searchButton.setVisibility(View.GONE);
        } else {
            // queueItems is not null here, so an empty queue hides the button. That also keeps the
            // search dialog from reading the first element of an empty list.
            if (queueItems != null && queueItems.size() == 0) {
                binding.searchButton.setVisibility(View.GONE);
            } else {
                binding.searchButton.setOnClickListener((View view) -> onSearchClick(this, view));
            }
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isSearchEnabled())) {
            // The closed-caption toggle uses the same search flag and the same queue check as the
            // search button.
            binding.captionToggleButton.setVisibility(View.GONE);
        } else {
            if (queueItems != null && queueItems.size() == 0) {
                binding.captionToggleButton.setVisibility(View.GONE);
            } else {
                getUIMediaController().bindViewToClosedCaption(binding.captionToggleButton);
            }
        }
        if (mediaConfig != null && mediaConfig.getSettingsHolder() != null &&
                mediaConfig.getSettingsHolder().getExtraMetadata() != null &&
                Boolean.FALSE.equals(mediaConfig.getSettingsHolder().getExtraMetadata().isTitleEnabled())) {
            // speedText also acts as the button that opens the speed dialog.
            binding.speedText.setVisibility(View.GONE);
        } else {
            binding.speedText.setOnClickListener((View view) -> onSpeedClick(this, view));
        }
        // buildSpeedLists already assigns speeds and speedLabels, and the list it returns is the
        // same speeds object. A null or empty input leaves both lists null on this first call.
        speeds = buildSpeedLists(mediaConfig != null && mediaConfig.getSettingsHolder() != null
                && mediaConfig.getSettingsHolder().getExtraMetadata() != null
                ? mediaConfig.getSettingsHolder().getExtraMetadata().getCaptionList() : null);
        // The starting index is derived from 1.0, the same value passed to the client's K call
        // just below; without a speed list the index is null.
        selectedSpeedIndex = speeds != null ? PlayerSettings.nearestIndex(CollectionsKt.toFloatArray(speeds), 1.0f) : null;
        if (getUIMediaController().getRemoteMediaClient() != null) {
            getUIMediaController().getRemoteMediaClient().K(1.0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Passes the menu and the media_route_menu_item id to I3.a.a; returning true keeps the
        // menu displayed.
        I3.a.a(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // runDirect is passed as the Runnable-consuming argument and runs each task on the calling
        // thread. The result is cast to I3.b_2, and its d() is stored as castSessionManager and
        // also queried for the session given to updateDeviceName.
        I3.b_2.g(this, CustomExpandedControlsActivity::runDirect).g(result -> {
            I3.b_2 castContext = (I3.b_2) result;
            CustomExpandedControlsActivity.setCastSessionManager(CustomExpandedControlsActivity.this, castContext.d());
            CustomExpandedControlsActivity.updateSessionDevice(CustomExpandedControlsActivity.this, castContext.d() != null ? castContext.d().c() : null);
        });
    }

    /**
     * Returns the full window bounds on API 30 and up, and the default display's metric width and
     * height on older versions. Neither branch subtracts system bars or cutouts from the result.
     */
    public final Point getScreenSize(WindowManager windowManager) {
        Point size;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics wM = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = wM.getWindowInsets();
            View view = this.getWindow().getDecorView().getRootView();
            WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
            Insets systemBarInset = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            DisplayCutoutCompat displayCutout = windowInsetsCompat.getDisplayCutout();
            if (displayCutout != null) {
                // The combined insets are not used for the returned size.
                Insets.max(systemBarInset, Insets.of(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom()));
            }

            int width = wM.getBounds().width();
            int height = wM.getBounds().height();
            size = new Point(width, height);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            Point realSize = new Point();
            realSize.x = displayMetrics.widthPixels;
            realSize.y = displayMetrics.heightPixels;
            size = realSize;
        }

        return size;
    }

    /**
     * Converts each entry into a Float in speeds and a label in speedLabels; the casts require
     * each entry to be a boxed Double. For example, 1.5 gives temp 15 and remainder 5, so the
     * float form prints "1.5x", while 2.0 gives temp 20 and remainder 0, so the int form prints
     * "2x".
     */
    public final List buildSpeedLists(ArrayList speedList) {
        // Null or empty input returns the current speeds, and neither list is replaced.
        if (speedList != null && !speedList.isEmpty()) {
            speeds = (new ArrayList());
            speedLabels = (new ArrayList());

            for (Object speed : speedList) {

                if (speeds != null) {
                    speeds.add((float) ((double) speed));
                }

                // Whole-number speeds are labelled without a decimal part.
                int temp = (int) ((double) speed * 10);
                if (temp % 10 != 0) {
                    if (speedLabels != null) {
                        String format = "%sx";
                        Object[] args = new Object[]{(float) ((double) speed)};
                        String label = String.format(format, Arrays.copyOf(args, args.length));
                        speedLabels.add(label);
                    }
                } else {
                    if (speedLabels != null) {
                        String format = "%sx";
                        Object[] args = new Object[]{(int) ((double) speed)};
                        String label = String.format(format, Arrays.copyOf(args, args.length));
                        speedLabels.add(label);
                    }
                }
            }
            return speeds;
        }
        return speeds;
    }

    // Executor that runs each task at once, on the calling thread.
    public static final void runDirect(Runnable runnable) { runnable.run(); }

    /**
     * Static forwarders that take the activity explicitly; the onResume callback uses them to
     * store the manager and refresh the device line.
     */
    public static final void setCastSessionManager(CustomExpandedControlsActivity activity, t_2 sessionManager) {
        activity.castSessionManager = sessionManager;
    }

    public final ExpandedControlsBinding getBinding() {
        return binding;
    }

    public static final void updateSessionDevice(CustomExpandedControlsActivity activity, e_2 session) {
        activity.updateDeviceName(session);
    }

    /**
     * The device line is filled only when the session has a non-empty r().n() string. It then
     * becomes the localized CONNECT_WITH text followed by that string, and the controller's d() is
     * called; otherwise the line is blanked.
     */
    public final void updateDeviceName(e_2 session) {
        if (session != null && session.r() != null && !TextUtils.isEmpty(session.r().n())) {
            String result = PlayerSettings.Localizer.getString(this, "CONNECT_WITH", R.string.connect_with) + (session.r() != null ? session.r().n() : null);

            getBinding().deviceNameText.setText(result);
            getUIMediaController().d();
        } else {
            getBinding().deviceNameText.setText("");
        }
    }

    public final void setBinding(ExpandedControlsBinding expandedControlsBinding) {
        binding = expandedControlsBinding;
    }

    /**
     * Static accessors that return the activity's live fields directly, so a caller sees and
     * shares the same list objects.
     */
    public static final Integer getSelectedSpeedIndex(CustomExpandedControlsActivity activity) {
        return activity.selectedSpeedIndex;
    }

    public static final void setSelectedSpeedIndex(CustomExpandedControlsActivity activity, Integer index) {
        activity.selectedSpeedIndex = index;
    }

    public static final List getSpeedLabels(CustomExpandedControlsActivity activity) {
        return activity.speedLabels;
    }

    public static final List getSpeeds(CustomExpandedControlsActivity activity) {
        return activity.speeds;
    }

    public final ArrayList getQueueItems() {
        return this.queueItems;
    }

    /**
     * Seeks to the cue's start in milliseconds, then closes the search dialog. A null cue leaves
     * the dialog open; with the session gone there is nothing to seek.
     */
    public static final void seekToSelected(CustomExpandedControlsActivity activity, AlertDialog dialog, CaptionCue it) {
        if (it != null) {
            o_2 seekOptions = (new o_2.a()).d(it.getStartTime()).a();
            if (activity.getUIMediaController().getRemoteMediaClient() != null) activity.getUIMediaController().getRemoteMediaClient().I(seekOptions);
            dialog.dismiss();
        }
    }

    /**
     * Called from the search dialog's show listener. It sets the same layout-direction value on
     * the dialog's decor view and on the search view.
     */
    public static final void applyLayoutDirection(AlertDialog builder, SearchView searchView, DialogInterface dialog) {
        Window window = builder.getWindow();
        View v = window.getDecorView();
        v.setLayoutDirection(android.R.attr.layoutDirection);
        searchView.setLayoutDirection(android.R.attr.layoutDirection);
    }

    public static final void onVolumeClick(CustomExpandedControlsActivity activity, View view) {
        activity.showVolumeDialog();
    }

    /**
     * Copies the caption entries into a new list and opens a SelectionDialog with code 2, matching
     * the msg 2 branch in selectionListener. With no config or no caption list, nothing is shown.
     */
    public static final void onCaptionsClick(CustomExpandedControlsActivity activity, View view) {
        SelectionDialog dialog = null;
        ArrayList ar = activity.mediaConfig != null ? activity.mediaConfig.getCaptionEntries() : null;
        if (ar != null) {
            ar = new ArrayList(ar);
            dialog = SelectionDialog.Companion.newInstance(2, "", ar);
        }
        if (dialog != null) {
            dialog.setSelectionListener(activity.selectionListener);
        }
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), SelectionDialog.class.getName());
        }
    }

    /**
     * Opens a SelectionDialog with code 1, matching the speed branch of selectionListener. The
     * dialog gets a copy of speeds and the current index as a string; nothing opens when speeds is
     * null.
     */
    public static final void onSpeedClick(CustomExpandedControlsActivity activity, View view) {
        List list = activity.speeds;
        SelectionDialog dialog = null;
        List ar = list != null ? CollectionsKt.toList(list) : null;
        if (ar != null) {
            ArrayList items = new ArrayList(ar);
            dialog = SelectionDialog.Companion.newInstance(1, String.valueOf(activity.selectedSpeedIndex), items);
        }
        if (dialog != null) {
            dialog.setSelectionListener(activity.selectionListener);
        }
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), SelectionDialog.class.getName());
        }
    }

    public static final void onSearchClick(CustomExpandedControlsActivity activity, View view) {
        activity.showCaptionSearchDialog();
    }

    /**
     * Builds the caption search dialog. Each non-empty query change starts a new CaptionSearcher
     * over the first queue item, with a new CaptionListener writing into this dialog's status text
     * and adapter. A tapped result goes to seekToSelected along with this dialog.
     */
    public final void showCaptionSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        int captionSearchLayout = R.layout.caption_search_dialog;
        View view = inflater.inflate(captionSearchLayout, null, false);
        View searchItem = view.findViewById(R.id.search_view);
        SearchView searchView = (SearchView) searchItem;
        String hintText = PlayerSettings.Localizer.getString(this, "TYPE_HERE", R.string.type_here);
        searchView.setQueryHint(hintText);
        View listItem = view.findViewById(R.id.results_list);
        RecyclerView particleView = (RecyclerView) listItem;
        View statusItem = view.findViewById(R.id.status_text);
        AppCompatTextView emptyText = (AppCompatTextView) statusItem;
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(5);
        }

        // The lambda captures dialog, which is created above before show(), so tapping a result
        // can dismiss that same dialog.
        TimeMarkerAdapter adapter = new TimeMarkerAdapter(this, false, 0L, 0L,
                cue -> CustomExpandedControlsActivity.seekToSelected(this, dialog, cue));
        particleView.setAdapter(adapter);
        particleView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView, since results already
                // follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each non-empty change starts a separate search with its own listener. Clearing
                // the text empties the adapter and hides the status line.
                if (newText.length() > 0) {
                    (new CaptionSearcher()).search(getQueueItems() != null ? (CaptionEntry) getQueueItems().get(0) : null, newText, new CaptionListener(emptyText, adapter, CustomExpandedControlsActivity.this));
                } else {
                    adapter.clearItems();
                    emptyText.setVisibility(8);
                }

                return true;
            }
        });
        dialog.setOnShowListener((e) -> {
            CustomExpandedControlsActivity.applyLayoutDirection(dialog, searchView, e);
        });
        dialog.show();
    }

    /**
     * Inflates the volume seek bar and hands it, with castSessionManager, to a VolumeObserver
     * registered on this activity's lifecycle. castSessionManager is null if the onResume callback
     * has not run yet.
     */
    private final void showVolumeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        int volumeSeekDialog = R.layout.volume_dialog;
        View view = inflater.inflate(volumeSeekDialog, null);
        SeekBar seekBar = view.findViewById(R.id.volume_seek_bar);
        builder.setView(view);

        t_2 sessionManager = this.castSessionManager;

        VolumeObserver volumeObserver = new VolumeObserver(this, sessionManager, seekBar);

        getLifecycle().addObserver(volumeObserver);
        // The dialog created here is not kept; builder.show() makes and shows its own.
        builder.create();
        builder.setCancelable(true);
        builder.show();
    }
}
