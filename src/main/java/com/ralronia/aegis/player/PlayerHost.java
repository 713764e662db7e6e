package com.ralronia.aegis.player;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.ralronia.aegis.player.internal.VdoPlaybackService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import params.PlaybackSnapshot;
import playback.telemetry.PlaybackSettings;
import playback.telemetry.PlayerDelegate;
import playback.telemetry.VideoSurfaceView;
import vdo.media.PlaybackEvent;
import vdo.meta.ErrorCodes;

/**
 * Hosts a player in an app's screen: the video view, and a player connected to the playback
 * service's session. Kept across an Activity's recreation, it packs the player when the old view
 * goes (detachView) and unpacks it where it stood into the new one (attachView).
 */
public class PlayerHost {

    public interface InitializationListener {
        /** restored: the service was already playing, and the player took its media over. */
        void onInitializationSuccess(PlayerHost host, CalvaRix player, boolean restored);

        void onInitializationFailure(PlayerHost host, PlaybackEvent event);
    }

    public interface PrepareListener {
        void onPrepared();
    }

    public final Context context;
    public VideoSurfaceView view;
    public MediaController controller;
    public PlayerDelegate delegate;
    public PlaybackSnapshot snapshot;
    /** The playback mode release follows; PlaybackSettings' playing mode when null. */
    public PlayerConfig.PlaybackMode playbackMode;

    /** @param context the Activity that shows the view */
    public PlayerHost(Context context) {
        this.context = context.getApplicationContext();
        view = new VideoSurfaceView(context, null);
    }

    public VideoSurfaceView getView() {
        return view;
    }

    /** Connects to the playback service and calls the listener back on the main thread. */
    public void initialize(InitializationListener listener) {
        SessionToken token = new SessionToken(context, new ComponentName(context, VdoPlaybackService.class));
        ListenableFuture<MediaController> future = new MediaController.Builder(context, token).buildAsync();
        future.addListener(() -> {
            try {
                controller = future.get();
            } catch (ExecutionException | InterruptedException e) {
                listener.onInitializationFailure(this, new PlaybackEvent(6101, ErrorCodes.getMessage(6101), -1));
                return;
            }
            delegate = new PlayerDelegate(context, controller, view, new WeakReference<>(null),
                    new WeakReference<>(null), new WeakReference<>(null), config -> { });
            int state = controller.getPlaybackState();
            if (controller.getCurrentMediaItem() != null && (state == 2 || state == 3)) {
                delegate.loadMedia(controller.getCurrentMediaItem().a_4,
                        () -> listener.onInitializationSuccess(this, delegate, true));
            } else {
                listener.onInitializationSuccess(this, delegate, false);
            }
        }, new Handler(Looper.getMainLooper())::post);
    }

    /** The view is going: keep where the player stands and pack it. */
    public void detachView() {
        snapshot = delegate.getSnapshot();
        delegate.pack();
        view = null;
    }

    /** A new view for the player, which goes on from the kept snapshot. */
    public VideoSurfaceView attachView(Context activity) {
        view = new VideoSurfaceView(activity, null);
        delegate.transitionTo(PlayerDelegate.State.UNPACKED, Pair.create(view, snapshot));
        snapshot = null;
        return view;
    }

    /** In the default playback mode the service's playback ends with the host; otherwise it goes on. */
    public void release() {
        if (delegate != null) delegate.release();
        String mode = playbackMode != null ? playbackMode.toString() : PlaybackSettings.getPlayingPlaybackMode(context);
        if (controller != null && PlayerConfig.PlaybackMode.DEFAULT.toString().equals(mode)) {
            controller.f0();
        }
        if (controller != null) controller.release();
    }
}
