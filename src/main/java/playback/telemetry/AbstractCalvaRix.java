/*
 * Wraps a media player behind PlayerInterface and turns its callbacks, local broadcasts and
 * failures into events for registered EventListeners. openMedia stores the PlaybackRequest, runs
 * an ADB check unless skipped, and hands off to the subclass's prepareSource; handleMessage case 2
 * calls startPlayback, which runs prepareMedia to build track-selection parameters, caption
 * language, bitrate caps, metadata and clipping, and may then apply a resume position. Player
 * callbacks and receivers can run off the main thread, so they post numbered messages to
 * mainHandler, and handleMessage dispatches them on the main looper. playbackRequest,
 * trackSelectionParams and the stopped, released and errorReported flags are shared across these
 * paths. stop() clears per-session state and unregisters the receivers, and releaseResources()
 * tears down the handlers and the background thread.
 */
package playback.telemetry;

import C0.J_2;
import C0.K_2;
import C0.e0_2;
import C0.i0_2;

import L0.i_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlayer;

import com.ralronia.aegis.player.CalvaRix;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.ads.AdEvent;
import vdo.analytics.Analytics;
import vdo.captions.CaptionCue;
import vdo.captions.CaptionLoadListener;
import search.CaptionSearcher;
import vdo.captions.SubtitleParser;
import vdo.cues.SubtitleCue;
import vdo.media.CaptionEntry;
import vdo.media.CaptionRoles;
import vdo.media.ConfigProvider;
import vdo.media.PlaybackEvent;
import vdo.media.TrackInfo;
import vdo.media.TrackOption;
import vdo.meta.ErrorCodes;
import vdo.meta.ErrorMessage;
import vdo.meta.ManifestParser;
import vdo.monitor.Connectivity;
import vdo.monitor.StateMonitor;
import vdo.params.OfflineInfo;
import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;
import vdo.prefs.CaptionPrefs;
import vdo.settings.ErrorCatalog;
import vdo.settings.PlayerSettings;
import vdo.storage.DownloadDatabase;
import vdo.subtitles.SubtitleTrack;
import vdo.support.VdoUtils;

/**
 * Subclasses supply the media source, source preparation, offline preparation and the mapping from
 * player errors to ErrorEvent; the rest of the playback lifecycle lives here.
 */
public abstract class AbstractCalvaRix implements PlayerInterface, Handler.Callback, StateMonitor.StateListener {
    /**
     * Registers playerListener. If the player is already in state 3 when it attaches, the listener
     * may not see that state as a change, so the current video size is dispatched and the same
     * Z(surfaceView) call that e0 makes on entering state 3 is made here.
     */
    private void attachListener() {
        exoPlayer.z0(playerListener);
        if (exoPlayer.f() == 3) {
            dispatchCue(exoPlayer.N());
            exoPlayer.Z(surfaceView);
        }
    }

    /**
     * Background thread started in the constructor; its looper backs playbackHandler, which
     * persists seek positions away from the main thread. releaseResources quits it.
     */
    public final HandlerThread playbackThread;
    public Context context;
    /**
     * Final, yet most methods still check it for null before use.
     */
    public final C0.L_2 exoPlayer;

    public SurfaceView surfaceView;

    /**
     * Bound to the main looper with this object as callback, so every message sent through
     * obtainMessage(...).sendToTarget() ends up in handleMessage. It also runs progressTicker.
     */
    public Handler mainHandler;
    public Handler playbackHandler;
    public final DownloadDatabase storage;
    public final Analytics analytics;

    /**
     * Copy-on-write set, so handler-thread iteration does not fail while other threads add or
     * remove listeners, and the same listener is never added twice.
     */
    public final CopyOnWriteArraySet<CalvaRix.EventListener> listeners;
    /**
     * loadCaptions indexes this list by the position that getCaptionTrackIndex returns, so its
     * order must match the order of type-3 options from getTracks. stop and releaseResources clear
     * it.
     */
    public final ArrayList<CaptionEntry> captionList;

    /**
     * Starts at L1 and is passed to createMediaSource. exceptionReceiver switches it to L3 for its
     * one retry, and while it is L3 that retry path is not taken again.
     */
    public PlayerSettings.PlaybackMode playbackState = PlayerSettings.PlaybackMode.L1;
    
    /**
     * Guards persistPlaybackPosition and applyResumePosition, which run on playbackHandler, the
     * main thread or a receiver and both read playbackRequest and storage.
     */
    public final Object lock = new Object();

    /**
     * Set from the enf_blocked_action broadcast; while true, exceptionReceiver skips the L3 retry.
     */
    public boolean enforcementBlocked = false;
    
    /**
     * Passed to CaptionSearcher on a new thread for each loadCaptionsAsync call, so several
     * threads may use it at the same time.
     */
    public final ConcurrentHashMap<String, SubtitleTrack> subtitleCache = new ConcurrentHashMap<>();

    public PlaybackRequest playbackRequest;
    /**
     * Key for stored resume positions, set by applyResumePosition and cleared by stop.
     */
    public String cacheKey;
    public String lastUrl;
    public String lastSessionKey;
    /**
     * Compared with startMs before clipping, with the resume position in the near-end rule, and
     * passed to hasReachedThreshold. stop resets it to 0.
     */
    public int durationMs;
    public TrackInfo mediaInfo;
    /**
     * Track choices from an online request, reapplied once in V after tracks appear and then set
     * to null.
     */
    public TrackOption[] pendingTracks;

    public ConfigProvider settingsProvider;
    public StateMonitor stateMonitor;

    /**
     * Last state that e0 saw, starting at 1. It is volatile because the player callback writes it,
     * and e0 compares it with the new state to detect entry into and exit from state 2.
     */
    public volatile int exoState = 1;

    /**
     * Makes finishPlayback run only once per session; stop resets it.
     */
    public volatile boolean finishRequested = false;

    /**
     * Until set, load failures go out through message 1 (notifyLoadError). Message 101 and the
     * first message 1 set it, after which message 108 routes errors to 103 (notifyErrorListeners).
     */
    public volatile boolean errorReported = false;

    /**
     * Every change copies it with F(), edits the copy, rebuilds it with D(), stores it here and
     * pushes it with C0. refreshTrackParams reloads it from the player.
     */
    public C0.a0_2 trackSelectionParams;
    
    /**
     * Volatile because the receivers and player callbacks read it. Once set, handleMessage drops
     * messages 1, 2, 101, 103 and 106.
     */
    public volatile boolean stopped = false;
    public boolean released = false;

    /**
     * Filled from the action_vdo_tc_tp broadcast. A totalPlayedMs of 0 means nothing has played
     * yet, which the L3 retry and the caption-error list both test.
     */
    public long totalPlayedMs = 0, totalCoveredMs = 0;

    /**
     * None of these weak references is set in the constructor. Their setters must run before
     * dispatchCue, deliverSubtitleCues or cue callbacks call get() on them.
     */
    public WeakReference<PlayerInterface.CaptionCallback> captionListenerRef;
    public WeakReference<PlayerInterface.TrackCallback> trackListenerRef;
    public WeakReference<h1.h_2> eventListenerRef;

    /**
     * Lets selectTracks report captionVisibilityTrue only when visibility turns on, not on every
     * caption selection.
     */
    public boolean captionVisible = false;
    /**
     * Allows one automatic resume for a caption-role error code. It is cleared when that resume
     * happens and set again each time the player enters state 3.
     */
    public boolean autoSelectEnabled = true;

    /**
     * Starts the background thread, creates both handlers and registers both local receivers. The
     * context must be non-null because DownloadDatabase and LocalBroadcastManager are built from
     * it here.
     */
    public AbstractCalvaRix(
            Context context,
            C0.L_2 exoPlayer,
            SurfaceView surfaceView,
            Analytics analytics) {

        this.context = context;
        this.surfaceView = surfaceView;
        this.exoPlayer = exoPlayer;
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        this.playbackThread = new HandlerThread("VdoExo");
        this.playbackThread.start();
        this.playbackHandler = new Handler(playbackThread.getLooper());
        this.listeners = new CopyOnWriteArraySet<>();
        this.captionList = new ArrayList<>();
        this.analytics = analytics;
        this.storage = DownloadDatabase.getInstance(context);

        // The receivers are registered here, stop() unregisters them and openMedia registers them again.
        IntentFilter exceptionFilter = new IntentFilter("action_vdo_playback_exception");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.exceptionReceiver, exceptionFilter);

        IntentFilter telemetryFilter = new IntentFilter();
        telemetryFilter.addAction("action_vdo_tc_tp");
        telemetryFilter.addAction("server_resume_setting_action");
        telemetryFilter.addAction("enf_blocked_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.telemetryReceiver, telemetryFilter);
    }

    @Override
    public void setPlaybackSpeed(final float f) {
        // A speed of 0 or below uses the constant K_2.d instead of building new parameters; a
        // positive speed builds K_2(f, 1.0).
        if (exoPlayer != null) {
            K_2 params = f > 0.0F
                    ? new K_2(f, 1.0F)
                    : K_2.d;
            exoPlayer.r(params);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        // Reads the same a_4 field that callback F posts as the new speed, and returns 1.0 when
        // there is no player.
        return exoPlayer != null ? exoPlayer.q().a_4 : 1.0F;
    }

    @Override
    public TrackOption[] getTracks() {
        return collectTracks();
    }

    @Override
    public TrackOption[] getSelectableTracks() {
        return getAvailableTracks();
    }

    @Override
    public void selectTracks(TrackOption[] trackOptions) {
        // Only the first type-3 option sets visibility, because of the break. With analytics null,
        // captionVisible is not updated either.
        if (trackOptions == null || trackOptions.length == 0) return;

        for (TrackOption option : trackOptions) {
            if (option.type == 3) {
                if (analytics != null) {
                    if (option == TrackOption.CAPTIONS_OFF) {
                        analytics.report("captionVisibilityFalse", "");
                        captionVisible = false;
                    } else if (!captionVisible) {
                        analytics.report("captionVisibilityTrue", "");
                        captionVisible = true;
                    }
                }
                break;
            }
        }

        // Each option is applied on its own; a NullPointerException is logged and the remaining
        // options are still applied.
        for (TrackOption option : trackOptions) {
            try {
                applyTrackSelection(option);
            } catch (NullPointerException e) {
                VdoUtils.log("VdoExo", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void loadCaptions(String url, CaptionLoadListener listener) {
        // -1 means no caption option is selected, which is reported as CAPTION_NOT_SELECTED. An
        // index at or beyond captionList.size() returns without calling the listener.
        int trackIndex = getCaptionTrackIndex();
        if (trackIndex < 0) {
            listener.onError(CaptionLoadListener.CaptionLoadError.CAPTION_NOT_SELECTED);
            return;
        }

        if (trackIndex < captionList.size()) {
            CaptionEntry entry = captionList.get(trackIndex);
            loadCaptionsAsync(entry.getUrl(), url, listener);
        }
    }

    /**
     * Polls every 500 ms on mainHandler and notifies listeners only when a value changes:
     * positions of 1200 then 1200 give one onProgress, not two. It reposts itself after each run,
     * so the chain continues until its callbacks are removed.
     */
    public Runnable progressTicker = new Runnable() {
        private long lastBufferedPosition = 0L;
        private long lastPosition = 0L;

        @Override
        public void run() {
            long bufferedPosition = getBufferedPosition();
            long position = getCurrentPosition();
            if (bufferedPosition != lastBufferedPosition) {
                for (CalvaRix.EventListener listener : listeners) {
                    listener.onBufferUpdate(bufferedPosition);
                }
            }
            if (position != lastPosition) {
                for (CalvaRix.EventListener listener : listeners) {
                    listener.onProgress(position);
                }
            }
            lastBufferedPosition = bufferedPosition;
            lastPosition = position;
            mainHandler.postDelayed(progressTicker, 500L);
        }
    };

    /**
     * Player callbacks; each one either forwards directly or posts a message to mainHandler so
     * listeners run on the main thread.
     */
    public C0.L_2.d_2 playerListener = new C0.L_2.d_2() {

        @Override
        public void B(i0_2 videoSize) {
            dispatchCue(videoSize);
        }

        @Override
        public void F(K_2 params) {
            VdoUtils.logInfo("VdoExo", "params changed");
            // Message 107 reaches notifySpeedChanged on the main thread. Saving the speed runs on
            // a new thread so it does not block this callback.
            mainHandler.obtainMessage(107, Float.valueOf(params.a_4)).sendToTarget();
            new Thread(() -> saveSpeed(params)).start();
        }

        @Override
        public void e0(int playbackState) {
            VdoUtils.logInfo("VdoExo", "state changed: " + exoPlayer.s() + " " + VdoUtils.getStateName(playbackState));
            // The surface call is repeated on each entry into state 3; attachListener makes the
            // same call for a player that was already in that state.
            if (playbackState == 3) {
                exoPlayer.Z(surfaceView);
            }
            // The old value is captured before the field is overwritten so transitions can be
            // detected below.
            final int oldState = exoState;
            AbstractCalvaRix.this.exoState = playbackState;
            switch (playbackState) {
                case 1:
                    VdoUtils.logInfo("VdoExo", "unexpected state : " + VdoUtils.getStateName(playbackState));
                    break;
                case 2:
                    // Message 102 with arg1 1 is posted only when entering state 2, not when state
                    // 2 repeats; handleMessage consumes 102 without further action.
                    if(oldState != 2) {
                        mainHandler.obtainMessage(102, 1, 0).sendToTarget();
                    }
                    break;
                case 3:
                    // On state 3, automatic resume is allowed again, and finishPlayback(true)
                    // posts the loaded message unless finishPlayback already ran this session.
                    // Message 102 with arg1 0 follows only if the player is leaving state 2.
                    AbstractCalvaRix.this.autoSelectEnabled = true;
                    finishPlayback(true);
                    if(oldState == 2) {
                        mainHandler.obtainMessage(102, 0, 0).sendToTarget();
                    }
                    break;
                case 4:
                    // Becomes notifyMediaEnded through message 106, unless the session has stopped
                    // by then.
                    mainHandler.obtainMessage(106).sendToTarget();
            }
            // Every state change also posts 105, with s() as arg1 and the new state as arg2, which
            // handleMessage passes to notifyPlayerStateChanged.
            final int flag = exoPlayer.s() ? 1 : 0;
            mainHandler.obtainMessage(105, flag, playbackState).sendToTarget();
        }

        @Override
        public void k1(boolean playWhenReady, int reason) {
            final int flag = playWhenReady ? 1 : 0;
            // Uses the current f() state as arg2, so listeners get the same message shape as from
            // e0.
            mainHandler.obtainMessage(105, flag, exoPlayer.f()).sendToTarget();
        }

        @Override
        public void V(e0_2 tracks) {
            // Live requests skip everything here: no track event, no remembered language and no
            // pending-track restore.
            if (playbackRequest.isLive) return;
            TrackOption[] allTracks = collectTracks();
            TrackOption[] selectedTracks = getAvailableTracks();
            // Both arrays are built on the callback thread and carried to the main thread as one
            // Pair in message 104.
            mainHandler.obtainMessage(104, Pair.create(allTracks, selectedTracks)).sendToTarget();
            try {
                PlaybackEvents.reportTrackChange(analytics, selectedTracks);
            } catch (JSONException e) {
                VdoUtils.log("VdoExo", Log.getStackTraceString(e));
            }
            // remember caption language
            if (context != null) {
                // Runs on a new thread so the preference read and write stay off this callback.
                new Thread(() -> saveCaptionLanguage(selectedTracks)).start();
            }
            // restore pending selections
            if (playbackRequest.mode.isOnline() && pendingTracks != null && pendingTracks.length > 0) {
                VdoUtils.logInfo("VdoExo", "restore selections");
                for (TrackOption trackOption : pendingTracks) {
                    try {
                        applyTrackSelection(trackOption);
                    } catch (NullPointerException e) {
                        VdoUtils.log("VdoExo", Log.getStackTraceString(e));
                    }
                }
                pendingTracks = null;
            }
            // hasMultipleCaptionTracks decides the is_adaptive_playback extra after any restored
            // selection has changed trackSelectionParams.
            broadcastAdaptive(hasMultipleCaptionTracks());
        }

        @Override
        public void R(boolean isLoading) {
            VdoUtils.logInfo("VdoExo", "loading " + isLoading);
        }

        @Override
        public void G0(C0.V_2 timeline, int reason) {
            C0.L_2.d_2.super.G0(timeline, reason);
            // Wraps the timeline once and posts it with the reason as message 109 for
            // notifyTimelineChanged.
            final MetadataWrapper metadata = new MetadataWrapper(timeline);
            final Pair<MetadataWrapper, Integer> pair = Pair.create(metadata, reason);
            mainHandler.obtainMessage(109, pair).sendToTarget();
        }

        @Override
        public void R0(J_2 error) {

        }

        @Override
        public void E(E0.d_2 cues) {
            // eventListenerRef must have been set through setEventListenerRef before cues arrive.
            h1.h_2 listener = eventListenerRef.get();
            if (listener != null) {
                listener.E(cues);
            }
        }

        private void saveSpeed(K_2 params) {
            // rateChange is reported only when the new speed differs from the stored one, and the
            // speed is saved either way: stored 1.0 and new 1.5 reports and saves 1.5, while new
            // 1.0 only saves.
            float speed = params.a_4;
            if (speed != CaptionPrefs.getInstance().getSpeed(context)) {
                logAnalyticsEvent("rateChange");
            }
            CaptionPrefs.getInstance().saveSpeed(context, speed);
        }

        private void saveCaptionLanguage(TrackOption[] trackOptions) {
            // captionLanguageChange is reported only when a stored language exists and differs
            // from the option's language, so the first save ever is not reported.
            for (TrackOption option : trackOptions) {
                if (option.type == 3) {
                    String lang = CaptionPrefs.getInstance().getCaptionLanguage(context);
                    if (lang != null && !lang.equals(option.language)) {
                        logAnalyticsEvent("captionLanguageChange");
                    }
                    CaptionPrefs.getInstance().saveCaptionLanguage(context, option.language);
                }
            }
        }
    };

    @Override
    public void openMedia(final PlaybackRequest request) {
        // stop() unregistered the receivers, so a reopen after stop registers them again with the
        // same filters the constructor used.
        if (stopped) {
            // stop() unregistered the receivers; this session needs them as the constructor set them.
            LocalBroadcastManager.getInstance(context).registerReceiver(exceptionReceiver, new IntentFilter("action_vdo_playback_exception"));
            IntentFilter telemetryFilter = new IntentFilter("action_vdo_tc_tp");
            telemetryFilter.addAction("server_resume_setting_action");
            telemetryFilter.addAction("enf_blocked_action");
            LocalBroadcastManager.getInstance(context).registerReceiver(telemetryReceiver, telemetryFilter);
        }
        stopped = false;
        this.playbackRequest = request;

        // A monitor from an earlier session is released before a new one may replace it.
        if (stateMonitor != null) {
            stateMonitor.release();
        }

        // skipAdbCheck or a debug build bypasses the monitor entirely. Otherwise an enabled ADB
        // connection reports an error, which stops playback, instead of preparing the source.
        if (request.params.skipAdbCheck || VdoUtils.isDebugBuildFor(context)) {
            prepareSource(request);
        } else {
            stateMonitor = new StateMonitor(context);
            if (Connectivity.isAdbEnabled(context)) {
                reportAdbError();
            } else {
                prepareSource(request);
            }
            // The listener is attached after prepareSource or reportAdbError has run, whichever
            // applied.
            stateMonitor.setListener(this);
        }
    }

    @Override
    public void onAdEvent(AdEvent t) {
    }

    @Override
    public boolean canSwitchCaptions() {
        return hasMultipleCaptionTracks();
    }

    /**
     * Called from prepareMedia with a main-looper handler, the VdoExo user agent and the current
     * playbackState, which is L3 after the error retry.
     */
    public abstract C0.z_2 createMediaSource(Handler handler, String userAgent, PlayerSettings.PlaybackMode mode);

    private void prepareMedia() {
        // settingsProvider and trackSelectionParams must already be set: both are dereferenced
        // below without checks.
        if (playbackRequest == null) return;
        String profile = null;

        // Offline non-live requests run ensureOfflineMedia and drop pending tracks; online
        // requests keep request.tracks for V to reapply.
        if (!playbackRequest.isLive) {
            if (playbackRequest.mode.isOffline()) {
                ensureOfflineMedia();
            }
            if (playbackRequest.mode.isOffline()) {
                pendingTracks = null;
            } else {
                pendingTracks = playbackRequest.tracks;
            }
        }

        CaptionEntry captionEntry = VdoUtils.selectCaptionTrack(context, captionList);
        String captionTextLanguage = playbackRequest.params.preferredCaptionLanguage;
        String captionIsoLanguage = playbackRequest.captionLanguage;
        String prefLang = CaptionPrefs.getInstance().getCaptionLanguage(context);
        boolean found = VdoUtils.containsLanguage(prefLang, captionList);

        // The stored caption preference wins only for non-live requests with
        // rememberCaptionLanguage on and the stored language present in captionList. Otherwise the
        // order is captionLanguage, then preferredCaptionLanguage, then the entry from
        // selectCaptionTrack, and with none of them the parameters stay unchanged.
        if (playbackRequest.isLive || !settingsProvider.getSettingsHolder().getFeatures().rememberCaptionLanguage() || !found) {

            if (captionIsoLanguage != null) {
                C0.a0_2 params = this.trackSelectionParams;
                this.trackSelectionParams = params.F().O(captionIsoLanguage).D();
                this.exoPlayer.C0(this.trackSelectionParams);
            } else if (!VdoUtils.isNullOrEmpty(captionTextLanguage)) {
                C0.a0_2 params = this.trackSelectionParams;
                this.trackSelectionParams = params.F().O(captionTextLanguage).D();
                this.exoPlayer.C0(this.trackSelectionParams);
            } else if (captionEntry != null && !VdoUtils.isNullOrEmpty(captionEntry.getLanguage())) {
                C0.a0_2 params = this.trackSelectionParams;
                this.trackSelectionParams = params.F().O(captionEntry.getLanguage()).D();
                this.exoPlayer.C0(this.trackSelectionParams);
            }
        } else {
            C0.a0_2 params = this.trackSelectionParams;
            this.trackSelectionParams = params.F().O(prefLang).D();
            this.exoPlayer.C0(this.trackSelectionParams);

        }

        // The player keeps its parameters between media: a cap of earlier media is lifted first.
        this.trackSelectionParams = trackSelectionParams.F().M(Integer.MAX_VALUE).D();
        // The cap is first raised to Integer.MAX_VALUE, so a session without a new cap below runs
        // uncapped.
        this.exoPlayer.C0(this.trackSelectionParams);

        // Bitrate caps apply only to online non-live requests.
        if (!playbackRequest.isLive && playbackRequest.mode.isOnline()) {
            final int bitrateCap = playbackRequest.params.maxBitrateKbps;
            boolean limitResFlag = false;
            // With rememberBitrate on, the stored cap saved by applyTrackSelection is used and the
            // request's maxBitrateKbps is ignored; a stored value of 0 or below leaves the request
            // uncapped.
            if (Boolean.TRUE.equals(settingsProvider.getSettingsHolder().getFeatures().rememberBitrate())) {
                int resolutionCap = CaptionPrefs.getInstance().getMaxBitrate(context);
                if (resolutionCap > 0) {
                    C0.a0_2 params = this.trackSelectionParams;
                    this.trackSelectionParams = params.F().M(resolutionCap).D();
                    this.exoPlayer.C0(this.trackSelectionParams);
                    limitResFlag = true;
                }
            } else {
                // The request cap is in kbps and M takes the value times 1000, so 2500 becomes
                // 2,500,000. Without a request cap, the manifest default is used the same way.
                if (bitrateCap > 0 && bitrateCap < Integer.MAX_VALUE) {
                    C0.a0_2 params = this.trackSelectionParams;
                    this.trackSelectionParams = params.F().M(bitrateCap * 1000).D();
                    this.exoPlayer.C0(this.trackSelectionParams);
                } else {
                    try {
                        ManifestParser parser = new ManifestParser(playbackRequest.metaData);
                        final int dbkbps0 = parser.getDefaultBitrateKbps();
                        VdoUtils.logInfo("VdoExo", "dbkbps " + dbkbps0);
                        if (dbkbps0 > 0) {
                            C0.a0_2 params = this.trackSelectionParams;
                            this.trackSelectionParams = params.F().M(dbkbps0 * 1000).D();
                            this.exoPlayer.C0(this.trackSelectionParams);
                        }
                    } catch (JSONException e) {
                        VdoUtils.log("VdoExo", Log.getStackTraceString(e));
                    }
                }
            }

            // limitResFlag turns the K flag on whenever a remembered cap was applied, even if
            // forceVideoLimit is false.
            C0.a0_2 params = this.trackSelectionParams;
            this.trackSelectionParams = params.F()
                    .L(playbackRequest.params.limitVideo)
                    .K(playbackRequest.params.forceVideoLimit || limitResFlag)
                    .D();
            this.exoPlayer.C0(this.trackSelectionParams);
        }

        String userAgent = VdoUtils.buildUserAgent(context, "VdoExo");
        C0.z_2 mediaSource = createMediaSource(new Handler(Looper.getMainLooper()), userAgent, playbackState);

        C0.E_2 mediaMetadata;

        // Extras travel inside the media metadata; isOffline is left out for live requests.
        Bundle bundle = new Bundle();
        if (!playbackRequest.isLive) {
            bundle.putBoolean("isOffline", playbackRequest.mode.isOffline());
        }
        bundle.putString("metaData", playbackRequest.metaData);
        bundle.putString("mediaId", playbackRequest.params.videoId);
        bundle.putString("vdoInitParams", PlayerSettings.toJson(playbackRequest.params));
        bundle.putBoolean("isAudio", settingsProvider.isAudio());
        
        try {
            ManifestParser parser = new ManifestParser(playbackRequest.metaData);
            String title;
            String subtitle;
            Uri artworkUri;
            OfflineInfo offline = playbackRequest.params.offlineMedia;
            // Offline info, when present, supplies title, subtitle and artwork. Otherwise the
            // manifest supplies them, with the first artwork URL or null when there is none.
            title = offline != null ? offline.getTitle() : parser.getTitle();
            subtitle = offline != null ? offline.getSubtitle() : parser.getSubtitle();
            artworkUri = offline != null ? offline.getArtworkUri()
                    : parser.getArtworkUrls() != null && parser.getArtworkUrls().length >= 1
                    ? Uri.parse(parser.getArtworkUrls()[0]) : null;
            mediaMetadata = new C0.E_2.b_2().R(artworkUri).o0(title).X(title).V(subtitle).Z(bundle).I();
        } catch (JSONException e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
            // With metadata null the media source is used unchanged below.
            mediaMetadata = null;
        }


        if (mediaMetadata != null) {
            mediaSource = mediaSource.a().g(mediaMetadata).a();
        }

        // Clipping needs startMs below durationMs and a positive startMs or endMs, and
        // clipEnabled. startMs 10,000 with endMs 0 clips from 10,000 with the end left at
        // Long.MIN_VALUE; while durationMs is still 0, a positive startMs never clips.
        if (playbackRequest.params.startMs < durationMs
                && (playbackRequest.params.startMs > 0 || playbackRequest.params.endMs > 0)) {
            long startPos = playbackRequest.params.startMs;
            if (startPos < 0) startPos = 0;
            long endPos = Long.MIN_VALUE;
            if (playbackRequest.params.endMs > 0
                    && playbackRequest.params.endMs < Integer.MAX_VALUE) {
                endPos = playbackRequest.params.endMs;
            }
            if (playbackRequest.params.clipEnabled) {
                mediaSource = mediaSource.a().b(new C0.z_2.d_2.a()
                        .l(startPos).h(endPos).f()).a();
            }
        }

        // Repeat mode, autoplay and source are set before j().
        exoPlayer.i(playbackRequest.repeatMode);
        exoPlayer.v(playbackRequest.params.autoPlay);
        exoPlayer.w0(mediaSource);
        exoPlayer.j();

        // The first manifest profile, or null when parsing fails or the array is empty.
        try {
            ManifestParser mp = new ManifestParser(playbackRequest.metaData);
            profile = mp.getProfiles()[0];
        } catch (Exception e) { /* no-op */ }

        // A resume position is applied here only for live, h6-profile or offline requests. Other
        // requests get one only when the server_resume_setting_action broadcast reaches
        // telemetryReceiver.
        if (!playbackRequest.isLive && !"h6".equalsIgnoreCase(profile)) {
            if (playbackRequest.mode == null || !playbackRequest.mode.isOffline()) {
                return;
            }
        }
        // A default-constructed TimeRange is passed instead of one from the server broadcast.
        TimeRange noDatumTr = new TimeRange();
        applyResumePosition(noDatumTr);
    }

    public final boolean hasMultipleCaptionTracks() {
        // False when parameters are missing, when z or y is set, or for offline requests.
        // Otherwise it counts type-2 options among the selected tracks: two or more gives true.
        if (trackSelectionParams == null) return false;
        if (trackSelectionParams.z) return false;
        if (trackSelectionParams.y) return false;
        if (playbackRequest != null && playbackRequest.mode != null
                && playbackRequest.mode.isOffline()) return false;
        int count = 0;
        for (TrackOption option : getSelectableTracks()) {
            if (option.type == 2) {
                count++;
            }
        }
        return count > 1;
    }

    public final int getCaptionTrackIndex() {
        // Returns the position of the first selected type-3 option within all type-3 options,
        // matched with equals. With all options [en, fr, de] and fr selected, the result is 1;
        // with no selection or no match it is -1.
        final TrackOption[] tracks = getTracks();
        Log.i("VdoExo", tracks.length + " tracks available");
        List<TrackOption> captionTracks = new ArrayList<>();
        for (TrackOption ti : tracks) {
            if (ti.type == 3) {
                captionTracks.add(ti);
            }
        }
        TrackOption selectedTrack = null;
        for (TrackOption ti : getSelectableTracks()) {
            if (ti.type == 3) {
                selectedTrack = ti;
                break;
            }
        }
        if (selectedTrack != null) {
            for (int index = 0; index < captionTracks.size(); index++) {
                if (captionTracks.get(index).equals(selectedTrack)) {
                    return index;
                }
            }
        }
        return -1;
    }

    public final TrackOption[] collectTracks() {
        if (exoPlayer == null) {
            return new TrackOption[0];
        }

        List<TrackOption> result = new ArrayList<>();
        // i counts every group, skipped or not, so each option carries the group's position in the
        // player's full list.
        int i = 0;
        com.google.common.collect.ImmutableList trackGroups = exoPlayer.q0().b();
        Iterator groupIterator = trackGroups.iterator();
        while (groupIterator.hasNext()) {
            e0_2.a groupItem = (e0_2.a) groupIterator.next();
            C0.X_2 group = groupItem.c();
            final int type = groupItem.e();
            String id = group.b;
            for (int j = 0; j < group.a_4; j++) {
                if (groupItem.j(j, true)) {
                    C0.t_2 format = group.c(j);
                    // Type-3 formats with a null b and type-2 formats whose i is 0 or below are
                    // dropped.
                    if (type == 3 && format.b == null
                            || type == 2 && format.i <= 0) {
                        continue;
                    }
                    TrackOption track = VdoUtils.createTrackInfo(i, id, j, type, format);
                    // Unsupported type-2 formats are also dropped, so this list, unlike
                    // getAvailableTracks, holds only supported video tracks.
                    if (type == 2 && !PlayerSettings.Formats.isSupported(context, format)) {
                        continue;
                    }
                    result.add(track);
                }
            }
            i++;
        }

        return result.toArray(new TrackOption[0]);
    }
    
    public final TrackOption[] getAvailableTracks() {
        if (exoPlayer == null) {
            return new TrackOption[0];
        }

        com.google.common.collect.ImmutableList trackInfo = exoPlayer.q0().b();
        Map<Integer, e0_2.a> trackGroups = new HashMap<>();
        int i = 0;
        Iterator iterator = trackInfo.iterator();
        while (iterator.hasNext()) {
            e0_2.a groupOfTrack = (e0_2.a) iterator.next();
            // Only groups for which g() is true are kept, keyed by their position in the full list
            // so the ids match collectTracks. The output follows HashMap iteration order.
            if (groupOfTrack.g()) {
                trackGroups.put(i, groupOfTrack);
            }
            i++;
        }

        List<TrackOption> trackList = new ArrayList<>();
        for (Map.Entry<Integer, e0_2.a> entry : trackGroups.entrySet()) {
            final C0.X_2 group = entry.getValue().c();
            final int type = entry.getValue().e();
            final String id = group.b;
            for (int j = 0; j < group.a_4; j++) {
                // Per-track h(j) chooses the entries; the same null-b and non-positive-i filters
                // apply, but there is no support check.
                if (entry.getValue().h(j)) {
                    final C0.t_2 format = group.c(j);
                    if (type == 3 && format.b == null
                            || type == 2 && format.i <= 0) {
                        continue;
                    }
                    trackList.add(VdoUtils.createTrackInfo(entry.getKey(), id, j, type, format));
                }
            }
        }
        return trackList.toArray(new TrackOption[0]);
    }

    public final void notifyTracksChanged(TrackOption[] allTracks, TrackOption[] selected) {
        for(CalvaRix.EventListener listener : listeners) {
            listener.onTracksChanged(allTracks, selected);
        }
    }

    public final void dispatchCue(i0_2 videoSize) {
        PlayerInterface.TrackCallback listener = trackListenerRef.get();
        // The constant i0_2.e and sizes with a non-positive a or b are ignored. trackListenerRef
        // must be set, because get() runs before the check.
        if (videoSize == i0_2.e || videoSize.a <= 0 || videoSize.b <= 0)
            return;
        if (listener != null) {
            listener.onVideoSizeChanged(videoSize.a, videoSize.b, videoSize.d);
        }
    }

    public final void applyTrackSelection(TrackOption trackOption) {
        if (exoPlayer == null)
            return;

        if (trackSelectionParams == null)
            return;

        // CAPTIONS_OFF sets R(3, true) and returns without touching any other type.
        if (trackOption == TrackOption.CAPTIONS_OFF) {
            this.trackSelectionParams = trackSelectionParams.F().R(3, true).D();
            exoPlayer.C0(this.trackSelectionParams);

            return;
        }

        // ADAPTIVE applies F(2) and clears the K and L flags that prepareMedia may have set.
        if (trackOption == TrackOption.ADAPTIVE) {
            this.trackSelectionParams = trackSelectionParams.F().F(2).K(false).L(false).D();
            exoPlayer.C0(this.trackSelectionParams);
            return;
        }

        // The option id packs a group and a low-bits index. Either one negative is logged and
        // ignored.
        final int currGroup = VdoUtils.getGroup(trackOption.id);
        final int currRenderer = VdoUtils.getLowBits(trackOption.id);
        if (currGroup < 0 || currRenderer < 0) {
            VdoUtils.log("VdoExo",
                    String.format(Locale.US, "bad index + [%d, %d]", currGroup, currRenderer));
            return;
        }

        com.google.common.collect.ImmutableList trackInfo = exoPlayer.q0().b();
        int rendererType;
        // Types 1 to 3 map to themselves; any other type gives -1, for which no override is
        // applied even if a group matches.
        switch (trackOption.type) {
            case 1:
                rendererType = 1;
                break;
            case 2:
                rendererType = 2;
                break;
            case 3:
                rendererType = 3;
                break;
            default:
                rendererType = -1;
        }
        e0_2.a matchedTrackGroup = null;
        Iterator iterator = trackInfo.iterator();
        while (iterator.hasNext()) {
            e0_2.a trackGroup = (e0_2.a) iterator.next();
            // The first group whose c field equals the type and whose b equals the option's
            // groupId is used.
            if (trackGroup.c().c == rendererType && trackGroup.c().b.equals(trackOption.groupId)) {
                matchedTrackGroup = trackGroup;
                break;
            }
        }
        if (matchedTrackGroup == null)
            return;

        // Apply the override and set selection parameters
        if (rendererType != -1) {
            // The override is built from the matched group and the low-bits index, and R(type,
            // false) is applied with it.
            this.trackSelectionParams = trackSelectionParams.F().F(rendererType)
                    .R(rendererType, false)
                    .C(new C0.Y_2(matchedTrackGroup.c(),
                            currRenderer))
                    .D();
            exoPlayer.C0(this.trackSelectionParams);

            // For type 2 the chosen bitrate plus a margin is saved, and prepareMedia later reads
            // it back as the remembered cap.
            if (rendererType == 2) {
                int newBitrate = matchedTrackGroup.c().c(currRenderer).i;
                int newResolution = newBitrate + getTrackBitrateOffset(newBitrate);
                CaptionPrefs.getInstance().saveMaxBitrate(context, newResolution);
            }
        }
    }

    // the highest video bitrate gets a larger margin than the others
    public final int getTrackBitrateOffset(int currentBitrate) {
        // The maximum is taken over supported type-2 tracks only. With tracks of 1,500,000 and
        // 3,000,000, choosing 1,500,000 saves 1,550,000 and choosing 3,000,000 saves 4,000,000.
        // With no such tracks the maximum stays 0, so a bitrate of 0 gets 1,000,000.
        final TrackOption[] trackList = collectTracks();
        int maxBitrate = 0;
        for(TrackOption track : trackList) {
            if(track.type == 2 &&
                    maxBitrate < track.bitrate) {
                maxBitrate = track.bitrate;
            }
        }

        return currentBitrate == maxBitrate ? 1_000_000 : 50_000;
    }

    /**
     * Called from openMedia once the ADB check passes or is skipped.
     */
    public abstract void prepareSource(PlaybackRequest request);

    /**
     * Called from prepareMedia for offline non-live requests before pending tracks are dropped.
     */
    public abstract void ensureOfflineMedia();

    public final BroadcastReceiver telemetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Three actions: playback totals, a server resume range passed straight to
            // applyResumePosition, and the enforcement-blocked flag.
            if(intent != null) {
                final String action = intent.getAction();
                if("action_vdo_tc_tp".equals(action)) {
                    totalPlayedMs = intent.getLongExtra("vdo_total_played", 0L);
                    totalCoveredMs = intent.getLongExtra("vdo_total_covered", 0L);
                } else if("server_resume_setting_action".equals(action)) {
                    TimeRange tr = intent.getParcelableExtra("server_resume_setting");
                    applyResumePosition(tr);
                } else if("enf_blocked_action".equals(action)) {
                    enforcementBlocked = intent.getBooleanExtra("enf_blocked", false);
                }
            }
        }
    };

    public final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The serializable extra is cast to i_2 and turned into an ErrorEvent by the
                // subclass.
                i_2 peInfo = (i_2) intent.getSerializableExtra("vdo_playback_exception");
                final ErrorEvent error = toErrorEvent(peInfo);
                // After release(), code 6121 is dropped entirely.
                if (released && error.errorCode == 6121) {
                    return;
                }
                switch (error.errorCode) {
                    // These two codes are rebroadcast unchanged as vdo-action-retry-playback,
                    // carrying the ErrorEvent.
                    case 2036:
                    case 2039:
                        final Intent retryIntent = new Intent("vdo-action-retry-playback");
                        retryIntent.putExtra("error", error);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(retryIntent);
                        break;
                    default:
                        // Retry codes come from the manifest; a parse failure leaves the list
                        // empty, which disables both the retry and the list adjustment below.
                        List<Integer> errorList = new ArrayList<>();
                        try {
                            ManifestParser mp = new ManifestParser(playbackRequest.metaData);
                            errorList = mp.getRetryErrorCodes();
                        } catch (Exception e) {
                            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
                        }
                        // The L3 retry needs nothing played yet, no enforcement block, a
                        // manifest-listed code and playbackState still at L1. prepareMedia runs
                        // directly on the receiver, and any failure becomes message 1 with a code
                        // from codeFor.
                        if (totalPlayedMs == 0 &&
                                !enforcementBlocked && errorList.contains(error.errorCode)) {
                            if (playbackState == PlayerSettings.PlaybackMode.L1) {
                                // retry once with the L3 level
                                reportErrorToServer(error);
                                playbackState = PlayerSettings.PlaybackMode.L3;
                                try {
                                    prepareMedia();
                                } catch (Exception e) {
                                    final String descStr = Log.getStackTraceString(e);
                                    VdoUtils.log("VdoExo", descStr);
                                    final PlaybackErrorInfo errorInfo = new PlaybackErrorInfo(
                                            "retryfail", -1, null, descStr);
                                    int errorCode = codeFor(e);
                                    final ErrorEvent retryFail = new ErrorEvent(errorCode,
                                            ErrorCodes.getMessage(errorCode), errorInfo);
                                    mainHandler.obtainMessage(1, retryFail)
                                            .sendToTarget();
                                }
                                // Returns after attempting the retry, whether prepareMedia
                                // succeeded or not.
                                return;
                            }
                        }
                        // When nothing has played, manifest retry codes are removed from the
                        // caption-role codes. With caption codes {a, b} and retry codes {b}, only
                        // a triggers the automatic resume.
                        List<Integer> captionErrList = new ArrayList<>(
                                Arrays.asList(CaptionRoles.CODES));
                        if (totalPlayedMs == 0) {
                            captionErrList.removeAll(errorList);
                        }
                        // One automatic resume per ready state, since autoSelectEnabled is set
                        // again only on state 3; all other errors go to message 108.
                        if (autoSelectEnabled && captionErrList.contains(error.errorCode)) {
                            autoSelectEnabled = false;
                            reportErrorToServer(error);
                            resumePlayback();
                        } else {
                            mainHandler.obtainMessage(108, error)
                                    .sendToTarget();
                        }
                        break;
                }
            }
        }

        private int codeFor(Exception ex) {
            // R0.U_2 with h equal to 1 maps to 1251, any other R0.U_2 to 6151, and every other
            // exception to 6101, the same mapping handleMessage uses for start failures.
            return ex instanceof R0.U_2 ? ((R0.U_2) ex).h == 1 ? 1251 : 6151 : 6101;
        }
    };

    public abstract ErrorEvent toErrorEvent(J_2 error);

    public final void reportErrorToServer(ErrorEvent error) {
        // The error info is copied with the extra constructor flag set to true before reporting. A
        // null errorInfo or any failure in reporting is caught and logged.
        try {
            final PlaybackErrorInfo info = new PlaybackErrorInfo(error.errorInfo.name,
                    error.errorInfo.errorCode,
                    error.errorInfo.url,
                    error.errorInfo.description,
                    true);
            final ErrorEvent modError = new ErrorEvent(error.errorCode, error.errorMsg, info);
            if(analytics != null) {
                PlaybackEvents.reportError(analytics, "VdoExo",
                        VdoUtils.getNetworkType(context), modError);
            }
        } catch (Exception e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
    }

    public boolean isSurfaceError(Throwable e) {
        // Walks the cause chain; a RuntimeException wrapping an IllegalStateException whose
        // message contains setSurface returns true.
        Throwable current = e;
        while (current != null) {
            if (current instanceof IllegalStateException ||
                    current instanceof IllegalArgumentException) {
                String message = current.getMessage();
                if (message != null && message.contains("setSurface")) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    public final void logTrackSupport(TrackOption option, String supported) {
        // Uses analytics without a null check; sendTrackSupport checks it before calling.
        try {
            JSONObject object = new JSONObject();
            object.put("type", option.type);
            object.put("codec", option.codec);
            object.put("height", option.height);
            object.put("width", option.width);
            object.put("supported", supported);
            analytics.addTrackInfo(object.toString());
        } catch (JSONException e) {
            VdoUtils.log("VdoExo", "Error while adding track to JSONArray: " + e.getMessage());
        }
    }

    public final void broadcastAdaptive(boolean flag) {
        // Shares the action_playback_data action with broadcastBitrates; receivers tell them apart
        // by the extra present.
        final Intent intent = new Intent("action_playback_data");
        intent.putExtra("is_adaptive_playback", flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void sendTrackSupport(TrackOption[] supported, TrackOption[] unsupported) {
        try {
            if(analytics != null) {
                for (TrackOption option : supported) {
                    logTrackSupport(option, "yes");
                }
                for(TrackOption option : unsupported) {
                    logTrackSupport(option, "no");
                }
            }
        } catch (Exception e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
    }

    public final void broadcastBitrates(Set<Integer> bitrateSet) {
        final Intent intent = new Intent("action_playback_data");
        // The set must be Serializable; updateCaptionTracks passes a HashSet.
        intent.putExtra("available_bitrate_set", (Serializable) bitrateSet);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public void onSourceChanged(VdoParams params) {
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (exoPlayer == null) {
            return;
        }
        // A connected MediaController in state 1 gets j() before playWhenReady is set.
        if (exoPlayer instanceof androidx.media3.session.MediaController) {
            androidx.media3.session.MediaController controller = (androidx.media3.session.MediaController) exoPlayer;
            if (controller.isConnected() && controller.f() == 1) {
                exoPlayer.j();
            }
        }
        exoPlayer.v(playWhenReady);
    }

    @Override
    public int getPlaybackState() {
        if (exoPlayer != null) {
            // States 2 to 4 pass through; any other value and a missing player report 1.
            switch (exoPlayer.f()) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
            }
        }
        return 1;
    }

    @Override
    public boolean isPlaying() {
        if (exoPlayer != null) {
            return exoPlayer.s();
        }
        // Without a player, the request's autoPlay flag stands in for the playing state.
        return playbackRequest != null && playbackRequest.params.autoPlay;
    }

    @Override
    public void resumePlayback() {
        if (exoPlayer != null) {
            // j() runs before playWhenReady so a player in state 1 can start again.
            exoPlayer.j();
            exoPlayer.v(true);
        }
    }

    @Override
    public void pausePlayer() {
        exoPlayer.t();
    }

    @Override
    public void seekTo(long positionMs) {
        try {
            if(analytics != null) {
                // The cast applies before the division, so 65,400 ms reports 65 seconds.
                PlaybackEvents.reportSeek(analytics, true, (int) positionMs / 1000);
            }
        } catch (Exception e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
        if (exoPlayer != null) {
            exoPlayer.k(positionMs);
            // Requests without a videoId seek but persist nothing.
            if (VdoUtils.isNullOrEmpty(playbackRequest.params.videoId)) {
                return;
            }

            // Reads the position through R0, the same call getCurrentPosition uses, right after
            // the seek, and persists it on the background thread.
            long bufferedPosition = exoPlayer.R0();
            playbackHandler.post(() -> persistPlaybackPosition(bufferedPosition));
        }
    }

    @Override
    public void setTrackCallback(WeakReference trackListenerRef) {
        this.trackListenerRef = trackListenerRef;
    }

    @Override
    public void setCaptionListener(WeakReference captionListenerRef) {
        this.captionListenerRef = captionListenerRef;
    }

    public void handleSubtitleData(String yt3SubtitleData) throws UnsupportedEncodingException,
                                                                            JSONException {
        // Decodes NO_WRAP Base64 as UTF-8 and parses cues. An empty result delivers nothing;
        // otherwise delivery is posted to the main thread.
        byte[] data = Base64.decode(yt3SubtitleData, Base64.NO_WRAP);
        String result = new String(data, "UTF-8");
        SubtitleCue[] subtitleCues = VdoUtils.parseCaptions(result);
        if (subtitleCues.length == 0) {
            return;
        }
        mainHandler.post(() -> deliverSubtitleCues(subtitleCues));
    }

    public final void deliverSubtitleCues(SubtitleCue[] cues) {
        // captionListenerRef must have been set through setCaptionListener.
        PlayerInterface.CaptionCallback callback = captionListenerRef.get();
        if (callback != null) {
            callback.onCues(cues);
        }
    }

    @Override
    public int getBufferedPercentage() {
        return exoPlayer.w();
    }

    @Override
    public long getBufferedPosition() {
        return exoPlayer != null ? exoPlayer.n0() : 0L;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.R0() : 0L;
    }

    @Override
    public long getDuration() {
        return exoPlayer != null ? exoPlayer.x() : 0L;
    }

    @Override
    public PlayerMetadata getCurrentMetadata() {
        return new MetadataWrapper(exoPlayer.y());
    }

    @Override
    public boolean isSupportedPlayer() {
        return true;
    }

    @Override
    public void reportAdbError() {
        // Reported as code 1202 through message 103.
        final PlaybackErrorInfo errorInfo = new PlaybackErrorInfo("adb", -1, null, null);
        ErrorEvent adbError = new ErrorEvent(1202,
                ErrorCodes.getMessage(1202), errorInfo);
        mainHandler.obtainMessage(103, adbError).sendToTarget();
        // Both go to the main queue in order, so listeners get the 103 error before stop sets
        // stopped and the error would be dropped.
        mainHandler.post(AbstractCalvaRix.this::stop);
    }

    public final void updateCaptionTracks() {
        // Scans type-2 groups only. The bitrate set collects every positive bitrate, supported or
        // not, while the cap uses only supported ones: supported 800,000 and 2,400,000 with
        // unsupported 5,000,000 gives a cap of 2,400,000 and a set of all three.
        ArraySet<TrackOption> unsupported = new ArraySet<>();
        if (exoPlayer == null) return;
        List<TrackOption> list = new ArrayList<>();
        Set<Integer> set = new HashSet<>();
        int i = 0;
        int max = 0;
        com.google.common.collect.ImmutableList trackGroups = exoPlayer.q0().b();
        Iterator groupIterator = trackGroups.iterator();
        while (groupIterator.hasNext()) {

            e0_2.a groupItem = (e0_2.a) groupIterator.next();
            C0.X_2 group = groupItem.c();
            final int type = groupItem.e();
            if (type == 2) {
                final String id = group.b;
                for (int j = 0; j < group.a_4; j++) {
                    if (groupItem.j(j, true)) {
                        C0.t_2 format = group.c(j);
                        if (format.i <= 0)
                            continue;

                        TrackOption track = VdoUtils.createTrackInfo(i, id, j, type, format);
                        set.add(format.i);

                        if (!PlayerSettings.Formats.isSupported(context, format)) {
                            unsupported.add(track);
                        } else {
                            if (max < track.bitrate) {
                                max = track.bitrate;
                            }
                            list.add(track);
                        }
                    }
                }
            }
            i++;
        }
        // Replaces whatever M cap prepareMedia set. With no supported video tracks, max stays 0
        // and the parameters are left as they were.
        if (max != 0) {
            this.trackSelectionParams = trackSelectionParams.F()
                    .M(max)
                    .D();
            this.exoPlayer.C0(trackSelectionParams);
        }

        sendTrackSupport(list.toArray(new TrackOption[0]), unsupported.toArray(new TrackOption[0]));
        broadcastBitrates(set);
    }

    @Override
    public void setEventListenerRef(WeakReference listenerRef) {
        this.eventListenerRef = listenerRef;
    }

    @Override
    public Object getProperty(String name) {
        return getStatistic(name);
    }

    /**
     * Returns boxed longs for the two totals and null for any other name.
     */
    public final Object getStatistic(String name) {
        switch(name) {
            case "totalPlayed":
                return totalPlayedMs;
            case "totalCovered":
                return totalCoveredMs;
            default:
                return null;
        }
    }

    @Override
    public TrackInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public boolean isMuted() {
        // Only a volume of exactly 0 counts as muted.
        return exoPlayer != null && exoPlayer.getVolume() == 0f;
    }

    @Override
    public void setMuted(boolean muted) {
        if (exoPlayer != null) {
            // Unmuting always sets volume 1, not the volume that was in use before muting.
            exoPlayer.setVolume(muted ? 0f : 1f);
        }
    }

    @Override
    public boolean isLive() {
        return playbackRequest != null && playbackRequest.isLive;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public void retry() {
        if (exoPlayer != null) {
            exoPlayer.j();
        }
    }

    @Override
    public boolean isBuffering() {
        return exoPlayer.T0();
    }

    public final void persistPlaybackPosition(final long bufferedPositionMs) {
        synchronized (lock) {
            // Runs on playbackHandler after a seek; the lock keeps it apart from
            // applyResumePosition.
            if (playbackRequest == null) return;
            PlaybackRequest p = playbackRequest;

            // For clipped media the clip start is added back: a clip from 30,000 with position
            // 5,000 stores 35,000.
            long vodStart = p.params.clipEnabled ? p.params.startMs : 0;
            long watchedMs = bufferedPositionMs + vodStart;

            if (VdoUtils.hasReachedThreshold(watchedMs, durationMs)) {
                storage.updateResumePosition(p.params.videoId, String.format("%s", watchedMs));
            }

            // Offline requests are marked unsynced even when no position was written.
            if (p.mode != null && p.mode.isOffline()) {
                storage.setPositionSynced(p.params.videoId, false);
            }
        }
    }

    @Override
    public void stop() {
        // Set first so messages already queued on mainHandler are dropped by handleMessage.
        stopped = true;
        // Playback is paused only when the player is an ExoPlayer instance.
        if (exoPlayer != null && exoPlayer instanceof ExoPlayer) {
            setPlayWhenReady(false);
        }
        if (this.stateMonitor != null) {
            stateMonitor.release();
        }

        if(exoPlayer != null) {
            // Removes playerListener; releaseResources later sets that field to null, so stop must
            // come first for the removal to find it.
            exoPlayer.s0(playerListener);
        }
        // openMedia after stop() registers the receivers again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(exceptionReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(telemetryReceiver);
        // Clears per-session state; released and playbackState are not reset here.
        playbackRequest = null;
        cacheKey = null;
        lastUrl = null;
        lastSessionKey = null;
        durationMs = 0;
        mediaInfo = null;
        captionList.clear();

        totalPlayedMs = 0;
        totalCoveredMs = 0;

        finishRequested = false;
        errorReported = false;
    }

    @Override
    public void release() {
        // Only sets the flag, which blocks message 2 and makes exceptionReceiver drop code 6121.
        released = true;
    }

    @Override
    public void releaseResources() {
        // Must be the last call: afterwards mainHandler, context and playerListener are null, so
        // posting, broadcasting or listener removal would throw.
        context = null;
        listeners.clear();
        captionList.clear();
        captionListenerRef = null;
        surfaceView = null;
        trackListenerRef = null;
        eventListenerRef = null;
        playerListener = null;

        mainHandler.removeCallbacksAndMessages(null);
        progressTicker = null;
        mainHandler = null;

        playbackHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages already due run before the looper ends.
        playbackThread.quitSafely();
        playbackHandler = null;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Message 1 is a load failure, reported once per session through errorReported.
            case 1:
                if (stopped) {
                    return true;
                }
                if (!errorReported) {
                    errorReported = true;
                    notifyLoadError((ErrorEvent) message.obj);
                }
                return true;
            // Message 2 starts playback unless stopped or released; exceptions and
            // NoClassDefFoundError become message 1 using the same code mapping as codeFor.
            case 2:
                if (!stopped && !released) {
                    try {
                        startPlayback();
                    } catch (Exception | NoClassDefFoundError e) {
                        final String descStr = Log.getStackTraceString(e);
                        VdoUtils.log("VdoExo", descStr);
                        final PlaybackErrorInfo errorInfo = new PlaybackErrorInfo("startFail", -1, null, descStr);
                        int errorCode;
                        if (e instanceof R0.U_2) {
                            errorCode = ((R0.U_2) e).h == 1 ? 1251 : 6151;
                        } else {
                            errorCode = 6101;
                        }
                        mainHandler.obtainMessage(1,
                                new ErrorEvent(errorCode, ErrorCodes.getMessage(errorCode), errorInfo)).sendToTarget();
                    }
                    return true;
                }
                VdoUtils.logInfo("VdoExo", "stopped or released, skip start");
                return true;
            // Message 101 means loaded. It sets errorReported so later errors take the 103 path,
            // passes the prepared flag from finishPlayback, then delivers any subtitle data in the
            // request.
            case 101:
                if (stopped) {
                    return true;
                }
                errorReported = true;
                notifyLoaded((Boolean) message.obj);
                String subtitleData = playbackRequest.subtitleData;
                if (subtitleData != null) {
                    try {
                        handleSubtitleData(subtitleData);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        VdoUtils.log("VdoExo", Log.getStackTraceString(e));
                    }
                }
                return true;
            // Message 102 buffering changes are consumed without action.
            case 102:
                return true;
            case 103:
                if (stopped) {
                    return true;
                }
                notifyErrorListeners((ErrorEvent) message.obj);
                return true;
            // Message 104 carries both track arrays from V; a wrong payload type is logged rather
            // than thrown.
            case 104:
                try {
                    Pair pair = (Pair) message.obj;
                    notifyTracksChanged((TrackOption[]) pair.first, (TrackOption[]) pair.second);
                } catch (ClassCastException e) {
                    VdoUtils.log("VdoExo", Log.getStackTraceString(e));
                }
                return true;
            case 105:
                notifyPlayerStateChanged(message.arg1 != 0, message.arg2);
                return true;
            case 106:
                if (stopped) {
                    return true;
                }
                notifyMediaEnded();
                return true;
            case 107:
                notifySpeedChanged((Float) message.obj);
                return true;
            // Message 108 becomes message 1 before the first load report and message 103 after it.
            case 108:
                VdoUtils.log("VdoExo", "exo error");
                if (!errorReported) {
                    mainHandler.obtainMessage(1, message.obj).sendToTarget();
                } else {
                    mainHandler.obtainMessage(103, message.obj).sendToTarget();
                }
                return true;
            case 109:
                Pair pair = (Pair) message.obj;
                notifyTimelineChanged((PlayerMetadata) pair.first, (Integer) pair.second);
                return true;
            // Returning false lets Handler run its own handleMessage for unknown codes.
            default:
                return false;
        }
    }

    public final void startPlayback() {
        if (playbackRequest == null) {
            return;
        }
        // Parameters are reloaded from the player first, so every edit in prepareMedia builds on
        // its current state.
        refreshTrackParams();
        // Unprepared requests call f0 and H, then prepareMedia.
        if (!playbackRequest.prepared) {
            exoPlayer.f0();
            exoPlayer.H();
            prepareMedia();
        }
        attachListener();
        // A prepared request calls finishPlayback(false) immediately, so notifyLoaded runs
        // updateCaptionTracks. When state 3 triggers first, the flag is true and that step is
        // skipped.
        if (playbackRequest.prepared) {
            finishPlayback(false);
        }
    }

    public final void refreshTrackParams() {
        // Copies K0 from the player into the field.
        this.trackSelectionParams = exoPlayer.K0();
    }

    public final void finishPlayback(boolean flag) {

        // Only the first call per session posts; stop resets the guard.
        if (finishRequested) return;
        finishRequested = true;
        postStopMessage(flag);
        scheduleProgressUpdate();
    }

    public final void scheduleProgressUpdate() {
        // Removing before posting keeps a single ticker chain even when called again.
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
    }

    public final void postStopMessage(boolean flag) {
        // Posts message 101, the loaded message, carrying the flag.
        mainHandler.obtainMessage(101, Boolean.valueOf(flag)).sendToTarget();
    }

    public final void notifyLoaded(boolean prepared) {
        try {
            if (analytics != null) {
                PlaybackEvents.reportLoaded(analytics, prepared);
            }
        } catch (Exception e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
        for (CalvaRix.EventListener listener : listeners) {
            if (playbackRequest != null) {
                // Listeners are skipped when the request is already null, for example after stop.
                listener.onLoaded(playbackRequest.params);
            }
        }
        // updateCaptionTracks runs only for the false flag from the prepared path.
        if (!prepared) {
            updateCaptionTracks();
        }
    }

    public final void notifyLoadError(ErrorEvent error) {
        try {
            if (analytics != null) {
                PlaybackEvents.reportLoadError(analytics, "VdoExo", VdoUtils.getNetworkType(context), error);
            }
        } catch (JSONException | NullPointerException e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
        for (CalvaRix.EventListener listener : listeners) {
            if (playbackRequest != null) {
                listener.onLoadError(playbackRequest.params,
                        new PlaybackEvent(error.errorCode, error.errorMsg, error.errorInfo.errorCode));
            }
        }
    }

    public final void notifyErrorListeners(ErrorEvent error) {
        try {
            if (analytics != null) {
                PlaybackEvents.reportError(analytics, "VdoExo", VdoUtils.getNetworkType(context), error);
            }
        } catch (Exception e) {
            VdoUtils.log("VdoExo", Log.getStackTraceString(e));
        }
        String detail = error.errorMsg;
        // Catalog text replaces errorMsg when the catalog has an entry for the code; otherwise the
        // original message is sent.
        final Map<Integer, ErrorMessage> errorMessageMap = ErrorCatalog.getInstance(context).getMessages();
        if (errorMessageMap.containsKey(error.errorCode)) {
            ErrorMessage log = errorMessageMap.get(error.errorCode);
            detail = log.getText();
        }
        for (CalvaRix.EventListener listener : listeners) {
            if (playbackRequest != null) {
                PlaybackEvent event = new PlaybackEvent(
                        error.errorCode,
                        detail,
                        error.errorInfo.errorCode
                );
                listener.onError(playbackRequest.params, event);
            }
        }
    }

    public final void notifyMediaEnded() {
        for (CalvaRix.EventListener listener : listeners) {
            if (playbackRequest != null) {
                listener.onMediaEnded(playbackRequest.params);
            }
        }
    }

    public final void notifySpeedChanged(float speed) {
        for (CalvaRix.EventListener listener : listeners) {
            listener.onPlaybackSpeedChanged(speed);
        }
    }

    public final void notifyTimelineChanged(PlayerMetadata metadata, int reason) {
        for (CalvaRix.EventListener listener : listeners) {
            listener.onTimelineChanged(metadata, reason);
        }
    }

    public final void notifyPlayerStateChanged(boolean playWhenReady, int state) {
        for (CalvaRix.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void addPlaybackEventListener(CalvaRix.EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlaybackEventListener(CalvaRix.EventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public final void loadCaptionsAsync(String sourceUrl, String targetLanguage, CaptionLoadListener callback) {
        // A new thread per call; the callback is handed to CaptionSearcher on that thread.
        new Thread(()-> CaptionSearcher.searchCaptions(subtitleCache, sourceUrl, callback, targetLanguage)).start();
    }

    public final void applyResumePosition(TimeRange trInfo) {
        synchronized (lock) {
            if (playbackRequest == null) return;
            KeySource keySource = KeySource.NONE;
            // The key comes from the decoded playbackInfo when present, otherwise from videoId. A
            // decode failure leaves the previous cacheKey in place.
            try {
                // prefer original video id
                cacheKey = playbackRequest.params.playbackInfo == null ?
                        playbackRequest.params.videoId :
                        VdoUtils.decodeVideoId(playbackRequest.params.playbackInfo);
            } catch (UnsupportedEncodingException | JSONException e) {
                VdoUtils.log("VdoExo", Log.getStackTraceString(e));
            }

            int storedSecs;
            boolean storedResume = false;

            // A stored row wins unless the server range is valid, its end is non-zero and the end
            // is smaller than the milliseconds since the row was updated. A row 600,000 ms old
            // with end 300,000 takes the server start, while end 900,000 keeps the row; an
            // unparsable row gives -1.
            Pair<String, Date> dbPosition = storage.getResumePosition(cacheKey);
            if (dbPosition != null) {
                try {
                    final String storedStr = dbPosition.first;
                    Date lastUpdated = dbPosition.second;
                    storedSecs = Integer.parseInt(storedStr);
                    keySource = KeySource.CLIENT;
                    if (trInfo.valid) {
                        long pv = trInfo.start;
                        long pch = trInfo.end;
                        final long tdm = System.currentTimeMillis() - lastUpdated.getTime();
                        if (pch != 0 && pch < tdm) {
                            storedSecs = (int) pv;
                            keySource = KeySource.SERVER;
                        }
                    }
                } catch (Exception ignored) {
                    storedSecs = -1;
                }
            } else {
                // Without a row, the server start or 0 is used and inserted, so a row exists on
                // the next call.
                if (trInfo.valid) {
                    storedSecs = (int) trInfo.start;
                    keySource = KeySource.SERVER;
                } else {
                    storedSecs = 0;
                    keySource = KeySource.NONE;
                }
                storage.insertResumePosition(cacheKey, String.valueOf(storedSecs));
            }

            long resumePositionMs = playbackRequest.params.resumePositionMs;

            // For clips with start above 0 and end above start, a stored value inside the range is
            // made relative to start, and anything outside becomes 0. Start 10,000 and end 60,000
            // turn 25,000 into 15,000 and 5,000 into 0.
            if (playbackRequest.params.clipEnabled) {
                long start = playbackRequest.params.startMs;
                if (start > 0
                        && playbackRequest.params.endMs > 0
                        && playbackRequest.params.endMs > start) {

                    if (storedSecs >= start && storedSecs <= playbackRequest.params.endMs) {
                        storedSecs -= start;
                    } else {
                        storedSecs = 0;
                    }
                }
            } else {
                // Without clipping, a requested resume outside startMs to endMs falls back to
                // startMs; a negative one still asks for the stored position.
                if (resumePositionMs >= 0 && (resumePositionMs < playbackRequest.params.startMs || resumePositionMs > playbackRequest.params.endMs)) {
                    resumePositionMs = playbackRequest.params.startMs;
                }
            }

            // A positive request startPositionMs overrides everything and marks the source SDK.
            int datumResume = Math.max(playbackRequest.startPositionMs, 0);
            boolean discretionApi = true;
            // With resumeEnabled, stored positions may be used; otherwise the rememberPosition
            // feature decides.
            if (!playbackRequest.params.resumeEnabled) {
                discretionApi = Boolean.TRUE.equals(getConfig().getSettingsHolder().getFeatures().rememberPosition());
            }
            if (datumResume > 0) {
                resumePositionMs = datumResume;
                keySource = playbackRequest.startPositionMs > 0 ? KeySource.SDK : KeySource.NONE;
            } else if (resumePositionMs < 0) {
                if (discretionApi) {
                    storedResume = true;
                    resumePositionMs = storedSecs;
                } else {
                    resumePositionMs = 0;
                }
            } else {
                keySource = KeySource.SDK;
            }

            VdoUtils.logInfo("VdoExo", "resume to " + resumePositionMs);

            // positions within 5 s of the end start from the beginning
            if (playbackRequest.isLive || (durationMs - resumePositionMs > 5 * 1000)) {
                // With durationMs 600,000, a resume at 590,000 seeks there and 597,000 seeks to 0;
                // while durationMs is 0, every non-live request seeks to 0.
                exoPlayer.k(resumePositionMs);
            } else {
                exoPlayer.k(0L);
            }
            if (discretionApi && storedResume) {
                exoPlayer.v(playbackRequest.playWhenReady);
            } else {
                exoPlayer.v(playbackRequest.playWhenReady);
            }

            // A source is reported only when one was chosen and the final position is non-zero.
            if (keySource != KeySource.NONE && resumePositionMs != 0 && analytics != null) {
                analytics.setResumeSource(keySource.getValue());
            }
        }
    }

    public void logAnalyticsEvent(String event) {
        // Called from the speed and caption-language threads; without analytics it does nothing.
        if (analytics != null) {
            analytics.report(event, "");
        }
    }

}
