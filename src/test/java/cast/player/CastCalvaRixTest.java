/*
 * Robolectric tests that drive a CastCalvaRix player against a Cast session and a StandInServer
 * built over the "sample" directory. The server's address reaches the code under test through the
 * calvarix.api system property. setUp starts the server and sets the property to its URL. It then
 * builds the player from the shared I3.b_2 instance, attaches one listener, and starts a session
 * on a device named "Living room". The listener records callbacks as strings and errors as
 * PlaybackEvents. Each test loads media through the player, then checks the session, the Cast
 * connect view, the expanded-controls activity, or the options provider named in the manifest
 * metadata.
 */
package cast.player;

import static testing.Device.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.ralronia.aegis.player.CalvaRix;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.R;
import com.ralronia.aegis.cast.internal.CaptionListener;
import com.ralronia.aegis.cast.internal.CastConnectView;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;
import com.ralronia.aegis.ui.view.internal.TimeMarkerAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import vdo.media.PlaybackEvent;
import vdo.params.VdoParams;
import vdo.support.VdoUtils;

@RunWith(RobolectricTestRunner.class)
public class CastCalvaRixTest {

    /**
     * The application context is shared by the I3.b_2 lookups and the package-manager metadata
     * lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Ordered log of listener callbacks such as "loaded:sample1" or "state:false:3". Tests poll it
     * with await and count entries, so these exact strings are part of the assertions. It is never
     * cleared in this class, so a repeated event must be counted rather than just found.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Receives only onError events, in arrival order, so errors.get(1) is always the second
     * failure.
     */
    private final List<PlaybackEvent> errors = new ArrayList<>();
    private StandInServer server;
    private CastCalvaRix player;
    /**
     * Kept from setUp so tests can read the receiver side after calling the player.
     */
    private I3.e_2 session;

    /**
     * Every callback appends exactly one entry. onProgress records a bare "progress" without the
     * position, so tests can only check that progress fired at all.
     */
    private final CalvaRix.EventListener listener = new CalvaRix.EventListener() {
        @Override
        public void onLoaded(VdoParams params) {
            events.add("loaded:" + params.videoId);
        }

        @Override
        public void onError(VdoParams params, PlaybackEvent event) {
            errors.add(event);
        }

        @Override
        public void onMediaEnded(VdoParams params) {
            events.add("ended");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            events.add("state:" + playWhenReady + ":" + state);
        }

        @Override
        public void onProgress(long positionMs) {
            events.add("progress");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("sample"));
        // The property is set before the player is constructed and cleared in tearDown, so each
        // test points at its own server instance.
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        I3.b_2 castContext = I3.b_2.getSharedInstance(context);
        player = new CastCalvaRix(castContext);
        player.addPlaybackEventListener(listener);
        // The session starts only after the listener is registered, so no state callback from the
        // session's start can be missed.
        session = castContext.d().startSession(new CastDevice("Living room"));
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse: the player is released while the server still runs, and the
        // property is cleared last.
        player.release();
        server.stop();
        System.clearProperty("calvarix.api");
    }


    /**
     * Two calls with the same id give equal playbackInfo values, since both are encoded from the
     * id by VdoUtils. The custom-data check below relies on this.
     */
    private static VdoParams params(String videoId) throws Exception {
        VdoParams params = new VdoParams();
        params.videoId = videoId;
        params.playbackInfo = VdoUtils.encodeVideoId(videoId);
        params.otp = "otp-1";
        params.preferredCaptionLanguage = "en";
        return params;
    }

    @Test
    public void loadPutsTheMediaOnTheReceiverAndItsStatusComesBack() throws Exception {
        // A player released while its metadata is on the way puts nothing on the receiver.
        CastCalvaRix released = new CastCalvaRix(I3.b_2.getSharedInstance(context));
        released.load(params("sample1"));
        released.release();
        // Twenty rounds of a 50 ms sleep plus a main-looper idle give about one second for any
        // background metadata fetch to finish and post its result before the receiver is checked
        // for nothing loaded.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, session.s().j());

        player.load(params("sample1"));
        await(() -> events.contains("loaded:sample1"));
        MediaInfo media = session.s().j();
        assertEquals(server.baseUrl() + "/manifest.mpd", media.contentId);
        assertEquals("application/dash+xml", media.contentType);
        assertEquals("English", media.tracks.get(0).name);
        assertEquals(server.baseUrl() + "/captions_en.vtt", media.tracks.get(0).contentId);
        // After a load with preferred caption language "en", exactly one active track id, 1, is
        // expected.
        assertArrayEquals(new long[]{1}, session.s().k().activeTrackIds);
        // The custom data carries playbackInfo, a meta object stored as a JSON string (hence the
        // second parse), and a licence URL whose query starts with the params' otp.
        JSONObject custom = media.q();
        assertEquals(params("sample1").playbackInfo, custom.getString("playbackInfo"));
        assertEquals("Sample video", new JSONObject(custom.getString("meta")).getString("title"));
        assertTrue(custom.getString("licenseUrl").startsWith(server.baseUrl() + "/license/wv?otp=otp-1"));
        // 600_000 ms is the ten-minute duration of sample1.
        assertEquals(600_000, player.getDuration());

        player.setPlayWhenReady(false);
        // Pausing has to come back through the listener as "state:false:3" before the session
        // status is read, so the assertion on the next line does not race the update.
        await(() -> events.contains("state:false:3"));
        assertEquals(3, session.s().m());
        player.setPlayWhenReady(true);
        // Seeking to 597_000 leaves 3 s of the 600_000 ms media. Idling the main looper for 5 s
        // runs the progress ticks and passes the end, after which the ended event arrives and the
        // player state reads 4.
        player.seekTo(597_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.contains("progress"));
        await(() -> events.contains("ended"));
        assertEquals(4, player.getPlaybackState());

        player.load(params("sample1"));
        // A second load of the same id must produce a second "loaded:sample1". Because the log
        // keeps the first one, the entries are counted instead of searched for.
        await(() -> events.stream().filter("loaded:sample1"::equals).count() == 2);
        player.stop();
        // After stop, the status read through the session is 1, without any await.
        assertEquals(1, session.s().m());
    }

    @Test
    public void failingMetadataFetchGivesItsErrorCode() throws Exception {
        // Two failure paths give distinct codes: an id the server does not know yields 5122, and a
        // null playbackInfo yields 4101.
        player.load(params("no-such-video"));
        await(() -> !errors.isEmpty());
        assertEquals(5122, errors.get(0).errorCode);
        VdoParams noToken = params("sample1");
        noToken.playbackInfo = null;
        player.load(noToken);
        await(() -> errors.size() == 2);
        assertEquals(4101, errors.get(1).errorCode);
    }

    private void loadSample() throws Exception {
        player.load(params("sample1"));
        await(() -> events.contains("loaded:sample1"));
    }

    /**
     * Idles the main looper first so that a dialog shown by a posted task exists before
     * ShadowDialog is asked for the latest one.
     */
    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void connectViewInAWindowShowsTheTitleAndTheDeviceAndTheSessionMutes() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CastConnectView view = new CastConnectView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        // The view's castContext field is assigned directly, and updateState is called before any
        // load, with the params' playbackInfo and the player's current playback info.
        view.castContext = (com.google.android.gms.cast.framework.CastContext) I3.b_2.getSharedInstance(context);
        view.updateState(true, params("sample1").playbackInfo, player.getPlaybackInfo());
        loadSample();
        assertEquals(server.baseUrl() + "/manifest.mpd", session.s().j().contentId);
        // The title and device lines are filled only after the load completes, from the sample
        // metadata and the session's device name.
        assertEquals("Sample video", view.titleText.getText().toString());
        assertEquals("Casting to Living room", view.deviceText.getText().toString());

        player.setMuted(true);
        // Mute is checked right after the call with no await, so setMuted must reach both the
        // session and the player synchronously.
        assertTrue(session.isMute());
        assertTrue(player.isMuted());
    }

    @Test
    public void expandedControlsSetSpeedSeekToMarkersSearchCaptionsAndMoveTheVolume() throws Exception {
        // The media is loaded before the activity is built, so that at setup the activity can
        // already show the title and the device name.
        loadSample();
        CustomExpandedControlsActivity activity = Robolectric.buildActivity(CustomExpandedControlsActivity.class).setup().get();
        assertEquals("Sample video", activity.binding.titleText.getText().toString());
        assertEquals("Casting to Living room", activity.binding.deviceNameText.getText().toString());

        CustomExpandedControlsActivity.onSpeedClick(activity, null);
        ListView speeds = ((AlertDialog) latestDialog()).getListView();
        // Position 2 in the speed list sets the rate to 1.5, and the label shows the matching
        // "1.5x".
        speeds.performItemClick(speeds, 2, 2);
        assertEquals(1.5, session.s().k().playbackRate, 0);
        assertEquals("1.5x", activity.binding.speedText.getText().toString());

        CustomExpandedControlsActivity.onCaptionsClick(activity, null);
        ListView markers = ((AlertDialog) latestDialog()).getListView();
        // The list opened here is chosen at position 1, after which the value read through
        // session.s().g() is 120_000.
        markers.performItemClick(markers, 1, 1);
        assertEquals(120_000, session.s().g());

        activity.showCaptionSearchDialog();
        Dialog search = latestDialog();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("hello", false);
        RecyclerView results = search.findViewById(R.id.results_list);
        await(() -> results.getChildCount() == 2);
        TextView status = search.findViewById(R.id.status_text);
        // A direct search with a null first argument writes "Select a caption track first" into
        // the status view wrapped by the CaptionListener, instead of listing results.
        new search.CaptionSearcher().search(null, "hello", new CaptionListener((androidx.appcompat.widget.AppCompatTextView) status,
                (TimeMarkerAdapter) results.getAdapter(), activity));
        assertEquals("Select a caption track first", status.getText().toString());

        CustomExpandedControlsActivity.onVolumeClick(activity, null);
        SeekBar volume = latestDialog().findViewById(R.id.volume_seek_bar);
        // The volume slider opens at 100, and progress 40 from the user yields a session volume of
        // 0.4, which is progress divided by 100.
        assertEquals(100, volume.getProgress());
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(0.4, ((I3.e_2) session).getVolume(), 0.001);

        // The session ends while the search dialog is open: tapping a result only closes the dialog.
        I3.b_2.getSharedInstance(context).d().endCurrentSession(true);
        results.getChildAt(0).findViewById(R.id.itemContainer).performClick();
        assertTrue(!search.isShowing());
    }

    @Test
    public void castFrameworkFindsTheOptionsProviderAndTheExpandedControls() throws Exception {
        // Reads the OPTIONS_PROVIDER_CLASS_NAME metadata from the app's own manifest and builds
        // that class through its no-argument constructor, so the test fails if the manifest entry
        // or the constructor is missing.
        String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        com.google.android.gms.cast.framework.CastOptions options = ((com.google.android.gms.cast.framework.OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance())
                .getCastOptions(context);
        assertEquals(CustomExpandedControlsActivity.class.getName(), options.castMediaOptions.expandedControllerActivityClassName);
        assertTrue(options.launchOptions.relaunchIfRunning);
    }
}
