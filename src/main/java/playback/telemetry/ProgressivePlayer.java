/*
 * Prepares unprotected sources with the DASH player's flow. prepareSource parses the metadata,
 * refills the caption list, takes the first profile's URL, keys the cache and media info by the
 * params' video id and builds the settings. It then posts message 2 to the main handler. Any parse
 * failure posts message 1 with an ErrorEvent of code 3100 instead. createMediaSource passes the
 * parent's result through a further chain of builder calls.
 */
package playback.telemetry;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import org.json.JSONException;

import vdo.analytics.Analytics;
import vdo.media.TrackInfo;
import vdo.meta.ErrorCodes;
import vdo.meta.ManifestParser;
import vdo.settings.PlayerSettings;
import vdo.support.VdoUtils;

/**
 * Player for unprotected sources (open URLs and live streams): the metadata's first stream entry
 * played as it is, without DRM.
 */
public class ProgressivePlayer extends VdoDashPlayer {

    public ProgressivePlayer(Context context, C0.L_2 nativePlayer, SurfaceView playerView, Analytics analytics) {
        super(context, nativePlayer, playerView, analytics);
    }

    @Override
    public void prepareSource(PlaybackRequest request) {
        try {
            parseMetadata(request.metaData);
            ManifestParser parser = new ManifestParser(request.metaData);
            // The list is cleared before filling, so a reused player does not keep the previous
            // media's captions.
            captionList.clear();
            parser.fillCaptions(captionList);
            // Only the first profile is played. An empty profile array throws
            // ArrayIndexOutOfBoundsException, which is caught below and reported as 3100.
            dashUrl = parser.getSourceUrl(parser.getProfiles()[0]);
            cacheKey = request.params.videoId;
            mediaInfo = new TrackInfo(1, cacheKey, lastUrl, lastSessionKey, durationMs);
            settingsProvider = parser.buildSettings(request.params.videoId, request.params.playerConfig, "");
        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            VdoUtils.log("VdoProgressive", Log.getStackTraceString(e));
            mainHandler.obtainMessage(1, new ErrorEvent(3100, ErrorCodes.getMessage(3100),
                    new PlaybackErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage()))).sendToTarget();
            // The return stops the ready message from following the error, so each call posts
            // exactly one of messages 1 and 2.
            return;
        }
        mainHandler.obtainMessage(2).sendToTarget();
    }

    @Override
    public C0.z_2 createMediaSource(Handler handler, String userAgent, PlayerSettings.PlaybackMode mode) {
        return super.createMediaSource(handler, userAgent, mode).a().d(null).h(null).a();
    }
}
