/*
 * Robolectric tests of PlayerHost, which places a CalvaRix player in an activity, running against
 * a StandInServer over the sample directory. start() builds an activity, puts the host's view in
 * it, initializes the host, and waits for the success callback to hand over the player. It then
 * registers the listener that logs events and load errors. Tests cover playing to the end, error
 * codes, packing on detachView and restoring on attachView, stored resume positions, playback
 * modes saved through PlayerConfig, session replacement in the PlayerDelegate, licence requests,
 * bitrate caps, play-time totals and clip offsets. Several tests advance the main looper one
 * second at a time so periodic work runs.
 */
package com.ralronia.aegis.player;

import static testing.Device.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import playback.telemetry.PlayerDelegate;
import server.StandInServer;
import vdo.media.PlaybackEvent;
import vdo.media.TrackOption;
import vdo.params.VdoParams;
import vdo.storage.DownloadDatabase;
import vdo.support.VdoUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerHostTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Shared by onError, onLoadError and onInitializationFailure, so error counts include all
     * three sources.
     */
    private final List<PlaybackEvent> errors = new ArrayList<>();
    /**
     * Every host created is kept here, and tearDown releases it again even if the test already
     * released it, so release must tolerate a repeat call.
     */
    private final List<PlayerHost> hosts = new ArrayList<>();
    private StandInServer server;
    private CalvaRix player;
    /**
     * Copied from wasRestored in the success callback; it is read by tests that save the
     * back-press mode.
     */
    private boolean restored;

    private final CalvaRix.EventListener listener = new CalvaRix.EventListener() {
        @Override
        public void onLoading(VdoParams p) {
            events.add("loading:" + p.videoId);
        }

        @Override
        public void onLoaded(VdoParams p) {
            events.add("loaded:" + p.videoId);
        }

        @Override
        public void onConfigLoaded(vdo.media.ConfigProvider config) {
            events.add("config");
        }

        @Override
        public void onError(VdoParams p, PlaybackEvent event) {
            errors.add(event);
        }

        @Override
        public void onLoadError(VdoParams p, PlaybackEvent event) {
            errors.add(event);
        }

        @Override
        public void onMediaEnded(VdoParams p) {
            events.add("ended:" + p.videoId);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("sample"));
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        testing.Device.addAvcDecoder();
    }

    @After
    public void tearDown() {
        // Hosts are released before the server stops, and the property is cleared last, reversing
        // setUp.
        for (PlayerHost host : hosts) host.release();
        server.stop();
        System.clearProperty("calvarix.api");
    }

    private PlayerHost start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerHost host = new PlayerHost(activity);
        hosts.add(host);
        activity.setContentView(host.getView());
        // Without clearing, a second start() would return at once with the previous host's player,
        // because the await below only checks for non-null.
        player = null;
        host.initialize(new PlayerHost.InitializationListener() {
            @Override
            public void onInitializationSuccess(PlayerHost h, CalvaRix p, boolean wasRestored) {
                player = p;
                restored = wasRestored;
            }

            @Override
            public void onInitializationFailure(PlayerHost h, PlaybackEvent event) {
                errors.add(event);
            }
        });
        await(() -> player != null);
        // The listener is added only after initialization, so only events from later loads are
        // logged.
        player.addPlaybackEventListener(listener);
        return host;
    }

    private static VdoParams params(String videoId) throws Exception {
        VdoParams params = new VdoParams();
        params.videoId = videoId;
        params.playbackInfo = VdoUtils.encodeVideoId(videoId);
        params.otp = "otp-1";
        // Both otp and jwt are set; tests that need an otp-only load clear jwt afterwards.
        params.jwt = "jwt-1";
        return params;
    }

    private void loadSample() throws Exception {
        player.load(params("sample1"));
        await(() -> events.contains("loaded:sample1"));
    }


    /**
     * Returns the first option of the given type, or null. Type 2 is read for video bitrates, and
     * type 3 is the type whose selected option carries the language "en".
     */
    private static TrackOption track(TrackOption[] tracks, int type) {
        for (TrackOption t : tracks) if (t.type == type) return t;
        return null;
    }

    @Test
    public void hostPlaysTheSampleToItsEnd() throws Exception {
        start();
        assertFalse(restored);
        // Muted before any player exists: the player made for the load starts muted.
        player.setMuted(true);
        loadSample();
        // The exact order is loading, then config, then loaded, with nothing else logged in
        // between.
        assertEquals(List.of("loading:sample1", "config", "loaded:sample1"), events);
        assertTrue(player.isMuted());
        assertEquals(3, player.getPlaybackState());
        assertEquals(600_000, player.getDuration());
        // sample1 offers four tracks in all.
        assertEquals(4, player.getAvailableTracks().length);

        // 598_000 leaves 2 s to the 600_000 ms end; idling 3 s passes it, and the ended event then
        // arrives.
        player.seekTo(598_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> events.contains("ended:sample1"));
        assertEquals(4, player.getPlaybackState());
    }

    @Test
    public void loadFailuresReachTheListenersWithTheirCodes() throws Exception {
        start();
        player.load(params("no-such-video"));
        await(() -> errors.size() == 1);
        assertEquals(5122, errors.get(0).errorCode);

        VdoParams noToken = params("sample1");
        noToken.playbackInfo = null;
        player.load(noToken);
        await(() -> errors.size() == 2);
        assertEquals(4101, errors.get(1).errorCode);

        // With the server stopped, the load fails with 5124 and never reports loaded. This is the
        // third failure path after an unknown id and a missing playbackInfo.
        server.stop();
        player.load(params("sample1"));
        await(() -> errors.size() == 3);
        assertEquals(5124, errors.get(2).errorCode);
        assertFalse(events.contains("loaded:sample1"));
    }

    @Test
    public void packedPlayerComesBackWhereItStood() throws Exception {
        PlayerHost host = start();
        VdoParams otpOnly = params("sample1");
        otpOnly.jwt = null;
        player.load(otpOnly);
        await(() -> events.contains("loaded:sample1"));
        player.seekTo(200_000);
        player.setSelectedTracks(new TrackOption[]{track(player.getAvailableTracks(), 3)});

        // Detaching packs the delegate. The snapshot then holds the 200_000 ms position and the
        // "en" caption language chosen through the type-3 track, and the player state reads 1.
        host.detachView();
        assertTrue(host.delegate.isPacked());
        assertEquals(200_000, host.snapshot.positionMs);
        assertEquals("en", host.snapshot.captionLanguage);
        assertEquals(1, player.getPlaybackState());

        events.clear();
        host.attachView(Robolectric.buildActivity(Activity.class).setup().get());
        // The listener is registered again after attachView; only then does the test wait for the
        // reload's events.
        player.addPlaybackEventListener(listener);
        await(() -> events.contains("loaded:sample1"));
        // The restore starts with a loading event, cleared first so that index 0 belongs to it.
        assertEquals("loading:sample1", events.get(0));
        // The service's player went on playing; it was not prepared again from the start.
        assertTrue(player.getCurrentPosition() >= 200_000 && player.getCurrentPosition() < 201_000);
        assertEquals("en", track(player.getSelectedTracks(), 3).language);
        // The snapshot is cleared once the restore has completed.
        assertNull(host.snapshot);
    }

    @Test
    public void aPackedPlayerTakesSeeksAndLoadsWithoutItsView() throws Exception {
        PlayerHost host = start();
        // Nothing loaded within 5 s: the waiting label shows, then the view goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 s with nothing loaded, playProgressView exists on the delegate.
        assertTrue(host.delegate.playProgressView != null);
        host.detachView();
        // Seek and load calls on the packed player are accepted without an exception, and after an
        // idle no loading event is logged.
        player.seekTo(1_000);
        player.load(params("sample1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("loading:sample1"));
    }

    @Test
    public void aSecondLoadResumesWhereTheViewerLeft() throws Exception {
        start();
        VdoParams params = params("sample1");
        params.jwt = null;
        player.load(params);
        await(() -> events.contains("loaded:sample1"));
        player.seekTo(200_000);
        DownloadDatabase db = DownloadDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The resume store holds the position as the string "200000" in the pair's first field.
        // The test waits for it before stopping, so stop cannot race the write.
        await(() -> "200000".equals(db.getResumePosition("sample1").first));
        player.stop();

        events.clear();
        player.load(params);
        // A reload of the same params must come back at the stored 200_000 ms position, within one
        // second.
        await(() -> events.contains("loaded:sample1") && player.getCurrentPosition() >= 200_000);
        assertTrue(player.getCurrentPosition() < 201_000);
    }

    private static void savePlaybackMode(PlayerConfig.PlaybackMode mode) {
        // Builds a config with only the mode set and saves it; the tests call it before start(),
        // so the later hosts run in that mode.
        new PlayerConfig.Builder().setPlaybackMode(mode).build().saveSettings(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void releaseStopsPlaybackInTheDefaultMode() throws Exception {
        savePlaybackMode(PlayerConfig.PlaybackMode.DEFAULT);
        PlayerHost first = start();
        loadSample();
        first.release();
        start();
        // In DEFAULT mode the new host is not restored, and its player reads state 1.
        assertFalse(restored);
        assertEquals(1, player.getPlaybackState());
    }

    @Test
    public void aNewHostTakesOverPlaybackTheServiceKeepsOnBackPress() throws Exception {
        savePlaybackMode(PlayerConfig.PlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS);
        PlayerHost first = start();
        loadSample();
        player.seekTo(100_000);
        first.release();
        // In this mode, release leaves the first host's delegate released while playback carries
        // on. The next host reports a restore, with state 3 and the position still within a second
        // of 100_000.
        assertTrue(first.delegate.isReleased());

        start();
        await(() -> restored);
        assertEquals(3, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() >= 100_000 && player.getCurrentPosition() < 101_000);
    }

    @Test
    public void stopRetryAndRelease() throws Exception {
        PlayerHost host = start();
        loadSample();
        host.controller.f0();
        // After host.controller.f0() the player state reads 1, and retry brings it back to 3.
        assertEquals(1, player.getPlaybackState());
        player.retry();
        await(() -> player.getPlaybackState() == 3);

        player.stop();
        // stop resets the duration to 0.
        assertEquals(0, player.getDuration());
        // A config that arrives with no session still reaches the listeners.
        events.clear();
        // The raw sample1 metadata file is passed in directly as the config string.
        host.delegate.onConfigReceived(new String(java.nio.file.Files.readAllBytes(new File("sample/meta/sample1.json").toPath())));
        assertEquals(List.of("config"), events);
        events.clear();
        loadSample();

        // A session for the same media replaces the current one, which is disposed.
        PlayerDelegate.PlaybackSession first = host.delegate.current;
        host.delegate.loadMedia("sample1", null);
        // Waits for a new current session that already has a player, then checks that the replaced
        // session's loader was aborted.
        await(() -> host.delegate.current != first && host.delegate.current.player != null);
        assertTrue(first.loader.aborted);

        host.release();
        events.clear();
        player.load(params("sample-hls"));
        shadowOf(Looper.getMainLooper()).idle();
        // After release, a load produces no events even after an idle, and a transition to
        // UNPACKED throws IllegalStateException.
        assertTrue(events.isEmpty());
        assertThrows(IllegalStateException.class,
                () -> host.delegate.transitionTo(PlayerDelegate.State.UNPACKED, Pair.create(host.getView(), null)));
    }

    @Test
    public void serviceTrackerCountsStoresAndReportsASessionPlayedToItsEnd() throws Exception {
        start();
        loadSample();
        player.seekTo(300_000);
        // Twelve one-second steps from 300_000, then a seek to 595_000 and up to eight more steps
        // until the end. That is about 12 + 5 = 17 counted seconds, and the 15 to 18 range allows
        // for where the ticks fall.
        for (int i = 0; i < 12; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.seekTo(595_000);
        for (int i = 0; i < 8 && !events.contains("ended:sample1"); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("ended:sample1"));

        // Whole seconds counted by the service's tracker, received by the engine.
        long played = (Long) player.getProperty("totalPlayed");
        long covered = (Long) player.getProperty("totalCovered");
        assertTrue(played >= 15 && played <= 18);
        // The last second, at the very end, is played but lies past the covered range.
        assertEquals(played - 1, covered);
        long stored = Long.parseLong(DownloadDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getResumePosition("sample1").first);
        // The stored position must come from the stretch after 300_000, at most 12 s on, and not
        // from the 595_000 to 600_000 tail.
        assertTrue(stored >= 305_000 && stored <= 312_000);

        await(() -> !server.analyticsPosts().isEmpty());
        // The first analytics post carries the media id and a snapshot object that includes
        // totalPlayed.
        JSONObject report = new JSONObject(server.analyticsPosts().get(0));
        assertEquals("sample1", report.getString("mediaId"));
        assertTrue(report.getJSONObject("snapshot").has("totalPlayed"));
    }

    @Test
    public void streamErrorReachesTheListenersAndTheAnalyticsEndpoint() throws Exception {
        start();
        player.load(params("sample-missing"));
        await(() -> !errors.isEmpty());
        // A missing stream yields 5132, and an analytics post containing the quoted key "error"
        // follows.
        assertEquals(5132, errors.get(0).errorCode);
        await(() -> server.analyticsPosts().stream().anyMatch(p -> p.contains("\"error\"")));
    }

    @Test
    public void protectedStreamIsRefusedItsLicenceAndNeverPlays() throws Exception {
        PlayerHost host = start();
        List<Integer> states = new ArrayList<>();
        // Records every int passed to the controller listener's e0, so the test can check that 3
        // never appears while the licence is refused.
        host.controller.z0(new androidx.media3.common.Player.Listener() {
            @Override
            public void e0(int state) {
                states.add(state);
            }
        });
        player.load(params("sample-protected"));
        await(() -> !errors.isEmpty());
        assertEquals(2005, errors.get(0).errorCode);
        // Exactly one licence request is sent, and it carries the params' otp.
        assertEquals(1, server.licenseRequests().size());
        assertEquals("otp-1", new JSONObject(server.licenseRequests().get(0)).getString("otp"));
        assertFalse(states.contains(3));
        assertFalse(events.contains("loaded:sample-protected"));

        errors.clear();
        // A refused licence does not block the next load; sample1 then loads with no error.
        loadSample();
        assertTrue(errors.isEmpty());
    }

    @Test
    public void listedLicenceRefusalIsRetriedOnceAtL3() throws Exception {
        start();
        player.load(params("sample-protected-l3"));
        await(() -> !errors.isEmpty());
        assertEquals(2005, errors.get(0).errorCode);
        // The first request goes out with l3EnforcementValue "false" and the single retry with
        // "true". One further second of idling still leaves just one reported error.
        assertEquals(2, server.licenseRequests().size());
        assertEquals("false", new JSONObject(server.licenseRequests().get(0)).getString("l3EnforcementValue"));
        assertEquals("true", new JSONObject(server.licenseRequests().get(1)).getString("l3EnforcementValue"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, errors.size());
    }

    private List<Integer> selectedVideoBitrates() {
        // Idles first so that a track selection posted to the main thread is applied before the
        // selected tracks are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> bitrates = new ArrayList<>();
        for (TrackOption t : player.getSelectedTracks()) if (t.type == 2) bitrates.add(t.bitrate);
        return bitrates;
    }

    @Test
    public void aCapOfEarlierMediaIsLiftedOnTheNextLoad() throws Exception {
        start();
        VdoParams capped = params("sample1");
        capped.maxBitrateKbps = 1000;
        player.load(capped);
        await(() -> events.contains("loaded:sample1"));
        // A cap of 1000 kbps leaves only the 800_000 bps video track, which is 800 kbps. The next
        // load without a cap must be able to select 2_500_000.
        assertEquals(List.of(800_000), selectedVideoBitrates());

        player.load(params("sample-hls"));
        await(() -> events.contains("loaded:sample-hls"));
        assertTrue(selectedVideoBitrates().contains(2_500_000));
    }

    @Test
    public void totalsStartAtZeroForTheNextMedia() throws Exception {
        start();
        loadSample();
        for (int i = 0; i < 6; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue((Long) player.getProperty("totalPlayed") >= 5);

        player.load(params("sample-hls"));
        await(() -> events.contains("loaded:sample-hls"));
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long played = (Long) player.getProperty("totalPlayed");
        // Totals restart for the new media: after 3 s of sample-hls, totalPlayed is 1 to 3 rather
        // than 5 or more carried over.
        assertTrue(played >= 1 && played <= 3);
    }

    @Test
    public void aClipStoresPositionsOnTheFullMediaScale() throws Exception {
        start();
        loadSample();
        VdoParams clip = params("sample1");
        clip.clipEnabled = true;
        clip.startMs = 60_000;
        clip.endMs = 400_000;
        events.clear();
        player.load(clip);
        await(() -> events.contains("loaded:sample1"));
        // A seek to 20_000 on the clip's scale is 60_000 + 20_000 = 80_000 on the full media.
        // After about 6 s the stored value lies between 80_000 and 87_000.
        player.seekTo(20_000);
        for (int i = 0; i < 6; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long stored = Long.parseLong(DownloadDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getResumePosition("sample1").first);
        assertTrue(stored >= 80_000 && stored <= 87_000);
    }

    @Test
    public void loadsAfterARestoredStartKeepTheirOwnIds() throws Exception {
        savePlaybackMode(PlayerConfig.PlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS);
        start();
        loadSample();
        hosts.get(0).release();
        PlayerHost host = start();
        await(() -> restored);
        player.load(params("sample-hls"));
        await(() -> events.contains("loaded:sample-hls"));
        // After a restored start, the id read through getCurrentMediaItem().a_4 is the new load's
        // id, not the restored one.
        assertEquals("sample-hls", host.controller.getCurrentMediaItem().a_4);
    }
}
