package playback.telemetry;

import android.content.Context;
import android.view.SurfaceView;

import vdo.analytics.Analytics;

/**
 * Player for "h6" sources: DASH manifests served under the metadata's h6 stream. The engine
 * applies the resume position as soon as an h6 source is prepared.
 */
public class H6Player extends VdoDashPlayer {

    public H6Player(Context context, C0.L_2 nativePlayer, SurfaceView playerView, Analytics analytics) {
        super(context, nativePlayer, playerView, analytics);
    }

    @Override
    public String streamType() {
        return StreamType.H6.value;
    }
}
