package cast.player;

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
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<PlaybackEvent> errors = new ArrayList<>();
    private StandInServer server;
    private CastCalvaRix player;
    private I3.e_2 session;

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
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        I3.b_2 castContext = I3.b_2.getSharedInstance(context);
        player = new CastCalvaRix(castContext);
        player.addPlaybackEventListener(listener);
        session = castContext.d().startSession(new CastDevice("Living room"));
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
        System.clearProperty("calvarix.api");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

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
        player.load(params("sample1"));
        await(() -> events.contains("loaded:sample1"));
        MediaInfo media = session.s().j();
        assertEquals(server.baseUrl() + "/manifest.mpd", media.contentId);
        assertEquals("application/dash+xml", media.contentType);
        assertEquals("English", media.tracks.get(0).name);
        assertEquals(server.baseUrl() + "/captions_en.vtt", media.tracks.get(0).contentId);
        assertArrayEquals(new long[]{1}, session.s().k().activeTrackIds);
        JSONObject custom = media.q();
        assertEquals(params("sample1").playbackInfo, custom.getString("playbackInfo"));
        assertEquals("Sample video", new JSONObject(custom.getString("meta")).getString("title"));
        assertTrue(custom.getString("licenseUrl").startsWith(server.baseUrl() + "/license/wv?otp=otp-1"));
        assertEquals(600_000, player.getDuration());

        player.setPlayWhenReady(false);
        await(() -> events.contains("state:false:3"));
        assertEquals(3, session.s().m());
        player.setPlayWhenReady(true);
        player.seekTo(597_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.contains("progress"));
        await(() -> events.contains("ended"));
        assertEquals(4, player.getPlaybackState());

        player.load(params("sample1"));
        await(() -> events.stream().filter("loaded:sample1"::equals).count() == 2);
        player.stop();
        assertEquals(1, session.s().m());
    }

    @Test
    public void failingMetadataFetchGivesItsErrorCode() throws Exception {
        player.load(params("no-such-video"));
        await(() -> !errors.isEmpty());
        assertEquals(5122, errors.get(0).errorCode);
        VdoParams noToken = params("sample1");
        noToken.playbackInfo = null;
        player.load(noToken);
        await(() -> errors.size() == 2);
        assertEquals(4101, errors.get(1).errorCode);
    }
}
