package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.ralronia.aegis.player.CalvaRix;
import com.ralronia.aegis.player.PlayerHost;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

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
 * media from a server that is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleApp {

    private CalvaRix player;
    private boolean ended;
    private PlaybackEvent error;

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
            print("onPlayerStateChanged playWhenReady=" + playWhenReady + " state=" + VdoUtils.getStateName(playbackState));
        }

        @Override
        public void onTracksChanged(TrackOption[] tracks, TrackOption[] selectedTracks) {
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
        System.setProperty("calvarix.api", server.baseUrl() + "/api/");
        // The device decodes H.264 up to 1280x720.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerHost host = new PlayerHost(activity);
        activity.setContentView(host.getView());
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
        await(() -> player != null);
        player.addPlaybackEventListener(printer);

        player.load(params("sample1"));
        await(() -> player.getPlaybackState() == 3);
        print("duration " + player.getDuration() + " ms");
        for (TrackOption track : player.getAvailableTracks()) print("track " + describe(track));
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("position " + player.getCurrentPosition() + " ms");

        player.seekTo(590_000);
        print("seeked to " + player.getCurrentPosition() + " ms");
        for (TrackOption track : player.getAvailableTracks()) {
            if (track.type == 3) player.setSelectedTracks(new TrackOption[]{track});
        }
        for (TrackOption track : player.getSelectedTracks()) print("selected " + describe(track));
        for (int i = 0; i < 12 && !ended; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("state " + VdoUtils.getStateName(player.getPlaybackState()));
        print("seconds played " + player.getProperty("totalPlayed") + ", covered " + player.getProperty("totalCovered"));
        await(() -> !server.analyticsPosts().isEmpty());
        print("analytics reports at the server: " + server.analyticsPosts().size());

        player.load(params("no-such-video"));
        await(() -> error != null);
        print("unknown media: error " + error.errorCode);

        error = null;
        server.stop();
        player.load(params("sample-hls"));
        await(() -> error != null);
        print("server gone: error " + error.errorCode);
        host.release();
    }

    private static VdoParams params(String videoId) throws Exception {
        VdoParams params = new VdoParams();
        params.videoId = videoId;
        params.playbackInfo = VdoUtils.encodeVideoId(videoId);
        params.otp = "sample-otp";
        return params;
    }

    private static String describe(TrackOption t) {
        return "type=" + t.type + " lang=" + t.language + " label=" + t.label + " " + t.width + "x" + t.height + " " + t.bitrate + "bps";
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
