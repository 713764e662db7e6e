/*
 * Drives the player library end to end under Robolectric and prints what happens instead of
 * asserting it. The run test points the calvarix.api property at a server built over the sample
 * directory and hosts a PlayerHost in an Activity. Once initialization hands back the CalvaRix
 * instance, run takes it through a sequence of loads, playback steps and failures. The shared
 * printer listener logs every callback and sets the ended and error fields, which the waits in run
 * poll. The flutter test reaches the same player through a FlutterEngine and the plug-in's method
 * channel, and send issues one call at a time and waits for its reply.
 */
package example;

import static testing.Device.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralronia.aegis.player.CalvaRix;
import com.ralronia.aegis.player.PlayerConfig;
import com.ralronia.aegis.player.PlayerHost;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import vdo.media.ConfigProvider;
import vdo.media.PlaybackEvent;
import vdo.media.TrackOption;
import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;
import vdo.support.VdoUtils;

/**
 * The example app, run under Robolectric (Android's host here) by the README's command: it serves
 * sample/ from the server stand-in, shows a PlayerHost in an Activity, loads the sample, plays,
 * seeks, picks the caption track and plays to the end, printing every event and result, the seconds
 * the service counted and the analytics reports the server got; then loads unknown media, and
 * media from a server that is gone. Its Flutter part attaches the plug-in to a stand-in engine, creates
 * view 1, sends load and the other commands, and prints each reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleApp {

    /**
     * Set only from the initialization callback. run waits until it is non-null before any use, so
     * nothing may touch it earlier.
     */
    private CalvaRix player;
    /**
     * Set by onMediaEnded and read by the one-second idle loop, which stops stepping the clock as
     * soon as it turns true.
     */
    private boolean ended;
    /**
     * Holds the latest error from either onLoadError or onError. The failing-load steps wait for
     * it to become non-null.
     */
    private PlaybackEvent error;

    /**
     * One listener is shared by the whole run. Every callback prints a line, and only the three
     * that end a load or playback also change fields.
     */
    private final CalvaRix.EventListener printer = new CalvaRix.EventListener() {
        @Override
        public void onLoading(VdoParams params) {
            print("onLoading " + params.videoId);
        }

        @Override
        public void onLoaded(VdoParams params) {
            print("onLoaded " + params.videoId);
        }

        @Override
        public void onLoadError(VdoParams params, PlaybackEvent event) {
            print("onLoadError " + event);
            // Load errors and playback errors land in the same field, so the waits below pass
            // whichever path reports the failure.
            error = event;
        }

        @Override
        public void onError(VdoParams params, PlaybackEvent event) {
            print("onError " + event);
            error = event;
        }

        @Override
        public void onMediaEnded(VdoParams params) {
            print("onMediaEnded " + params.videoId);
            ended = true;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // getStateName turns the numeric state into text for the log, so the raw int is not
            // printed.
            print("onPlayerStateChanged playWhenReady=" + playWhenReady + " state=" + VdoUtils.getStateName(playbackState));
        }

        @Override
        public void onTracksChanged(TrackOption[] tracks, TrackOption[] selectedTracks) {
            // Only the counts are printed here; run prints each track's details through describe.
            print("onTracksChanged " + tracks.length + " tracks, " + selectedTracks.length + " selected");
        }

        @Override
        public void onProgress(long positionMs) {
            print("onProgress " + positionMs);
        }

        @Override
        public void onBufferUpdate(long bufferedPositionMs) {
            print("onBufferUpdate " + bufferedPositionMs);
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
            print("onPlaybackSpeedChanged " + speed);
        }

        @Override
        public void onTimelineChanged(PlayerMetadata metadata, int reason) {
            print("onTimelineChanged reason=" + reason);
        }

        @Override
        public void onConfigLoaded(ConfigProvider config) {
            print("onConfigLoaded audio=" + config.isAudio());
        }
    };

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(new File("sample"));
        // Points the calvarix.api property at the server's /api/ path before PlayerHost is built.
        // server.stop later makes this same address unreachable.
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        // Adds the H.264 decoder, up to 1280x720, that testing.Device defines for the Robolectric
        // device.
        testing.Device.addAvcDecoder();

        // setup drives the Activity through its lifecycle up to resumed, so it can take a content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's configuration: playback ends with the player's screen.
        new PlayerConfig.Builder().setPlaybackMode(PlayerConfig.PlaybackMode.DEFAULT).build().saveSettings(activity);
        // The host's view is placed in the Activity before initialize is called.
        PlayerHost host = new PlayerHost(activity);
        activity.setContentView(host.getView());
        // The result comes back through this listener. On failure player stays null, and the await
        // below throws after about five seconds.
        host.initialize(new PlayerHost.InitializationListener() {
            @Override
            public void onInitializationSuccess(PlayerHost h, CalvaRix p, boolean restored) {
                print("initialized, restored=" + restored);
                player = p;
            }

            @Override
            public void onInitializationFailure(PlayerHost h, PlaybackEvent event) {
                print("initialization failed " + event);
            }
        });
        // await idles the main looper between checks, so callbacks posted there get to run while
        // it polls.
        await(() -> player != null);
        player.addPlaybackEventListener(printer);

        player.load(params("sample1"));
        // VdoDashPlayerTest asserts the same state value 3 right after onLoaded. Duration and
        // tracks are read only once that state is reached.
        await(() -> player.getPlaybackState() == 3);
        print("duration " + player.getDuration() + " ms");
        for (TrackOption track : player.getAvailableTracks()) print("track " + describe(track));
        player.play();
        // Advances the main looper's clock by three seconds, so playback moves on without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("position " + player.getCurrentPosition() + " ms");

        // The sample lasts 600 000 ms in VdoDashPlayerTest, so seeking to 590 000 leaves about ten
        // seconds to play.
        player.seekTo(590_000);
        print("seeked to " + player.getCurrentPosition() + " ms");
        // Type 3 is the track type the tests treat as captions. Each match is passed to
        // setSelectedTracks on its own, in a one-element array.
        for (TrackOption track : player.getAvailableTracks()) {
            if (track.type == 3) player.setSelectedTracks(new TrackOption[]{track});
        }
        for (TrackOption track : player.getSelectedTracks()) print("selected " + describe(track));
        // Steps the clock one second at a time for at most 12 seconds. That is enough for the
        // roughly 10 s left after the seek, and the loop stops early once ended is set.
        for (int i = 0; i < 12 && !ended; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("state " + VdoUtils.getStateName(player.getPlaybackState()));
        // Both counters are read by name through getProperty and printed as returned.
        print("seconds played " + player.getProperty("totalPlayed") + ", covered " + player.getProperty("totalCovered"));
        // Polls until the server has recorded at least one analytics post.
        await(() -> !server.analyticsPosts().isEmpty());
        print("analytics reports at the server: " + server.analyticsPosts().size());

        // An id with no media on the server, so this load is expected to reach one of the two
        // error callbacks.
        player.load(params("no-such-video"));
        await(() -> error != null);
        print("unknown media: error " + error.errorCode);

        // Cleared so that the next wait needs a new error, not the one just printed.
        error = null;
        // The server is stopped before the load, so this request goes to an address that no longer
        // answers.
        server.stop();
        player.load(params("sample-hls"));
        await(() -> error != null);
        print("server gone: error " + error.errorCode);
        host.release();
    }

    /** The Flutter engine's part: the plug-in, a view, Dart's method calls, their replies and the events. */
    @Test
    public void flutter() throws Exception {
        StandInServer server = new StandInServer(new File("sample"));
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        testing.Device.addAvcDecoder();
        // The engine is built on the Robolectric application. Its registry creates the views, and
        // its messenger records every method the plug-in invokes.
        io.flutter.embedding.engine.FlutterEngine engine = new io.flutter.embedding.engine.FlutterEngine(
                org.robolectric.RuntimeEnvironment.getApplication());
        engine.add(new calvarix.platform.CalvaRixPlugin());
        // A plain Activity comes first. View 2 is created there with controls hidden, and the
        // invocations recorded so far are printed.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        engine.attachToActivity(plain);
        plain.setContentView(engine.registry.createView(plain, calvarix.platform.CalvaRixPlugin.VIEW_TYPE, 2,
                java.util.Map.of("showControls", false)).getView());
        // Runs the work posted to the main looper, so anything view 2 invokes is recorded before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        print("flutter (plain activity) invoked " + engine.messenger.invocations);

        // The same engine is then attached to a FlutterFragmentActivity, and view 1 is created
        // with controls shown.
        io.flutter.embedding.android.FlutterFragmentActivity activity = Robolectric.buildActivity(io.flutter.embedding.android.FlutterFragmentActivity.class).setup().get();
        engine.attachToActivity(activity);
        activity.setContentView(engine.registry.createView(activity, calvarix.platform.CalvaRixPlugin.VIEW_TYPE, 1,
                java.util.Map.of("showControls", true)).getView());
        // No command is sent until the recorded invocations include onPlatformPlayerCreated.
        await(() -> engine.messenger.invocations.stream().anyMatch(i -> i.method.equals("onPlatformPlayerCreated")));
        // The events channel carries the suffix _1, matching view 1 and the command channel used
        // in send.
        engine.messenger.listen("com.ralronia.flutter.calvarix.events_1", event -> print("flutter event " + event));
        java.util.Map<String, Object> embedInfo = new java.util.HashMap<>();
        embedInfo.put("videoId", "sample1");
        // playbackInfo is encoded from the id, the same way params builds it.
        embedInfo.put("playbackInfo", VdoUtils.encodeVideoId("sample1"));
        embedInfo.put("otp", "sample-otp");
        send(engine, "load", java.util.Map.of("restore", false, "embedInfo", embedInfo));
        // Each pair is a method name and its argument, sent in order. Because send waits for each
        // reply, calls never overlap. setSubtitleLanguage is tried with two languages, and the
        // list ends with an unknown method so a notImplemented reply shows up.
        for (Object[] call : new Object[][]{{"getDuration", null}, {"seek", 120_000}, {"getPlaybackAndBufferedPositions", null},
                {"getPlayWhenReady", null}, {"setSubtitleLanguage", "en"}, {"setSubtitleLanguage", "fr"}, {"setVideoTrack", 0}, {"setAdaptive", null},
                {"setPlaybackSpeed", 1.5}, {"noSuchMethod", null}}) {
            send(engine, (String) call[0], call[1]);
        }
        // Progress and buffer updates are left out of this dump. Every other recorded invocation
        // is printed with its channel.
        for (io.flutter.plugin.common.BinaryMessenger.Invocation i : engine.messenger.invocations) {
            if (!i.method.equals("onProgress") && !i.method.equals("onBufferUpdate")) print("flutter invoked " + i.channel + " " + i);
        }
        server.stop();
    }

    /**
     * Invokes one method on the _1 command channel, then idles the main looper until any of the
     * three Result callbacks marks it done. The flag is a one-element array so the anonymous class
     * can change it. If no callback comes within about five seconds, await throws.
     */
    private static void send(io.flutter.embedding.engine.FlutterEngine engine, String method, Object args) throws InterruptedException {
        boolean[] done = {false};
        engine.messenger.invokeMethod("com.ralronia.flutter.calvarix_1", method, args, new io.flutter.plugin.common.MethodChannel.Result() {
            public void success(Object result) {
                print("flutter reply " + method + ": " + result);
                done[0] = true;
            }

            public void error(String code, String message, Object details) {
                print("flutter error " + method + ": " + code);
                done[0] = true;
            }

            public void notImplemented() {
                print("flutter reply " + method + ": notImplemented");
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /**
     * Builds load parameters the same way for every id: playbackInfo is encoded from the id
     * itself, and the otp is fixed.
     */
    private static VdoParams params(String videoId) throws Exception {
        VdoParams params = new VdoParams();
        params.videoId = videoId;
        params.playbackInfo = VdoUtils.encodeVideoId(videoId);
        params.otp = "sample-otp";
        return params;
    }

    /**
     * One line per track, giving type, language, label, size as width x height, and bitrate.
     */
    private static String describe(TrackOption t) {
        return "type=" + t.type + " lang=" + t.language + " label=" + t.label + " " + t.width + "x" + t.height + " " + t.bitrate + "bps";
    }

    private static void print(String line) {
        // The prefix marks the example's own lines among the rest of the test output.
        System.out.println("[example] " + line);
    }

}
