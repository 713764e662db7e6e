/*
 * Wraps a shared Media3 Player and one PlaybackSession at a time behind the CalvaRix interface,
 * moving through the CREATED, UNPACKED, PACKED and RELEASED states. A load or loadMedia call
 * builds a PlaybackSession whose SessionLoader is given this delegate as listener, and onPrepared
 * then builds a player for the stream type on the container's surface, passing it the stored
 * listeners and mute flag. Most getters and commands forward to the current session's player and
 * return fixed defaults when there is no session or no player yet. Listener dispatches and
 * onLoading notifications are posted to a main-looper handler, and a second handler runs the
 * delayed waiting message.
 */
package playback.telemetry;

import vdo.settings.PlayerSettings;

import vdo.media.ConfigProvider;
import android.util.Base64;
import vdo.media.PlaybackEvent;
import vdo.media.TrackInfo;
import vdo.media.TrackOption;

import params.ExtraConfig;
import vdo.params.VdoParams;
import params.PlaybackSnapshot;
import vdo.params.PlayerMetadata;

import androidx.media3.common.Player;

import vdo.captions.CaptionLoadListener;

import vdo.ads.AdEvent;

import com.ralronia.aegis.R;

import threading.ThreadChecker;

import vdo.analytics.Analytics;

import vdo.meta.ErrorCodes;
import vdo.meta.ManifestParser;

import vdo.storage.DownloadDatabase;

import vdo.support.VdoUtils;

import com.ralronia.aegis.player.PlayerHost;
import com.ralronia.aegis.player.CalvaRix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * 플레이어 인스턴스를 관리하는 delegate. 콜백 수신하여 적절한 상태 관리 및 콜백 처리 가능.
 */
public class PlayerDelegate implements CalvaRix, SessionLoader.LoaderListener {

    /**
     * Kept here so attachListeners can hand every listener to players built later; as a set it
     * ignores duplicates, and each loop iterates a snapshot, so adding or removing a listener
     * during a dispatch does not change that dispatch.
     */
    public final CopyOnWriteArraySet<CalvaRix.EventListener> listeners;
    public final ThreadChecker guard;
    public final Context context;
    /**
     * The shared Media3 player: every session is built against it, and its playback state decides
     * the waiting message and the prepare notification.
     */
    public final Player settings;
    public final WeakReference viewRef;
    public final WeakReference textureRef;
    public final WeakReference subtitleViewRef;
    /**
     * Carries posted listener dispatches and notifyLoaded calls; PACKED clears its queue.
     */
    public final Handler mainHandler;

    public AbstractCalvaRix.ConfigListener callback;

    /**
     * Set when UNPACKED is entered with a container and cleared by PACKED; while it is null,
     * setupPlayer makes no player and load skips the frame and waiting-view updates.
     */
    public VideoSurfaceView videoContainer;

    /**
     * Each place that replaces or clears this disposes the previous session first.
     */
    public PlaybackSession current;

    /**
     * A separate handler for the waiting-message timer, so clearing mainHandler never drops the
     * timer and clearing this one never drops dispatches.
     */
    public final Handler delayHandler;
    public TextView playProgressView;
    public PlayerHost.PrepareListener prepareListener;

    /**
     * Language of the last chosen type-3 option, or "none" for TrackOption.CAPTIONS_OFF. It is kept here
     * so getSnapshot can report it whatever the player state.
     */
    public String selectedCaptionLanguage;
    /**
     * Requested mute state: isMuted returns it while no player exists, and setupPlayer applies it
     * to each new player.
     */
    public boolean muted;

    public String mediaId;
    /**
     * Receives the Analytics object from each onPrepared; LiveData.setValue has to run on the main
     * thread.
     */
    public androidx.lifecycle.MutableLiveData metadataLiveData;

    /**
     * 상태 전환(transition)을 관리
     */
    public State state = State.CREATED;

    /**
     * 초기화
     * @param context
     * @param settings
     * @param container
     * @param view
     * @param texture
     * @param subtitle
     * @param callback
     */
    public PlayerDelegate(Context context, Player settings,
                          VideoSurfaceView container,
                          WeakReference view,
                          WeakReference texture,
                          WeakReference subtitle,
                          AbstractCalvaRix.ConfigListener callback) {
        this.selectedCaptionLanguage = null;
        this.metadataLiveData = new androidx.lifecycle.MutableLiveData();
        this.context = context;
        this.settings = settings;
        this.viewRef = view;
        this.textureRef = texture;
        this.subtitleViewRef = subtitle;
        this.callback = callback;
        // Most public methods begin with guard.check() before reading or changing session state.
        this.guard = ThreadChecker.forContext(context);
        listeners = new CopyOnWriteArraySet<>();
        mainHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());

        try {
            // Entering UNPACKED stores the container; the null snapshot means no session is
            // created yet. Exceptions are logged so construction still finishes.
            transitionTo(State.UNPACKED, Pair.create(container, null));
        } catch (Exception exception) {
            Log.e("PDelegate", Log.getStackTraceString(exception));
        }

        // show a waiting message if playback has not started after 5 seconds
        if (settings.getPlaybackState() == 1) {
            // The timer is dropped if load or seekTo clears delayHandler before it fires.
            delayHandler.postDelayed(() -> showWaitingView(container), 5000);
        }
    }

    @Override
    public boolean isMuted() {
        guard.check();
        // Falls back to the stored flag when there is no session or no player yet, for example
        // after setMuted but before onPrepared.
        return current == null ? muted : current.player == null ? muted : current.player.isMuted();
    }

    @Override
    public void play() {
        guard.check();
        if(current != null && current.player != null){
            // Before the session's player exists this does nothing, and the request is not queued.
            current.player.resumePlayback();
        }
    }

    @Override
    public void setMuted(boolean isMute) {
        guard.check();
        this.muted = isMute;
        if(current != null && current.player != null){
            current.player.setMuted(isMute);
        }
    }

    // 재생 플레이어 인스턴스를 생성
    @Override
    public void onPrepared(Object that, PlaybackRequest req, StreamType type, Analytics drm) {
        guard.check();
        VdoUtils.logInfo("PDelegate", "prepared");
        // The identity check ignores callbacks from any session other than the current one, and
        // any that arrive outside UNPACKED.
        if (this.state == State.UNPACKED && current != null && current == that) {
            current.callback = req;
            current.streamType = type;
            current.licenseInfo = drm;
            metadataLiveData.setValue(drm);
            // setupPlayer returns without a player when videoContainer is null, so these fields
            // are set but the accessors keep returning defaults.
            setupPlayer(current);

            // States 2 and 3 are Media3's STATE_BUFFERING and STATE_READY; when idle or ended, the
            // listener from loadMedia is not called. Any load call also sets prepareListener to
            // null first.
            if (settings.getPlaybackState() == 3 ||
                settings.getPlaybackState() == 2) {
                if(prepareListener != null)
                    prepareListener.onPrepared();
            }
        }
    }

    @Override
    public void onPrepareFailed(Object that, PlaybackEvent exception) {
        guard.check();
        VdoUtils.log("PDelegate", "not prepared "+exception.toString());
        // The same staleness rule as onPrepared; the error is posted, so listeners hear it only
        // after this call returns.
        if (state == State.UNPACKED && current != null && current == that) {
            mainHandler.post(() -> dispatchPlayerError(exception));
        }
    }

    private void dispatchPlayerError(PlaybackEvent exception) {
        // This runs later on the main looper and reports against whichever session is current at
        // that time; with no session the error is dropped.
        if (listeners == null || current == null) return;
        for (CalvaRix.EventListener l : listeners) {
            l.onError(current.source, exception);
        }
    }

    /**
     * Apply the action of the state that was just entered
     * @param transition container and cached snapshot, used when unpacking
     */
    public final void onStateTransition(Pair<VideoSurfaceView, PlaybackSnapshot> transition) {
        // Runs after state has already been updated, so it switches on the new state; CREATED has
        // no action.
        switch (state) {
            case UNPACKED:
                // UNPACKED with no pair keeps the existing videoContainer, which may be null after
                // PACKED.
                if (transition == null) return;
                videoContainer = transition.first;  // container
                // A snapshot rebuilds a session from its source and cached state, using the
                // mediaId from the last loadMedia.
                if (transition.second != null) {
                    loadSession(new PlaybackSession(mediaId, transition.second.source, settings, transition.second, context, this));
                }
                break;

            case PACKED:
                // The surface is detached only if the player lists command 27 among its available
                // commands.
                if (settings.getAvailableCommands().contains(27)) settings.clearVideoSurface();
                videoContainer = null;

                // Drops queued error dispatches and onLoading notifications so none of them fire
                // for the disposed session.
                mainHandler.removeCallbacksAndMessages(null);
                if (current != null) {
                    current.dispose();
                }
                current = null;
                break;

            case RELEASED:
                // Unlike PACKED, this keeps the container and pending main-handler posts.
                if (current != null) {
                    current.dispose();
                }
                current = null;
                break;
        }
    }

    /**
     * Get current playback snapshot
     *
     * @return snapshot, or null without a session
     */
    public PlaybackSnapshot getSnapshot() {
        guard.check();
        // Without a player the snapshot records position 0 and null tracks; live streams also get
        // null tracks.
        long position = 0;
        TrackOption[] tracks = null;
        if (current != null && current.player != null) {
            position = current.player.getCurrentPosition();
            if (!current.player.isLive()) tracks = current.player.getSelectableTracks();
        }
        // Speed and mute come from getPlaybackSpeed and isMuted, so without a player they fall
        // back to 1 and the stored mute flag.
        return current != null ? new PlaybackSnapshot(current.source, position, selectedCaptionLanguage, tracks, getPlaybackSpeed(), isMuted()) : null;
    }

    /**
     * Attach listeners to session player
     *
     * @param player session player
     */
    public final void attachListeners(AbstractCalvaRix player){
        if (listeners == null) return;
        for (CalvaRix.EventListener l : listeners) {
            // Called from setupPlayer so that a new player receives every listener added before it
            // existed.
            player.addPlaybackEventListener(l);
        }
    }

    /**
     * Create session for the current media item and load
     *
     * @param mediaId media id
     * @param prepareListener listener notified when prepared
     */
    public void loadMedia(String mediaId, PlayerHost.PrepareListener prepareListener) {
        this.mediaId = mediaId;
        this.prepareListener = prepareListener;
        // If the shared Player has no current item, or no params can be derived from it, nothing
        // is loaded.
        C0.z_2 t = settings.getCurrentMediaItem();
        if (t != null) {
            VdoParams playbackParams = PlayerSettings.getPlaybackParams(t);
            // Unlike load, this neither compares against the current source nor checks state;
            // loadSession and handleSession make those checks.
            if (playbackParams != null) loadSession(new PlaybackSession(mediaId, playbackParams, settings, null, context, this));
        }
    }

    /**
     * Show loading view
     *
     * @param container current video container
     */
    public final void showWaitingView(VideoSurfaceView container) {
        // Builds a centred white label (-1 is 0xFFFFFFFF) inside the container; load and seekTo
        // remove the one held in playProgressView.
        playProgressView = new TextView(container.getContext());
        String playProgressLabel = PlayerSettings.Localizer.getString(container.getContext(), "VDO_WAITING_FOR_VIDEO", R.string.vdo_waiting_for_video);
        playProgressView.setText(playProgressLabel);
        playProgressView.setTextColor(-1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        container.addView(playProgressView, lp);
    }


    /**
     * Get selected tracks
     */
    @Override
    public TrackOption[] getSelectedTracks() {
        guard.check();
        // Without a player, each call returns a new empty array rather than null.
        return current == null ? new TrackOption[0] : current.player == null ? new TrackOption[0] : current.player.getSelectableTracks();
    }

    /**
     * Get available tracks
     */
    @Override
    public TrackOption[] getAvailableTracks() {
        guard.check();
        return current == null ? new TrackOption[0] : current.player == null ? new TrackOption[0] : current.player.getTracks();
    }

    /**
     * Set selected tracks
     *
     * @param tracks selected tracks
     */
    @Override
    public void setSelectedTracks(TrackOption[] tracks) {
        guard.check();

        // tracks must not be null. Only the first type-3 option updates selectedCaptionLanguage.
        for (TrackOption track : tracks) {
            if (track.type == 3) {
                // TrackOption.CAPTIONS_OFF is matched by identity, not equals.
                selectedCaptionLanguage = track == TrackOption.CAPTIONS_OFF ? "none" : track.language;
                break;
            }
        }

        // The caption choice is recorded even with no player, but the selection itself is applied
        // only when a player exists.
        if (current != null && current.player != null) {
            current.player.selectTracks(tracks);
        }
    }

    @Override
    public boolean isPlayingAd() {
        guard.check();
        return current != null && current.player != null && current.player.isPlayingAd();
    }

    @Override
    public boolean isLoading() {
        guard.check();
        return current != null && current.player != null && current.player.isBuffering();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        guard.check();
        if (current != null && current.player != null) {
            current.player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        guard.check();
        // With nothing playing, the default is speed 1.
        return current == null ? 1 : current.player == null ? 1 : current.player.getPlaybackSpeed();
    }

    @Override
    public Object getProperty(String name) {
        guard.check();
        // Returns null for any name while there is no player.
        return (current == null || current.player == null) ? null : current.player.getProperty(name);
    }

    @Override
    public void setAds(AdEvent ads) {
        // The ads argument is ignored.
        guard.check();
    }

    @Override
    public void retry() {
        guard.check();
        // Retries on the player when one exists; a session without a player passes its own source
        // to load instead.
        if (current != null && current.player != null) {
            current.player.retry();
        } else if (current != null) {
            load(current.source);
        }
    }

    /**
     * Load video if not already active
     *
     * @param source video source
     */
    @Override
    public void load(VdoParams source) {
        // If the source equals the current session's source, the call is a no-op and even the
        // thread check is skipped; with no session it always proceeds.
        if (current == null || !current.source.equals(source)) {
            guard.check();

            // Cancels the pending waiting-message timer and drops the listener from loadMedia, so
            // this load's preparation does not call it.
            delayHandler.removeCallbacksAndMessages(null);
            prepareListener = null;

            // Skipped without videoContainer, which PACKED sets to null.
            if (videoContainer != null) videoContainer.notifyFrameAvailable(source);
            if (playProgressView != null && videoContainer != null) {
                playProgressView.setVisibility(View.GONE);
                videoContainer.removeView(playProgressView);
            }

            // Only UNPACKED creates a session; the other states just log and leave current as it
            // is.
            if (state == State.UNPACKED){
                loadSession(new PlaybackSession(mediaId, source, settings, null, context, this));
            } else if (state == State.PACKED) {
                VdoUtils.log("PDelegate", "Cannot load, player not ready");
            } else if (state == State.RELEASED) {
                VdoUtils.log("PDelegate", "released, cannot load");
            } else {
                VdoUtils.log("PDelegate", "Error loading");
            }
        }
    }

    @Override
    public void seekTo(long position) {
        guard.check();
        if (current != null && current.player != null) {
            current.player.seekTo(position);
        }
        // Seeking also cancels and hides the waiting message, even when there is no player yet.
        delayHandler.removeCallbacksAndMessages(null);
        if (playProgressView != null && videoContainer != null) {
            playProgressView.setVisibility(View.GONE);
            videoContainer.removeView(playProgressView);
        }
    }

    /**
     * Load session maybe or just dispose
     *
     * @param session handled session
     */
    public final void loadSession(PlaybackSession session) {
        // notifyShutter runs before the version check, so it happens even when the load is then
        // rejected.
        videoContainer.notifyShutter();
        try {
            // Sources flagged skipPlayerCheck bypass the Media3 version check.
            if (!session.source.skipPlayerCheck) VdoUtils.checkMedia3Version();
        } catch (RuntimeException ex) {
            String message = ex.getMessage();
            Log.e("CalvaRix", message == null ? "ExoPlayer not found" : message);
            // Example: an exception with a null message logs "ExoPlayer not found" and dispatches
            // code 1203 with the ErrorCodes text; a non-null message is used for both the log and
            // the event.
            if (message == null) message = ErrorCodes.getMessage(1203);
            PlaybackEvent error = new PlaybackEvent(1203, message, -1);
            mainHandler.post(() -> dispatchLoadError(session, error));

            // On this path current is unchanged and the rejected session is never loaded.
            return;
        }

        // In PACKED the session still becomes current, but handleSession returns before starting
        // its loader.
        if (state != State.RELEASED) {
            // Disposing first cancels the old loader and tears down its player before the new
            // session starts.
            if (current != null && current != session) {
                current.dispose();
            }
            current = session;
            handleSession(session);
        } else {
            VdoUtils.log("PDelegate", "released, cannot load");
        }
    }

    /**
     * Dispatch load error
     *
     * @param session failed session
     * @param error error to dispatch
     */
    public final void dispatchLoadError(PlaybackSession session, PlaybackEvent error) {
        // Reports against the failed session's own source, unlike dispatchPlayerError, which uses
        // the current one.
        if (listeners == null) return;
        for (CalvaRix.EventListener l : listeners) {
            l.onError(session.source, error);
        }
    }

    /**
     * Dispatch load event and do loading
     *
     * @param session handled session
     */
    public final void handleSession(final PlaybackSession session) {
        // Checked here because loadSession lets PACKED through.
        if (state != State.UNPACKED) {
            VdoUtils.log("PDelegate", "abort handle");
            return;
        }

        // dispatch loading event
        mainHandler.post(() -> notifyLoaded(session));

        // The onLoading post is queued before this synchronous load starts, so listeners receive
        // it only after handleSession returns.
        try {
            session.loader.load(context, session);
        } catch (Exception ex) {
            // Loader exceptions are logged and reach the listeners as a failed load.
            Log.e("PDelegate", Log.getStackTraceString(ex));
            // The session was just made current and state is UNPACKED, so onPrepareFailed accepts
            // it and posts the 5120 error to listeners.
            onPrepareFailed(session, new PlaybackEvent(5120, ErrorCodes.getMessage(5120), -1));
        }
    }

    public final void notifyLoaded(final PlaybackSession session) {
        if (listeners == null) return;
        // Checked when the posted runnable runs, so a loader aborted in the meantime produces no
        // onLoading.
        if (!session.loader.aborted) {
            for (CalvaRix.EventListener l : listeners) {

                l.onLoading(session.source);
            }
        }
    }

    /**
     * 플레이어 생성, 콜백
     * @param session
     */
    public final void setupPlayer(PlaybackSession session) {
        // With no container, for example after PACKED, no player is made and the session stays
        // without one.
        if (videoContainer == null) return;
        // Only DASH, HLSE and H6 get their own player classes; LIVE01, OPEN_URL and a null type
        // all fall through to ProgressivePlayer.
        if (StreamType.DASH == session.streamType) {
            session.player = new VdoDashPlayer(context, settings, videoContainer.surfaceView, session.licenseInfo);
        } else if (StreamType.HLSE == session.streamType) {
            session.player = new HlsPlayer(context, settings, videoContainer.surfaceView, session.licenseInfo);
        } else if (StreamType.H6 == session.streamType) {
            session.player = new H6Player(context, settings, videoContainer.surfaceView, session.licenseInfo);
        } else {
            session.player = new ProgressivePlayer(context, settings, videoContainer.surfaceView, session.licenseInfo);
        }
        session.player.setTrackCallback(textureRef);
        session.player.setCaptionListener(viewRef);
        session.player.setEventListenerRef(subtitleViewRef);
        // Listeners are attached before openMedia, so they are in place when opening starts.
        attachListeners(session.player);
        // The requested mute flag reaches a player made after it was set.
        session.player.setMuted(muted);
        // session.callback is the PlaybackRequest stored by onPrepared.
        session.player.openMedia(session.callback);
        // No ad event is passed; onAdEvent receives null.
        session.player.onAdEvent(null);
    }


    @Override
    public TrackInfo getTrackInfo() {
        guard.check();
        // Without a player the result is null, not an empty object.
        return current == null ? null : current.player == null ? null : current.player.getMediaInfo();
    }

    /**
     * Get config provider
     *
     * @return config
     */
    @Override
    public ConfigProvider getConfig() {
        guard.check();
        // Without a player, each call returns a new default ConfigProvider.
        return current == null ? new ConfigProvider() : current.player == null ? new ConfigProvider() : current.player.getConfig();
    }

    /**
     * Parse received config and dispatch it
     *
     * @param config config json
     */
    @Override
    public void onConfigReceived(String config) {
        try {
            ManifestParser parser = new ManifestParser(config);
            HashMap extraParams = new HashMap<>();
            // With no current session, parsing uses a new empty map and this initial video id.
            String videoId = "";
            PlaybackSession session = current;
            if (session != null) {
                VdoParams source = session.source;
                extraParams = source.extraParams;
                videoId = source.videoId;
            }
            ExtraConfig extraConfig = session == null ? null : session.source.extraConfig;
            ConfigProvider configProvider;
            // When extraConfig has data, that data's toString() is Base64-decoded with flag 0
            // (DEFAULT) and passed to parseWithData; otherwise plain parse is used.
            if (extraConfig != null && extraConfig.getData() != null) {
                configProvider = parser.parseWithData(videoId, extraParams, null, Base64.decode(extraConfig.getData().toString(), 0));
            } else {
                configProvider = parser.parse(videoId, extraParams, null);
            }
            // Listeners hear the config before the constructor's ConfigListener; a JSONException
            // from parsing skips both.
            for (CalvaRix.EventListener listener : listeners) {
                listener.onConfigLoaded(configProvider);
            }
            callback.onConfig(configProvider);
        } catch (JSONException e) {
            VdoUtils.log("PDelegate", Log.getStackTraceString(e));
        }
    }

    @Override
    public void release() {
        try {
            // Every state may move to RELEASED, and RELEASED then rejects any other target, so
            // later loads only log. Unlike pack, this does not clear listeners.
            transitionTo(State.RELEASED, null);
        } catch (Exception exception) {
            Log.e("PDelegate", Log.getStackTraceString(exception));
        }
    }

    /**
     * Safe stop player
     */
    @Override
    public void stop() {
        if (current != null) {
            // State is unchanged, unlike release or pack, so an UNPACKED delegate can load again
            // afterwards; no thread check is made.
            current.dispose();
        }
        current = null;  // stop
    }

    @Override
    public boolean isLive() {
        guard.check();
        return current != null && current.player != null && current.player.isLive();
    }

    @Override
    public int getBufferedPercentage() {
        guard.check();
        return current == null ? 0 : current.player == null ? 0 : current.player.getBufferedPercentage();
    }

    @Override
    public long getBufferedPosition() {
        guard.check();
        return current == null ? 0L : current.player == null ? 0L : current.player.getBufferedPosition();
    }

    @Override
    public long getDuration() {
        guard.check();
        return current == null ? 0L : current.player == null ? 0L : current.player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        guard.check();
        return current == null ? 0L : current.player == null ? 0L : current.player.getCurrentPosition();
    }

    @Override
    public int getPlaybackState() {
        guard.check();
        // 1 matches the idle state that the constructor tests on the shared Player.
        return current == null ? 1 : current.player == null ? 1 : current.player.getPlaybackState();
    }

    @Override
    public void addPlaybackEventListener(CalvaRix.EventListener listener) {
        guard.check();
        if (listener != null && listeners != null) {
            // Stored for players built later and also added to the current player directly,
            // because attachListeners runs only when a player is built.
            listeners.add(listener);
            if (current != null && current.player != null) current.player.addPlaybackEventListener(listener);
        }
    }

    @Override
    public void removePlaybackEventListener(CalvaRix.EventListener listener) {
        guard.check();
        if (listener != null && listeners != null) {
            // Removed from both places, so neither the current player nor a later one calls it.
            listeners.remove(listener);
            if (current != null && current.player != null) current.player.removePlaybackEventListener(listener);
        }
    }

    @Override
    public void loadCaptions(String language, CaptionLoadListener loadListener) {
        guard.check();
        if (current != null && current.player != null){
            current.player.loadCaptions(language, loadListener);
        }
    }

    @Override
    public PlayerMetadata getMetadata() {
        guard.check();
        return current != null && current.player != null
                ? current.player.getCurrentMetadata()
                : PlayerMetadata.EMPTY;
    }

    @Override
    public boolean getPlayWhenReady() {
        guard.check();
        // Reports the player's isPlaying, not the last value passed to setPlayWhenReady.
        return current != null && current.player != null && current.player.isPlaying();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        guard.check();
        if (current != null && current.player != null) {
            current.player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public boolean isOffline() {
        guard.check();
        // Reads the offline flag from the mode of the PlaybackRequest stored by onPrepared; false
        // until then.
        return current != null && current.callback != null && current.callback.mode.isOffline();
    }

    /** The session's audio is the playback service's; it has no id of its own here. */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /** No ads play (setAds takes none). */
    @Override
    public void skipAd() {
        guard.check();
    }

    /**
     * Clear listeners and pack player
     */
    public void pack() {
        guard.check();
        // Clearing before the transition means that after a later unpack no listener is called
        // until listeners are added again.
        listeners.clear();
        try {
            transitionTo(State.PACKED, null);
        } catch (Exception exception) {
            Log.e("PDelegate", Log.getStackTraceString(exception));
        }
    }

    /**
     * check if released or not
     *
     * @return boolean
     */
    public boolean isReleased() {
        return (this.state == State.RELEASED);
    }

    public boolean isPacked() {
        return (this.state == State.PACKED);
    }

    /**
     * Simple state transition, do add action simply
     */
    public final void transitionTo(State next, Pair<VideoSurfaceView, PlaybackSnapshot> transition) {
        String change = state + " -> " + next;
        boolean allowed = true;
        // CREATED has no case, so it may move to any state, including itself.
        switch (state) {
            case RELEASED:
                allowed = next == State.RELEASED;
                break;

            // UNPACKED and PACKED share this rule: any target except CREATED, themselves included.
            // Example: PACKED -> UNPACKED passes, while RELEASED -> UNPACKED throws.
            case UNPACKED:
            case PACKED:
                allowed = next != State.CREATED;
        }
        // Thrown before state changes, so a rejected transition leaves the state and session as
        // they were; the callers in this class catch and log it.
        if (!allowed) throw new IllegalStateException("Transition not allowed: " + change);
        state = next;
        VdoUtils.logInfo("PDelegate", "Transition " + change);
        // Exceptions from the state action propagate to the caller after state has already
        // changed.
        onStateTransition(transition);
    }

    public enum State {
        CREATED,
        UNPACKED,
        PACKED,
        RELEASED;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static State[] all(){
            return new State[] {
                    CREATED,
                    UNPACKED,
                    PACKED,
                    RELEASED
            };
        }
    }

    /**
     * One load attempt: source, loader and the optional cached snapshot are fixed at construction,
     * and the other fields stay null until onPrepared and setupPlayer fill them.
     */
    public static class PlaybackSession {
        public final VdoParams source;
        public final SessionLoader loader;

        public final PlaybackSnapshot cachedState;
        public AbstractCalvaRix player;
        public PlaybackRequest callback;
        public StreamType streamType;
        public Analytics licenseInfo;

        public PlaybackSession(String mediaId, VdoParams source, Player settings, PlaybackSnapshot cachedState, Context context, SessionLoader.LoaderListener listener) {
            this.source = source;
            this.cachedState = cachedState;
            // Computed once by comparing the shared Player's current media with this source, then
            // handed to the loader along with the download database.
            boolean playingSame = VdoUtils.isPlayingSameMedia(settings, source);
            this.loader = new SessionLoader(context, mediaId, source, cachedState, playingSame, DownloadDatabase.getInstance(context), listener);
        }

        public void dispose() {
            // The loader is cancelled first; then the player, if setupPlayer made one, is stopped,
            // released and has its resources freed, in that order.
            loader.cancel();
            if (player != null) {
                player.stop();
                player.release();
                player.releaseResources();
            }
        }
    }
}
