/*
 * Opens real player instances against the sample server and checks what they report. request
 * builds a PlaybackRequest and fetches the metadata text from the server. open registers the
 * player for teardown, clears its weak callbacks and attaches the listener before calling
 * openMedia. The listener turns callbacks into entries in events and errors, which the tests poll
 * with await. tearDown drains each opened player's handler before releasing it, then stops the
 * server.
 */
package playback.telemetry;

import static testing.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlayer;

import com.ralronia.aegis.player.CalvaRix;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import vdo.analytics.Analytics;
import vdo.captions.CaptionCue;
import vdo.captions.CaptionLoadListener;
import vdo.media.PlaybackEvent;
import vdo.media.TrackOption;
import vdo.params.VdoParams;
import vdo.prefs.CaptionPrefs;
import vdo.support.VdoUtils;

@RunWith(RobolectricTestRunner.class)
public class VdoDashPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Entries such as loaded:sample1 and speed:1.5, written by the listener and polled by the
     * tests.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Load errors and playback errors in arrival order. Tests wait on its size and then index into
     * it.
     */
    private final List<PlaybackEvent> errors = new ArrayList<>();
    /**
     * Every player opened in a test, including ones later replaced in player, so tearDown releases
     * all of them.
     */
    private final List<AbstractCalvaRix> opened = new ArrayList<>();
    private StandInServer server;
    /**
     * The player the current test works on. Reassigning it does not remove earlier players from
     * opened.
     */
    private AbstractCalvaRix player;
    /**
     * The params of the latest request; each call to request overwrites it.
     */
    private VdoParams params;

    /**
     * Only four callbacks are overridden; the others are left as the listener type provides them.
     */
    private final CalvaRix.EventListener listener = new CalvaRix.EventListener() {
        @Override
        public void onLoaded(VdoParams p) {
            events.add("loaded:" + p.videoId);
        }

        @Override
        public void onLoadError(VdoParams p, PlaybackEvent event) {
            errors.add(event);
        }

        @Override
        public void onError(VdoParams p, PlaybackEvent event) {
            errors.add(event);
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
            events.add("speed:" + speed);
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped again in tearDown.
        server = new StandInServer(new File("sample"));
        testing.Device.addAvcDecoder();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Position writes still queued on a player's thread finish before the test's database goes.
        for (AbstractCalvaRix p : opened) {
            java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
            // Waiting for a latch posted to the handler means every task posted before it has run,
            // bounded to five seconds. Only then is the player released.
            p.playbackHandler.post(drained::countDown);
            drained.await(5, java.util.concurrent.TimeUnit.SECONDS);
            p.releaseResources();
        }
        server.stop();
    }

    private PlaybackRequest request(String mediaId) throws Exception {
        params = new VdoParams();
        params.videoId = mediaId;
        params.playbackInfo = VdoUtils.encodeVideoId(mediaId);
        params.otp = "otp-1";
        PlaybackRequest request = new PlaybackRequest();
        request.params = params;
        // The metadata comes from the server's meta URL with the id appended and is kept as UTF-8
        // text.
        try (InputStream in = new URL(server.metaUrl() + mediaId).openStream()) {
            request.metaData = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        request.playWhenReady = true;
        return request;
    }

    private AbstractCalvaRix open(PlaybackRequest request) {
        // The default player is a VdoDashPlayer with a new ExoPlayer, a SurfaceView and analytics
        // for the video id.
        return open(new VdoDashPlayer(context, new ExoPlayer.Builder(context).build(), new SurfaceView(context), new Analytics(request.params.videoId)), request);
    }

    private AbstractCalvaRix open(AbstractCalvaRix p, PlaybackRequest request) {
        // The player is recorded before openMedia, so an open that fails is still released in
        // tearDown.
        opened.add(p);
        // These weak references hold null, leaving the track, caption and event callbacks without
        // a target.
        p.setTrackCallback(new WeakReference<>(null));
        p.setCaptionListener(new WeakReference<>(null));
        p.setEventListenerRef(new WeakReference<>(null));
        p.addPlaybackEventListener(listener);
        p.openMedia(request);
        return p;
    }


    /**
     * For example, when a single type-2 track is fixed, getSelectableTracks gives 1 for type 2,
     * while getTracks still gives 2.
     */
    private static int countType(TrackOption[] tracks, int type) {
        int n = 0;
        for (TrackOption t : tracks) if (t.type == type) n++;
        return n;
    }

    private TrackOption captionTrack() {
        // Returns the first type-3 track the player lists and fails the test if there is none.
        for (TrackOption t : player.getTracks()) if (t.type == 3) return t;
        throw new AssertionError("no caption track");
    }

    private void loadSample() throws Exception {
        player = open(request("sample1"));
        // Blocks until onLoaded for sample1 has been recorded.
        await(() -> events.contains("loaded:sample1"));
    }

    @Test
    public void opensServedMetadataAndChoosesTracks() throws Exception {
        loadSample();
        assertEquals(3, player.getPlaybackState());
        // The sample's metadata lasts 600 000 ms. It has two type-2 tracks, one type-1 track and
        // one type-3 track labelled English.
        assertEquals(600_000, player.getDuration());
        TrackOption[] all = player.getTracks();
        assertEquals(2, countType(all, 2));
        assertEquals(1, countType(all, 1));
        assertEquals(1, countType(all, 3));
        assertEquals("English", captionTrack().label);

        // By default both type-2 tracks are selectable and no caption track is on.
        TrackOption[] selected = player.getSelectableTracks();
        assertEquals(2, countType(selected, 2));
        assertEquals(0, countType(selected, 3));
        assertTrue(player.canSwitchCaptions());

        // Idling the looper lets the selection apply. Selecting the caption turns on the en text
        // track, and CAPTIONS_OFF removes it again.
        player.selectTracks(new TrackOption[]{captionTrack()});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", findText(player.getSelectableTracks()).language);
        player.selectTracks(new TrackOption[]{TrackOption.CAPTIONS_OFF});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, countType(player.getSelectableTracks(), 3));

        // Picking the 800 000 bps track leaves one type-2 track, turns off caption switching and
        // stores 850 000 as the max bitrate. ADAPTIVE brings both tracks back.
        TrackOption low = null;
        for (TrackOption t : all) if (t.type == 2 && t.bitrate == 800_000) low = t;
        player.selectTracks(new TrackOption[]{low});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countType(player.getSelectableTracks(), 2));
        assertFalse(player.canSwitchCaptions());
        assertEquals(850_000, CaptionPrefs.getInstance().getMaxBitrate(context));
        player.selectTracks(new TrackOption[]{TrackOption.ADAPTIVE});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, countType(player.getSelectableTracks(), 2));
    }

    /**
     * Used after a caption selection; it fails the test if no type-3 track is among those given.
     */
    private static TrackOption findText(TrackOption[] tracks) {
        for (TrackOption t : tracks) if (t.type == 3) return t;
        throw new AssertionError("no text track selected");
    }

    @Test
    public void speedIsReportedAndRemembered() throws Exception {
        loadSample();
        // The change is reported through onPlaybackSpeedChanged and saved in CaptionPrefs, which
        // is polled because it may be written later.
        player.setPlaybackSpeed(1.5f);
        await(() -> events.contains("speed:1.5"));
        assertEquals(1.5f, player.getPlaybackSpeed(), 0);
        await(() -> CaptionPrefs.getInstance().getSpeed(context) == 1.5f);
        // A speed of 0 is not kept; the player reads back 1.
        player.setPlaybackSpeed(0f);
        assertEquals(1f, player.getPlaybackSpeed(), 0);
    }

    @Test
    public void captionSearchNeedsASelectedCaptionAndMatchesCueText() throws Exception {
        loadSample();
        List<Object> results = new ArrayList<>();
        CaptionLoadListener search = new CaptionLoadListener() {
            @Override
            public void onCaptionsLoaded(List<CaptionCue> cues) {
                results.add(cues);
            }

            @Override
            public void onError(CaptionLoadError error) {
                results.add(error);
            }
        };
        // Before any caption is selected, the search answers at once with CAPTION_NOT_SELECTED.
        player.loadCaptions("hello", search);
        assertEquals(List.of(CaptionLoadListener.CaptionLoadError.CAPTION_NOT_SELECTED), results);

        results.clear();
        player.selectTracks(new TrackOption[]{captionTrack()});
        shadowOf(Looper.getMainLooper()).idle();
        // Uppercase HELLO still matches two cues, so matching ignores case. The second cue starts
        // at 62 000 ms.
        player.loadCaptions("HELLO", search);
        await(() -> !results.isEmpty());
        List<?> cues = (List<?>) results.get(0);
        assertEquals(2, cues.size());
        assertEquals("Hello again, viewer.", ((CaptionCue) cues.get(1)).getText());
        assertEquals(62_000, ((CaptionCue) cues.get(1)).getStartTime());
    }

    @Test
    public void positionIsStoredAndAppliedOnTheNextOpen() throws Exception {
        loadSample();
        player.seekTo(200_000);
        java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
        // The seek's position write runs on playbackHandler. Once the latch posted after it counts
        // down, the database holds 200000 as text.
        player.playbackHandler.post(written::countDown);
        assertTrue(written.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("200000", vdo.storage.DownloadDatabase.getInstance(context).getResumePosition("sample1").first);
        player.stop();

        events.clear();
        // Opened again by a player without analytics, unclipped from 0, asking for the stored position.
        PlaybackRequest again = request("sample1");
        again.params.startMs = 0;
        // Passing null analytics exercises the player without them.
        player = open(new VdoDashPlayer(context, new ExoPlayer.Builder(context).build(), new SurfaceView(context), null), again);
        await(() -> events.contains("loaded:sample1"));
        Intent serverResume = new Intent("server_resume_setting_action");
        serverResume.putExtra("server_resume_setting", new TimeRange());
        // After this broadcast with an empty TimeRange, the player ends up at the stored 200 000
        // ms.
        LocalBroadcastManager.getInstance(context).sendBroadcast(serverResume);
        await(() -> player.getCurrentPosition() == 200_000);

        // A newer server position wins over the stored one; within 5 s of the end it restarts at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent nearEnd = new Intent("server_resume_setting_action");
        // 597 000 is 3 000 ms before the 600 000 ms end, which is within the 5 s margin, so
        // playback goes to 0.
        nearEnd.putExtra("server_resume_setting", new TimeRange(597_000, 1));
        LocalBroadcastManager.getInstance(context).sendBroadcast(nearEnd);
        await(() -> player.getCurrentPosition() == 0);
    }

    /**
     * Broadcasts a playback exception built from the status and a segment URL on the server. The
     * player reports it through onError.
     */
    private void broadcastError(int status) {
        Intent intent = new Intent("action_vdo_playback_exception");
        intent.putExtra("vdo_playback_exception", new L0.i_2(0, new I0.y_2(status, Uri.parse(server.baseUrl() + "/seg/1.m4s"))));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Test
    public void playbackExceptionsMapToCodesAndTheListedOneRetriesOnceAtL3() throws Exception {
        loadSample();
        broadcastError(404);
        await(() -> errors.size() == 1);
        // A 404 maps to code 5112 and keeps the status.
        assertEquals(5112, errors.get(0).errorCode);
        assertEquals(404, errors.get(0).httpStatusCode);

        // 5113 is on the metadata's retry list: the first one switches to L3 and prepares again.
        broadcastError(503);
        // After the first 503, the mode turns L3, and one second later no new error has reached
        // the listener.
        await(() -> player.playbackState == vdo.settings.PlayerSettings.PlaybackMode.L3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, errors.size());
        // The second one is not retried again: it reaches the listener.
        broadcastError(503);
        await(() -> errors.size() == 2);
        assertEquals(5113, errors.get(1).errorCode);
        assertNotNull(errors.get(1).errorMsg);

        // The same player stopped and opened again still hears playback exceptions.
        player.stop();
        events.clear();
        player.openMedia(request("sample1"));
        await(() -> events.contains("loaded:sample1"));
        broadcastError(404);
        await(() -> errors.size() == 3);
    }

    @Test
    public void theOtherPlayersOpenTheirStreamTypes() throws Exception {
        // HLS metadata gives two type-2 tracks, one type-1 track and the same 600 000 ms duration.
        player = open(new HlsPlayer(context, new ExoPlayer.Builder(context).build(), new SurfaceView(context), null), request("sample-hls"));
        await(() -> events.contains("loaded:sample-hls"));
        assertEquals(2, countType(player.getTracks(), 2));
        assertEquals(1, countType(player.getTracks(), 1));
        assertEquals(600_000, player.getDuration());

        player = open(new H6Player(context, new ExoPlayer.Builder(context).build(), new SurfaceView(context), null), request("sample-h6"));
        await(() -> events.contains("loaded:sample-h6"));
        assertEquals(2, countType(player.getTracks(), 2));

        player = open(new ProgressivePlayer(context, new ExoPlayer.Builder(context).build(), new SurfaceView(context), null), request("sample-url"));
        await(() -> events.contains("loaded:sample-url"));
        // Progressive media lists no tracks. The value reached through U0().b.a must equal the
        // server's clip.mp4 URL.
        assertEquals(0, player.getTracks().length);
        assertEquals(server.baseUrl() + "/clip.mp4", ((ExoPlayer) player.exoPlayer).U0().b.a.toString());
    }

    @Test
    public void adbRefusesPlaybackAndBadMetadataIsALoadError() throws Exception {
        // With ADB enabled in global settings, the open fails with 1202 and the player's request
        // is cleared.
        android.provider.Settings.Global.putInt(context.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 1);
        player = open(request("sample1"));
        await(() -> errors.size() == 1);
        assertEquals(1202, errors.get(0).errorCode);
        await(() -> player.playbackRequest == null);

        // ADB is turned off again, so this open fails only on metadata without a duration: code
        // 3100, and no onLoaded.
        android.provider.Settings.Global.putInt(context.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 0);
        PlaybackRequest bad = request("sample1");
        bad.metaData = "{\"title\": \"no duration\"}";
        player = open(bad);
        await(() -> errors.size() == 2);
        assertEquals(3100, errors.get(1).errorCode);
        assertFalse(events.contains("loaded:sample1"));
    }
}
