/*
 * Robolectric tests of single player widgets with no player host: the seek bar inside
 * CalvaRixControlView, TimeMarkerAdapter, VdoTexturePlayerView and AspectRatioFrameLayout. Drawing
 * is checked with a Canvas subclass that records the bitmaps passed to its four drawBitmap
 * overrides. The ExoPlayer given to the texture view is a dynamic proxy that records
 * setVideoSurface arguments and returns null for every call.
 */
package com.ralronia.aegis.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import com.ralronia.aegis.ui.view.internal.CustomAppCompatSeekbar;
import com.ralronia.aegis.ui.view.internal.TimeMarkerAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import playback.telemetry.AspectRatioFrameLayout;
import timeline.TimelineMarker;
import vdo.captions.CaptionCue;

@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Counts the bitmaps drawn, by bitmap. */
    private static final class CountingCanvas extends Canvas {
        /**
         * Only the four overridden drawBitmap forms append here; nothing else is recorded, and no
         * pixels are drawn.
         */
        final List<Bitmap> drawn = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            drawn.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            drawn.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn.add(bitmap);
        }

        /**
         * Matches by identity with ==, so it counts how often this drawable's own bitmap was
         * drawn. A drawable that is not a BitmapDrawable fails the cast.
         */
        int count(android.graphics.drawable.Drawable drawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int n = 0;
            for (Bitmap b : drawn) if (b == bitmap) n++;
            return n;
        }
    }

    private CustomAppCompatSeekbar seekBar() {
        CalvaRixControlView controls = new CalvaRixControlView(activity, Robolectric.buildAttributeSet().build());
        CustomAppCompatSeekbar seekBar = controls.findViewById(R.id.seekBar);
        // The 400 by 40 layout gives onDraw a width on which to place ticks and the highlight.
        seekBar.layout(0, 0, 400, 40);
        return seekBar;
    }

    @Test
    public void seekBarDrawsMarkerTicksAndTheClipHighlight() {
        CustomAppCompatSeekbar seekBar = seekBar();
        List<TimelineMarker> markers = List.of(new TimelineMarker("10", "a"), new TimelineMarker("30", "b"), new TimelineMarker("60", "c"));
        seekBar.setup(markers, 120_000);
        seekBar.setClipState(120_000, 20_000, 60_000, false, 0xffffc107);
        CountingCanvas canvas = new CountingCanvas();
        seekBar.onDraw(canvas);
        // Markers at 10, 30 and 60 s against 120_000 ms give three ticks, and the clip from 20_000
        // to 60_000 draws the highlight bitmap twice.
        assertEquals(3, canvas.count(seekBar.tickDrawable));
        assertEquals(2, canvas.count(seekBar.highlightDrawable));

        // A single marker draws no tick.
        seekBar.setup(markers.subList(0, 1), 120_000);
        canvas = new CountingCanvas();
        seekBar.onDraw(canvas);
        assertEquals(0, canvas.count(seekBar.tickDrawable));
    }

    @Test
    public void progressOutsideTheClipTurnsTheHighlightOffAndIsReported() {
        CustomAppCompatSeekbar seekBar = seekBar();
        seekBar.setup(new ArrayList<>(), 120_000);
        seekBar.setMax(120_000);
        seekBar.setClipState(120_000, 20_000, 60_000, false, 0xffffc107);
        List<Integer> reported = new ArrayList<>();
        seekBar.setSeekBarChangeListener(new CustomAppCompatSeekbar.SeekBarListener() {
            public void onStartTracking(CustomAppCompatSeekbar self, int value) {
            }

            public void onStopTracking(CustomAppCompatSeekbar self, int value) {
            }

            public void onProgressChanged2(CustomAppCompatSeekbar self, int value, boolean fromUser) {
                reported.add(value);
            }

            public void onFocusLost() {
            }
        });
        seekBar.setProgress(30_000);
        assertFalse(seekBar.isClippingUiDisabled());
        // 30_000 lies inside the 20_000 to 60_000 clip and keeps the clip UI on, while 70_000 lies
        // past its end and turns it off. Both values still reach onProgressChanged2.
        seekBar.setProgress(70_000);
        assertTrue(seekBar.isClippingUiDisabled());
        assertEquals(List.of(30_000, 70_000), reported);
        CountingCanvas canvas = new CountingCanvas();
        seekBar.onDraw(canvas);
        // Once the clip UI is off, onDraw draws no highlight.
        assertEquals(0, canvas.count(seekBar.highlightDrawable));
    }

    @Test
    public void adapterListsCuesAndFiltersThemToARange() {
        List<CaptionCue> picked = new ArrayList<>();
        TimeMarkerAdapter all = new TimeMarkerAdapter(activity, false, 0, 0, picked::add);
        RecyclerView list = new RecyclerView(activity);
        list.setAdapter(all);
        List<CaptionCue> cues = List.of(new CaptionCue(5_000, 8_000, "Hello"), new CaptionCue(3_725_000, 3_726_000, "Later"));
        all.setItems(cues);
        assertEquals(2, list.getChildCount());
        // 3_725_000 ms is 1 h, 2 min and 5 s, shown as "01:02:05". Rows keep the order of the list
        // passed in.
        assertEquals("01:02:05", ((TextView) list.getChildAt(1).findViewById(R.id.timeText)).getText().toString());
        assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        // A click on the row's itemContainer hands the row's cue to the callback.
        list.getChildAt(0).findViewById(R.id.itemContainer).performClick();
        assertEquals("Hello", picked.get(0).getText());

        // Only cues wholly inside 4 s to 10 s, with times from the range's start.
        TimeMarkerAdapter clip = new TimeMarkerAdapter(activity, true, 4_000, 10_000, picked::add);
        // "In" runs from 5 to 8 s and lies inside 4 to 10 s. "Across" ends at 11 s, after 10 s, so
        // it is dropped.
        List<CaptionCue> clipCues = List.of(new CaptionCue(5_000, 8_000, "In"), new CaptionCue(9_000, 11_000, "Across"));
        clip.setItems(clipCues);
        // The same cues again give the same rows, and the caller's cues keep their times.
        clip.setItems(clipCues);
        assertEquals(1, clip.getItemCount());
        // 5_000 minus the range start 4_000 gives 1_000.
        assertEquals(1_000, clip.items.get(0).getStartTime());
        assertEquals(5_000, clipCues.get(0).getStartTime());
    }

    @Test
    public void textureViewHandsItsSurfaceToThePlayer() {
        List<Surface> surfaces = new ArrayList<>();
        ExoPlayer player = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setVideoSurface")) surfaces.add((Surface) args[0]);
                    return null;
                });
        VdoTexturePlayerView view = new VdoTexturePlayerView(activity, Robolectric.buildAttributeSet().build());
        view.player = player;
        SurfaceTexture texture = new SurfaceTexture(0);
        // The texture name and the 16 by 9 size are only inputs to the listener calls.
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 16, 9);
        assertNotNull(surfaces.get(0));
        view.textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // Destroying the texture passes null to setVideoSurface and clears the view's surface.
        assertNull(surfaces.get(1));
        assertNull(view.surface);
    }

    @Test
    public void aspectRatioLayoutMeasuresInEachResizeMode() {
        AspectRatioFrameLayout layout = new AspectRatioFrameLayout(activity);
        layout.setAspectRatio(2f);
        // With ratio 2 and an exact 400 by 400 spec, fitting the width gives a height of 400 / 2 =
        // 200, and fitting the height gives a width of 400 * 2 = 800. Modes 0 and 1 expect
        // 400x200, modes 2 and 4 expect 800x400, and mode 3 keeps 400x400.
        int[][] expected = {{400, 200}, {400, 200}, {800, 400}, {400, 400}, {800, 400}};
        for (int mode = 0; mode <= 4; mode++) {
            layout.setResizeMode(mode);
            int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
            layout.measure(spec, spec);
            assertEquals("mode " + mode, expected[mode][0], layout.getMeasuredWidth());
            assertEquals("mode " + mode, expected[mode][1], layout.getMeasuredHeight());
        }
    }
}
