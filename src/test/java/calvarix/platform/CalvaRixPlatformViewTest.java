/*
 * Robolectric tests that drive CalvaRixPlugin through a FlutterEngine. setUp starts a
 * StandInServer over the "sample" folder, points the calvarix.api property at it and adds the
 * plugin. Each test hosts a platform view in an activity, waits for the plugin to report
 * onPlatformPlayerCreated, then loads the sample over the method channel. The tests check channel
 * replies, event-channel messages, the built-in controls, or the playback service's state after
 * the view is disposed. tearDown stops the server and clears the property.
 */
package calvarix.platform;

import static testing.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.ralronia.aegis.player.internal.VdoPlaybackService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.MethodChannel;
import server.StandInServer;
import vdo.support.VdoUtils;

@RunWith(RobolectricTestRunner.class)
public class CalvaRixPlatformViewTest {

    private static final String CHANNEL = "com.ralronia.flutter.calvarix_1";

    private StandInServer server;
    private FlutterEngine engine;
    /**
     * Receives every message sent on the events channel once listen is called; JUnit builds a new
     * test instance per test, so each test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    /** A Dart-side reply. */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        /**
         * Every callback sets done, so await stops whatever the outcome; error keeps no code, so a
         * failed call looks like a finished call with a null value.
         */
        boolean done;
        boolean notImplemented;

        public void success(Object result) {
            value = result;
            done = true;
        }

        public void error(String code, String message, Object details) {
            done = true;
        }

        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("sample"));
        // Set before the plugin is added and cleared in tearDown, so one test's server address
        // does not carry into another.
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        testing.Device.addAvcDecoder();
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.add(new CalvaRixPlugin());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("calvarix.api");
    }


    private boolean invoked(String method) {
        // Matches any recorded call to Dart with this name, whenever it happened; the dispose test
        // clears the record between rounds so an earlier onPlatformPlayerCreated cannot satisfy a
        // later wait.
        return engine.messenger.invocations.stream().anyMatch(i -> i.method.equals(method));
    }

    private PlatformView createView(Activity activity, boolean showControls) {
        // The activity is attached before the view is created so the factory has a host; the view
        // id is fixed at 1.
        engine.attachToActivity(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("showControls", showControls);
        PlatformView view = engine.registry.createView(activity, CalvaRixPlugin.VIEW_TYPE, 1, params);
        activity.setContentView(view.getView());
        // Runs work queued on the main looper during creation before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private Reply call(String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        engine.messenger.invokeMethod(CHANNEL, method, arguments, reply);
        // Blocks until one of the three callbacks fires.
        await(() -> reply.done);
        return reply;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dartCommandsDriveThePlayerAndEventsComeBack() throws Exception {
        createView(Robolectric.buildActivity(io.flutter.embedding.android.FlutterFragmentActivity.class).setup().get(), false);
        await(() -> invoked("onPlatformPlayerCreated"));
        engine.messenger.listen("com.ralronia.flutter.calvarix.events_1", events::add);

        Reply loaded = loadSample();
        // The load reply is a map whose duration must be the Long 600000, the same value
        // getDuration returns below.
        assertEquals(600_000L, ((Map<String, Object>) loaded.value).get("duration"));
        assertTrue(invoked("onLoaded"));
        Map<String, Object> tracksEvent = (Map<String, Object>) events.stream()
                .filter(e -> "onTracksChanged".equals(((Map<?, ?>) e).get("name"))).findFirst().get();
        List<Map<String, Object>> available = (List<Map<String, Object>>) tracksEvent.get("available");
        // The first onTracksChanged event must list four available tracks.
        assertEquals(4, available.size());

        assertEquals(600_000L, call("getDuration", null).value);
        // seek answers null, yet the next position query must read exactly 120000.
        assertEquals(null, call("seek", 120_000).value);
        assertEquals(120_000L, ((Map<String, Object>) call("getPlaybackAndBufferedPositions", null).value).get("position"));
        assertEquals(true, call("getPlayWhenReady", null).value);
        // Commands that return nothing still complete Dart's future.
        assertTrue(call("setPlayWhenReady", false).done);
        assertEquals(false, call("getPlayWhenReady", null).value);
        assertTrue(call("setResizeMode", "ResizeMode.fill").done);
        assertTrue(call("onBackPressed", null).done);
        // The reply is true for "en" and false for "fr", so setting a language reports whether the
        // sample offers it.
        assertEquals(true, call("setSubtitleLanguage", "en").value);
        assertEquals(false, call("setSubtitleLanguage", "fr").value);

        // Picks the id of the type-2 track whose bitrate is 800000; if no track matches, get()
        // throws and the test fails.
        int lowVideo = (int) available.stream().filter(t -> (int) t.get("type") == 2 && (int) t.get("bitrate") == 800_000).findFirst().get().get("id");
        call("setVideoTrack", lowVideo);
        // Waiting for exactly one selected type-2 track shows the choice narrowed the selection.
        await(() -> selectedVideos() == 1);
        call("setAdaptive", null);
        call("setPlaybackSpeed", 1.5);
        await(() -> events.stream().anyMatch(e -> "onPlaybackSpeedChanged".equals(((Map<?, ?>) e).get("name"))));
        // A method name the plugin does not handle must end in notImplemented, not in an error.
        assertTrue(call("noSuchMethod", null).notImplemented);
    }

    private Reply loadSample() throws Exception {
        Map<String, Object> embedInfo = new HashMap<>();
        embedInfo.put("videoId", "sample1");
        // playbackInfo is built from the same id as videoId, and restore is false.
        embedInfo.put("playbackInfo", VdoUtils.encodeVideoId("sample1"));
        embedInfo.put("otp", "otp-1");
        Map<String, Object> load = new HashMap<>();
        load.put("restore", false);
        load.put("embedInfo", embedInfo);
        return call("load", load);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void builtInControlsFollowAndDriveThePlayer() throws Exception {
        CalvaRixPlatformView view = (CalvaRixPlatformView) createView(Robolectric.buildActivity(io.flutter.embedding.android.FlutterFragmentActivity.class).setup().get(), true);
        await(() -> invoked("onPlatformPlayerCreated"));
        loadSample();
        com.ralronia.aegis.ui.view.internal.PlayerControlView controls = view.fragment.controlView;
        assertTrue(controls.isShown());
        // The loaded sample must give the bar two markers and a maximum equal to the 600000
        // duration.
        assertEquals(2, controls.seekBar.markers.size());
        assertEquals(600_000, controls.seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // After two simulated seconds the bar must have moved to at least 1000.
        assertTrue(controls.seekBar.getProgress() >= 1_000);

        controls.playPauseButton.performClick();
        // Pausing from the button must turn its label to "Play" and make getPlayWhenReady answer
        // false; a second click brings back "Pause".
        await(() -> "Play".contentEquals(controls.playPauseButton.getText()));
        assertEquals(false, call("getPlayWhenReady", null).value);
        controls.playPauseButton.performClick();
        await(() -> "Pause".contentEquals(controls.playPauseButton.getText()));

        // Start, set and stop tracking stand in for a drag; the player's position must then land
        // in [300000, 301000), leaving room for playback to move a little after the seek.
        controls.seekBar.onStartTrackingTouch(controls.seekBar);
        controls.seekBar.setProgress(300_000);
        controls.seekBar.onStopTrackingTouch(controls.seekBar);
        long position = (Long) ((Map<String, Object>) call("getPlaybackAndBufferedPositions", null).value).get("position");
        assertTrue(position >= 300_000 && position < 301_000);
    }

    @SuppressWarnings("unchecked")
    private long selectedVideos() {
        Map<String, Object> last = null;
        // Keeps the latest onTracksChanged event; with none yet, last stays null and the next line
        // throws.
        for (Object e : events) if ("onTracksChanged".equals(((Map<?, ?>) e).get("name"))) last = (Map<String, Object>) e;
        return ((List<Map<String, Object>>) last.get("selected")).stream().filter(t -> (int) t.get("type") == 2).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anActivityThatHostsNoFragmentsGetsThePlatformException() {
        // A plain Activity is used instead of FlutterFragmentActivity, and the plugin must report
        // onPlatformException with error code -101.
        PlatformView view = createView(Robolectric.buildActivity(Activity.class).setup().get(), false);
        Map<String, Object> args = (Map<String, Object>) engine.messenger.invocations.stream()
                .filter(i -> i.method.equals("onPlatformException")).findFirst().get().arguments;
        assertEquals(-101, ((Map<String, Object>) args.get("errorDescription")).get("errorCode"));
        view.dispose();
    }

    @Test
    public void aDisposedViewStopsPlaybackInTheDefaultModeAndLeavesItInTheContinueMode() throws Exception {
        Activity activity = Robolectric.buildActivity(io.flutter.embedding.android.FlutterFragmentActivity.class).setup().get();
        // The first round stores a null mode and the second continuePlaybackOnBackPress; commit
        // writes the preference synchronously before the view is created.
        for (String mode : new String[] {null, "PlaybackMode.continuePlaybackOnBackPress"}) {
            activity.getSharedPreferences("com.ralronia.flutter.sharedprefs", Activity.MODE_PRIVATE).edit().putString("vdoPlaybackMode", mode).commit();
            engine.messenger.invocations.clear();
            PlatformView view = createView(activity, false);
            await(() -> invoked("onPlatformPlayerCreated"));
            loadSample();
            view.dispose();

            // Connects a separate MediaController to VdoPlaybackService's session, so the checks
            // see the service after the view is gone.
            com.google.common.util.concurrent.ListenableFuture<MediaController> service = new MediaController.Builder(activity,
                    new SessionToken(activity, new ComponentName(activity, VdoPlaybackService.class))).buildAsync();
            await(service::isDone);
            long position = service.get().R0();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // In Media3, 1 is STATE_IDLE and 3 is STATE_READY: with no mode set, disposing must
            // leave the service idle, while the continue mode keeps it ready.
            assertEquals(mode == null ? 1 : 3, service.get().getPlaybackState());
            // The value from R0 must grow over the two idle seconds exactly when a mode is set.
            assertEquals(mode != null, service.get().R0() > position);
        }
    }
}
