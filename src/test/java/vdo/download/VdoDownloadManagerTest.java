/*
 * Robolectric tests drive the download manager end to end against a local StandInServer that
 * serves the "sample" folder. Each test gets a fresh manager singleton, and a shared listener
 * turns its callbacks into strings in events, or into SessionEvents in failures. The tests wait on
 * those lists through await, which moves the main looper forward while background work runs. They
 * cover a clear download through pause, resume, completion, offline playback and removal; two
 * licence failures; a missing permission; request validation; and the preload worker.
 */
package vdo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.download.DownloadTask;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import settings.Clock;
import vdo.media.CaptionEntry;
import vdo.media.TrackOption;
import vdo.meta.ManifestParser;
import vdo.storage.DownloadDatabase;
import vdo.storage.OfflineMediaInfo;
import vdo.support.VdoUtils;

@RunWith(RobolectricTestRunner.class)
public class VdoDownloadManagerTest {

    /**
     * The permission test takes this name out of the package's requested permissions; the other
     * tests count on it staying there.
     */
    private static final String DATA_SYNC = "android.permission.FOREGROUND_SERVICE_DATA_SYNC";  // declared, so granted

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds entries such as "state:2", "started:sample1", "completed:sample1" and
     * "removed:sample1", which the tests look up by exact text.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Failures are kept in arrival order, so index 0 is the first onFailed and index 1 the second.
     */
    private final List<SessionEvents> failures = new ArrayList<>();
    private StandInServer server;
    private VdoDownloadManager manager;

    private final VdoDownloadManager.DownloadListener listener = new VdoDownloadManager.DownloadListener() {
        @Override
        public void onStateChanged(String id, SessionEvents st) {
            events.add("state:" + st.state);
        }

        @Override
        public void onRemoved(String id) {
            events.add("removed:" + id);
        }

        @Override
        public void onCompleted(String id, SessionEvents st) {
            events.add("completed:" + id);
        }

        @Override
        public void onFailed(String id, SessionEvents st) {
            failures.add(st);
        }

        @Override
        public void onStarted(String id, SessionEvents st) {
            events.add("started:" + id);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(new File("sample"));
        // Clearing the singleton makes getInstance build a new manager for this test instead of
        // handing back the one from the previous test.
        VdoDownloadManager.instance = null;
        manager = VdoDownloadManager.getInstance(context);
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        // The listener is removed first so that it records nothing while the server shuts down.
        manager.removeListener(listener);
        server.stop();
    }

    /**
     * Polls up to 500 times; each round moves the main looper's clock on by 50 ms and sleeps 5 ms
     * of real time so worker threads can progress, for at most about 25 s of looper time. It then
     * checks once more and fails the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DownloadRequest request(String manifest) {
        TrackOption[] tracks = {
                new TrackOption(VdoUtils.packIndices(0, 0), 2, 360, 640, 800_000, null, null, "avc1.4d401e", "video/mp4", "video", 0),
                new TrackOption(VdoUtils.packIndices(1, 0), 1, -1, -1, 128_000, "en", "en", "mp4a.40.2", "audio/mp4", "audio", 0)};
        OfflineMediaInfo media = new OfflineMediaInfo("sample1", tracks, new MediaDetails("sample1", "Sample video", "A sample"));
        media.manifestUrl = server.baseUrl() + "/" + manifest;
        media.licenseUrl = server.baseUrl() + "/license/wv";
        media.posterUrl = server.baseUrl() + "/poster.png";
        media.captions.add(new CaptionEntry(server.baseUrl() + "/captions_en.vtt", "en", "English", "subtitles", "c1"));
        DownloadRequest request = new DownloadRequest(new DownloadRequest.Selection(media, 0, 1));
        request.displayTitle = "Sample";
        return request;
    }

    /**
     * Both listings are filtered to "sample1" and answer through a callback, so this waits for the
     * first answer and returns it.
     */
    private List<SessionEvents> query(boolean completed) throws InterruptedException {
        List<List<SessionEvents>> result = new ArrayList<>();
        VdoDownloadManager.DownloadRequestBuilder query = new VdoDownloadManager.DownloadRequestBuilder().setMediaIds("sample1");
        if (completed) manager.queryCompletedDownloads(query, result::add);
        else manager.queryAllDownloads(query, result::add);
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Opens a SimpleCache on the "exoplayer" folder under the download directory, the place where
     * these tests look for downloaded media.
     */
    private File cached(String url) {
        return new SimpleCache(new File(DownloadTask.getDownloadDir(context), "exoplayer")).fileFor(url);
    }

    @Test
    public void clearSampleDownloadsPausesResumesAndIsRemoved() throws Exception {
        manager.startDownload(request("manifest.mpd"));
        await(() -> events.contains("started:sample1"));
        manager.pauseDownload("sample1");
        // Right after pauseDownload the status for the id is 3; after completion it is 5, as
        // checked below.
        assertEquals(3, (int) manager.queryStatus(new String[]{"sample1"}).get("sample1"));
        List<SessionEvents> all = query(false);
        // The listed title comes from MediaDetails ("Sample video"), not from request.displayTitle
        // ("Sample"). A paused download shows in the full listing but not in the completed one.
        assertEquals("Sample video", all.get(0).request.title);
        assertTrue(query(true).isEmpty());

        manager.resumeDownload("sample1");
        await(() -> events.contains("completed:sample1"));
        // A state 2 callback must have been seen on the way to completion.
        assertTrue(events.contains("state:2"));
        assertEquals(5, (int) manager.queryStatus(new String[]{"sample1"}).get("sample1"));
        assertEquals(100, query(true).get(0).percent);
        assertEquals(1, query(false).size());
        // The manifest, the chosen 360p video and the audio are on disk; the 720p video is not.
        assertTrue(cached(server.baseUrl() + "/manifest.mpd").exists());
        assertTrue(cached(server.baseUrl() + "/video_360.mp4").exists());
        assertTrue(cached(server.baseUrl() + "/audio_en.mp4").exists());
        assertFalse(cached(server.baseUrl() + "/video_720.mp4").exists());
        // Side files lie in the media's own folder, so other media with the same file names keep theirs.
        File poster = new File(DownloadTask.getDownloadDir(context), "posters/sample1/poster.png");
        // The caption and the poster are awaited rather than asserted, since they may still be
        // written after onCompleted has fired.
        await(new File(DownloadTask.getDownloadDir(context), "captions/sample1/captions_en.vtt")::exists);
        await(poster::exists);
        // At least one notification must have been posted while the download ran.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        // With the servers gone, the completed download plays through the player host.
        server.stop();
        // PlayerHost needs a live Activity, so one is built and taken through setup first.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.ralronia.aegis.player.PlayerHost host = new com.ralronia.aegis.player.PlayerHost(activity);
        List<com.ralronia.aegis.player.CalvaRix> players = new ArrayList<>();
        host.initialize(new com.ralronia.aegis.player.PlayerHost.InitializationListener() {
            @Override
            public void onInitializationSuccess(com.ralronia.aegis.player.PlayerHost h, com.ralronia.aegis.player.CalvaRix player, boolean restored) {
                players.add(player);
            }

            @Override
            public void onInitializationFailure(com.ralronia.aegis.player.PlayerHost h, vdo.media.PlaybackEvent event) {
            }
        });
        // Initialization reports back through the listener, so the test waits until a player has
        // been delivered.
        await(() -> !players.isEmpty());
        vdo.params.VdoParams params = new vdo.params.VdoParams();
        params.videoId = "sample1";
        players.get(0).load(params);
        // State 3 is ready in the player's state numbering (1 idle, 2 buffering, 3 ready, 4
        // ended); the duration of 600_000 ms is 10 minutes.
        await(() -> players.get(0).getPlaybackState() == 3);
        assertEquals(600_000, players.get(0).getDuration());
        assertEquals(2, players.get(0).getTrackInfo().sourceType);
        host.release();

        manager.removeDownloads("sample1");
        // Once when the id is marked for removal, once when the download manager has removed it.
        await(() -> events.stream().filter("removed:sample1"::equals).count() == 2);
        // After removal the cached media, the poster, the status entry and the completed listing
        // are all gone, and no failure was reported at any point.
        assertFalse(cached(server.baseUrl() + "/video_360.mp4").exists());
        assertFalse(poster.exists());
        assertTrue(manager.queryStatus(new String[]{"sample1"}).isEmpty());
        assertTrue(query(true).isEmpty());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void protectedSampleEndsInTheRefusedLicence() throws Exception {
        // The licence is refused, so the download fails with 2005 and onStarted is never called.
        manager.startDownload(request("protected.mpd"));
        await(() -> !failures.isEmpty());
        assertEquals(2005, failures.get(0).errorCode);
        assertFalse(events.contains("started:sample1"));

        // Protection whose scheme data is not in the manifest is refused with an error, not silence.
        File noSchemeData = File.createTempFile("noscheme", ".mpd");
        java.nio.file.Files.writeString(noSchemeData.toPath(), java.nio.file.Files.readString(new File("sample/protected.mpd").toPath())
                .replaceAll("<cenc:pssh>[^<]*</cenc:pssh>", ""));
        DownloadRequest request = request("protected.mpd");
        ((OfflineMediaInfo) request.selection.media).manifestUrl = noSchemeData.getPath();
        manager.startDownload(request);
        // failures still holds the first test's entry, so the second failure is read at index 1.
        await(() -> failures.size() == 2);
        assertEquals(1001, failures.get(1).errorCode);
        assertFalse(events.contains("started:sample1"));
    }

    @Test
    public void downloadNeedsTheDataSyncPermission() throws Exception {
        // An app whose manifest leaves the permission out.
        android.content.pm.PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        List<String> declared = new ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
        declared.remove(DATA_SYNC);
        info.requestedPermissions = declared.toArray(new String[0]);
        manager.startDownload(request("manifest.mpd"));
        await(() -> !failures.isEmpty());
        assertEquals(1007, failures.get(0).errorCode);
    }

    @Test
    public void requestsWithTooManyTracksOfATypeAreRefused() {
        DownloadRequest twoVideos = request("manifest.mpd");
        // Copying option 0 over option 1 leaves two video options and no audio option.
        twoVideos.selection.media.trackOptions[1] = twoVideos.selection.media.trackOptions[0];
        try {
            manager.startDownload(twoVideos);
            // An AssertionError is not caught by the IllegalArgumentException clause below, so a
            // request that is accepted fails the test.
            throw new AssertionError("accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("One video track is allowed at most", expected.getMessage());
        }
    }

    @Test
    public void preloadCachesTheStartPosterAndMetadata() throws Exception {
        String metaData;
        // Metadata is fetched from the server's meta URL and then fed both to the worker and to
        // ManifestParser.
        try (InputStream in = new URL(server.metaUrl() + "sample1").openStream()) {
            metaData = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A cache of its own in the app cache folder, kept apart from the download cache that the
        // other test uses.
        SimpleCache cache = new SimpleCache(new File(context.getCacheDir(), "preload"));
        // A budget of 0 MB stops after the first media file.
        OneTimeWorkRequest request = VideoPreloadWorker.Companion.buildRequest(new CacheDataSource.Factory(cache), cache, "sample1",
                Uri.parse(server.baseUrl() + "/manifest.mpd"), metaData, server.metaUrl() + "sample1", "en",
                new ManifestParser(metaData).buildSettings("sample1", null, null), new Clock(0));
        // get() blocks on the enqueue future before the test checks the results.
        ListenableWorker.Result result = WorkManager.getInstance(context).enqueue(request).get();
        assertTrue(result.succeeded);
        // The metadata ends up as a single entry in DownloadDatabase, and the poster lands in the
        // download folder, not in the preload cache.
        await(() -> DownloadDatabase.getInstance(context).size() == 1);
        assertTrue(new File(DownloadTask.getDownloadDir(context), "posters/sample1/poster.png").exists());
        assertTrue(cache.fileFor(server.baseUrl() + "/manifest.mpd").exists());
        assertTrue(cache.fileFor(server.baseUrl() + "/video_360.mp4").exists());
        // The manifest and the 360p video are cached but the audio file is not.
        assertFalse(cache.fileFor(server.baseUrl() + "/audio_en.mp4").exists());

        // A manifest the server lacks ends the preload quietly instead of crashing the app.
        List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects crashes from any thread instead of letting them end the test run. The wait ends
        // either on a crash or on a log entry under the worker's tag, and the finally block puts
        // back the previous handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            WorkManager.getInstance(context).enqueue(VideoPreloadWorker.Companion.buildRequest(new CacheDataSource.Factory(cache), cache, "sample1",
                    Uri.parse(server.baseUrl() + "/missing.mpd"), metaData, server.metaUrl() + "sample1", "en",
                    new ManifestParser(metaData).buildSettings("sample1", null, null), new Clock(0))).get();
            await(() -> !uncaught.isEmpty() || !org.robolectric.shadows.ShadowLog.getLogsForTag("VideoPreloadWorker").isEmpty());
            assertTrue(uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
