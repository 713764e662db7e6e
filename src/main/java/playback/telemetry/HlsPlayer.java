package playback.telemetry;

import android.content.Context;
import android.view.SurfaceView;

import vdo.analytics.Analytics;

/**
 * Player for HLS ("hlse") sources: the DASH player's flow on the metadata's HLS stream.
 */
public class HlsPlayer extends VdoDashPlayer {

    public HlsPlayer(Context context, C0.L_2 nativePlayer, SurfaceView playerView, Analytics analytics) {
        super(context, nativePlayer, playerView, analytics);
    }

    @Override
    public String streamType() {
        return StreamType.HLSE.value;
    }

    @Override
    public String mimeType() {
        return "application/x-mpegURL";
    }
}
