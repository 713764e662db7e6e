/*
 * Plays media on a Cast receiver behind the CalvaRix player interface, turning a VdoParams request
 * into a Cast load. load stores a PlaybackState and fetches manifest JSON from the metadata
 * server. The answer is parsed into a stream URL, an optional license URL, a title, a poster and
 * caption tracks, then sent as a MediaInfo whose custom data keeps the playbackInfo and the raw
 * manifest. SessionListener follows session start and end through assignSession and pushes
 * progress and state updates, which updatePlayerState turns into onLoaded, onMediaEnded and
 * onPlayerStateChanged events. Async answers are posted to a main-looper handler, and the identity
 * of currentState decides whether they still apply.
 */
package cast.player;

import H3.j_2;
import H3.o_2;

import I3.s_2;
import I3.u_2;

import J3.i_2;

import vdo.media.CaptionEntry;
import vdo.media.ConfigProvider;
import vdo.media.PlaybackEvent;
import vdo.media.TrackInfo;
import vdo.media.TrackOption;

import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;

import vdo.captions.CaptionLoadListener;

import vdo.ads.AdEvent;

import threading.ThreadChecker;

import vdo.support.VdoUtils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.ralronia.aegis.player.CalvaRix;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

import meta.ManifestUtils;
import meta.SessionEvents;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.meta.ManifestParser;
import vdo.settings.ServerSettings;

public class CastCalvaRix implements CalvaRix {

  private static final String TAG = "CastCalvaRix";

  /**
   * Period handed to the session together with sessionListener when assignSession attaches to it.
   */
  private static final int POLL_PERIOD_MS = 1000;

  public final I3.b_2 castContext;

  /**
   * Null while disconnected; only assignSession replaces it, and the methods that talk to the
   * receiver check it first or run only after such a check.
   */
  public i_2 castSession;
  /**
   * One instance serves both the session manager and each session it is attached to.
   */
  public SessionListener sessionListener;

  /**
   * Copy-on-write, so a listener may add or remove itself while one of the event loops below
   * iterates; adding the same listener twice has no effect.
   */
  public final CopyOnWriteArraySet<CalvaRix.EventListener> listeners;
  /**
   * Moves metadata results and error reports onto the main thread before they touch state or reach
   * listeners.
   */
  public final Handler handler;

  /**
   * May be null, and each guarded method skips its check then.
   */
  public final ThreadChecker guard;

  /**
   * Last reported state: 1 idle, 2 buffering, 3 ready, 4 ended. The constructor ends by setting 1
   * and refreshing from the session.
   */
  public int playerState;
  public boolean playing;
  /**
   * The current load. Callbacks compare their source against it by identity, so replacing or
   * clearing it makes older answers be dropped.
   */
  public PlaybackState currentState;
  /**
   * Replaced by processMeta with settings built from the manifest, or with a fresh default if
   * building them fails.
   */
  public ConfigProvider configProvider = new ConfigProvider();
  /**
   * Receives the media title once processMeta has parsed the manifest.
   */
  public MutableLiveData playbackInfo = new MutableLiveData();
  /**
   * Boolean set by syncPlaybackInfo: whether the media loaded on the receiver carries the current
   * request's playbackInfo.
   */
  public MutableLiveData sessionMatch = new MutableLiveData();
  /**
   * Weak, so this player does not keep the listener alive; get() may return null and is checked
   * before each use.
   */
  public WeakReference<PlayerStateListener> listenerRef;
  /**
   * Only the newest fetch is kept, because fetchMetaData cancels the previous one first.
   */
  public SessionEvents metaLoader;

  public CastCalvaRix(I3.b_2 castContext) {
    this.castContext = castContext;
    sessionListener = new SessionListener();
    listeners = new CopyOnWriteArraySet<>();
    handler = new Handler(Looper.getMainLooper());
    guard = ThreadChecker.forContext(null);
    I3.t_2 sessionManager = castContext.d();
    // The listener is registered before the current session is read, so a session that starts in
    // between is not missed.
    sessionManager.a(this.sessionListener, I3.e_2.class);
    I3.e_2 session = sessionManager.c();
    // Attaches to a session that already exists when the player is built; listenerRef is still
    // null here, so no connect notice is sent.
    this.assignSession(session != null ? session.s() : null);
    // Starting from idle means an idle receiver at startup is not reported as ended by
    // updatePlayerState.
    playerState = 1;
    updatePlayerState();
  }

  @Override // CalvaRix interface
  public ConfigProvider getConfig() {
    return configProvider;
  }

  @Override // CalvaRix interface
  public void load(VdoParams request) {
    if (guard != null) guard.check();
    // Without a session the request is dropped with only a log line; no listener hears an error
    // and currentState is kept.
    if (castSession != null) {
      // A new PlaybackState object makes any fetch for an earlier load stale, because the
      // callbacks match by identity.
      currentState = new PlaybackState(request);
      fetchMetaData(currentState);
    } else {
      Log.w(TAG, "Cannot load, cast session not available");
    }
  }

  @Override // CalvaRix interface
  public void release() {
    if (guard != null) guard.check();
    castContext.d().e(sessionListener, I3.e_2.class);
    if (castSession != null) {
      castSession.Q(sessionListener);
      castSession.E(sessionListener);
    }
    // After release this player gets no more session events, and connect or disconnect notices
    // stop. A metadata fetch still running is cancelled, and no late answer matches a state.
    sessionListener = null;
    listenerRef = null;
    if (metaLoader != null) metaLoader.cancel();
    currentState = null;
  }

  @Override // CalvaRix interface
  public boolean isLive() {
    if (guard != null) guard.check();
    return false;
  }

  @Override // CalvaRix interface
  public void setSelectedTracks(TrackOption[] trackOptions) {
    if (guard != null) guard.check();
  }

  @Override // CalvaRix interface
  public TrackOption[] getAvailableTracks() {
    if (guard != null) guard.check();
    return new TrackOption[0];
  }

  @Override // CalvaRix interface
  public TrackOption[] getSelectedTracks() {
    if (guard != null) guard.check();
    return new TrackOption[0];
  }

  @Override // CalvaRix interface
  public boolean isOffline() {
    return false;
  }

  @Override // CalvaRix interface
  public void addPlaybackEventListener(CalvaRix.EventListener listener) {
    if (guard != null) guard.check();
    listeners.add(listener);
  }

  @Override // CalvaRix interface
  public void removePlaybackEventListener(CalvaRix.EventListener listener) {
    if (guard != null) guard.check();
    listeners.remove(listener);
  }

  @Override // CalvaRix interface
  public boolean getPlayWhenReady() {
    if (guard != null) guard.check();
    return playing;
  }

  @Override // CalvaRix interface
  public int getPlaybackState() {
    if (guard != null) guard.check();
    return playerState;
  }

  @Override // CalvaRix interface
  public void setPlaybackSpeed(float speed) {
    if (guard != null) guard.check();
  }

  @Override // CalvaRix interface
  public float getPlaybackSpeed() {
    if (guard != null) guard.check();
    return 1;
  }

  @Override // CalvaRix interface
  public long getDuration() {
    if (guard != null) guard.check();
    // Prefers the live value from the session; without one it falls back to the last duration
    // recorded by the progress callback, then to 0.
    return castSession != null ? castSession.n() : (
        currentState != null ? currentState.duration : 0
    );
  }

  @Override // CalvaRix interface
  public void setPlayWhenReady(boolean playWhenReady) {
    if (guard != null) guard.check();
    if (castSession != null) {
      if (playWhenReady) {
        castSession.y();
      } else {
        castSession.w();
      }
    }
  }

  @Override // CalvaRix interface
  public boolean isLoading() {
    if (guard != null) guard.check();
    return false;
  }

  @Override // CalvaRix interface
  public long getCurrentPosition() {
    if (guard != null) guard.check();
    // Same fallback order as getDuration, using the last position from the progress callback.
    return castSession != null ? castSession.g() : (
        currentState != null ? currentState.position : 0
    );
  }

  @Override // CalvaRix interface
  public void seekTo(long pos) {
    if (guard != null) guard.check();
    // getMediaStatus is null whenever castSession is, so the seek below never runs without a
    // session.
    if (getMediaStatus() != null) {
      castSession.I(new o_2.a()
          .d(pos)
          .a()
      );
    }
  }

  @Override // CalvaRix interface
  public long getBufferedPosition() {
    if (guard != null) guard.check();
    // Reports the playback position itself, so getBufferedPercentage measures playback progress.
    return getCurrentPosition();
  }

  @Override // CalvaRix interface
  public void stop() {
    if (guard != null) guard.check();
    // Set before the session call, so the next updatePlayerState sees idle after idle and does not
    // turn the stop into an ended event.
    playerState = 1;
    if (castSession != null) castSession.N();
  }

  @Override // CalvaRix interface
  public Object getProperty(String key) {
    if (guard != null) guard.check();
    return null;
  }

  @Override // CalvaRix interface
  public int getAudioSessionId() {
    return 0;
  }

  @Override // CalvaRix interface
  public void play() {
    setPlayWhenReady(true);
  }

  /** The receiver's volume and mute belong to the cast session (see the expanded controls). */
  @Override // CalvaRix interface
  public boolean isMuted() {
    // Read from the session manager on each call rather than from the castSession field; with no
    // session the player reports unmuted.
    I3.e_2 session = castContext.d().c();
    return session != null && session.isMute();
  }

  @Override // CalvaRix interface
  public void setMuted(boolean muted) {
    I3.e_2 session = castContext.d().c();
    // Ignored when no session exists.
    if (session != null) session.setMute(muted);
  }

  @Override // CalvaRix interface
  public int getBufferedPercentage() {
    long duration = getDuration();
    // Multiplies before dividing to keep precision in long math: position 30000 of duration 120000
    // gives 25. A zero duration gives 0 instead of dividing by zero.
    return duration > 0 ? (int) (getBufferedPosition() * 100 / duration) : 0;
  }

  @Override // CalvaRix interface
  public boolean isPlayingAd() {
    return false;
  }

  public boolean hasCastSession() {
    if (guard != null) guard.check();
    return castSession != null;
  }

  @Override // CalvaRix interface
  public TrackInfo getTrackInfo() {
    if (guard != null) guard.check();
    // Track info parsed from the manifest, or null before parsing or after release.
    return currentState != null ? currentState.source : null;
  }

  public MutableLiveData getPlaybackInfo() {
    return playbackInfo;
  }

  public final H3.p_2 getMediaStatus() {
    return castSession != null ? castSession.k() : null;
  }

  public boolean hasActiveMedia() {
    return castSession != null && castSession.o()
        && (castSession.k().x() != 1 || castSession.k().q() != 1);
  }

  @Override // CalvaRix interface
  public void loadCaptions(final String toLang, final CaptionLoadListener captionLoadListener) {
    return;
  }

  public void setListener(PlayerStateListener listener) {
    if (guard != null) guard.check();
    listenerRef = new WeakReference<>(listener);
  }

  @Override // CalvaRix interface
  public void setAds(AdEvent event) {
  }

  @Override // CalvaRix interface
  public void skipAd() {
    return;
  }

  /**
   * Reuses media already on the receiver when its custom data holds the same playbackInfo as
   * embedInfo, skipping the metadata fetch. The stored meta string, written by buildMediaInfo,
   * rebuilds the track info in prepareLoad. Returns false when there is no session, no media, or
   * the values differ. embedInfo.playbackInfo must be non-null because equals is called on it.
   */
  public boolean tryResumeSameMedia(VdoParams embedInfo) {
    if (guard != null) guard.check();

    boolean matched = false;
    String meta = null;
    if (castSession != null && castSession.o()) {
      MediaInfo mediaInfo = castSession.j();
      if (mediaInfo != null) {
        JSONObject customData = mediaInfo.q();
        String playbackInfo = customData != null ? customData.optString("playbackInfo") : null;
        meta = customData != null ? customData.optString("meta") : null;
        matched = embedInfo.playbackInfo.equals(playbackInfo);
      }
    }
    if (matched) {
      prepareLoad(embedInfo, meta);
      return true;
    }
    return false;
  }

  @Override // CalvaRix interface
  public void retry() {
    return;
  }

  @Override // CalvaRix interface
  public PlayerMetadata getMetadata() {
    return null;
  }

  /**
   * Turns the session's current state into listener events in three steps: a one-time onLoaded, an
   * ended check, then a state change notice. Example: after state 3 the receiver goes idle,
   * playerStateOf gives 1, it becomes 4 and onMediaEnded fires. On the next call playerState is 4,
   * so an idle result stays 1 and onMediaEnded is not repeated.
   */
  public void updatePlayerState() {
    if (castSession == null) return;

    int csState = castSession.m();
    // onLoaded fires at most once per PlaybackState, since prepared is set right after.
    boolean pingPlayAnnounce =
        currentState != null && !currentState.prepared && (
            csState == 2 ||
                csState == 3
        );
    if (pingPlayAnnounce) {
      for (CalvaRix.EventListener l : listeners) {
        l.onLoaded(currentState.request);
      }
      currentState.prepared = true;
    }
    int newPlayerState = playerStateOf(castSession);
    // an idle cast player after buffering or ready is reported as ended
    if (newPlayerState == 1 &&
        (playerState == 2 || playerState == 3)) {
      newPlayerState = 4;
    }
    boolean pingStopAnnounce = currentState != null && newPlayerState == 4;
    if (pingStopAnnounce) {
      for (CalvaRix.EventListener l : listeners) {
        l.onMediaEnded(currentState.request);
      }
    }
    boolean newPlaying = !castSession.s();
    // Listeners hear onPlayerStateChanged only when the state or the playing flag actually
    // changed, not on every session update.
    boolean stateChange = playerState != newPlayerState || playing != newPlaying;
    if (stateChange) {
      playerState = newPlayerState;
      playing = newPlaying;
      for (CalvaRix.EventListener l : listeners) {
        l.onPlayerStateChanged(newPlaying, newPlayerState);
      }
    }

    // Refreshed on each state update so that sessionMatch follows the media on the receiver.
    syncPlaybackInfo();
  }

  /**
   * Leaves sessionMatch untouched when there is no session, no media or no current request.
   */
  public void syncPlaybackInfo() {
    if (castSession != null && castSession.o()) {
      MediaInfo mInfo = castSession.j();
      if (mInfo != null) {
        JSONObject customData = mInfo.q();
        String otp = customData != null ? customData.optString("playbackInfo") : null;
        // compare the playback info of the loaded cast media with the current item
        if (currentState != null) {
          // Compares the value that buildMediaInfo stored under playbackInfo with the current
          // request's.
          sessionMatch.setValue(currentState.request.playbackInfo.equals(otp));
        }
      }
    }
  }

  /**
   * Per-load record: the request, the parsed track info, whether onLoaded has fired, and the last
   * duration and position from progress callbacks.
   */
  public static final class PlaybackState {
    public final VdoParams request;
    public TrackInfo source;
    public boolean prepared;
    public long duration;
    public long position;

    public PlaybackState(VdoParams request) {
      this.request = request;
    }
  }

  // maps the cast player state to idle (1), buffering (2) or ready (3)
  public static int playerStateOf(i_2 castSession) {
    switch (castSession.m()) {
      case 2:
      case 3:
        return 3;
      case 4:
        return 2;
      default:
        return 1;
    }
  }

  /**
   * Loads from a manifest string already at hand instead of fetching one. currentState is set
   * before parsing so that broadcastError can name the request. On a parse failure the error is
   * posted with code 3103 and castSession.F() is not reached. Called only after tryResumeSameMedia
   * has confirmed a session.
   */
  public final void prepareLoad(VdoParams request, String meta) {
    PlaybackState fastState = new PlaybackState(request);
    currentState = fastState;
    try {
      currentState.source = ManifestUtils.parseTrackInfo(meta, currentState.request);
    } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      final PlaybackEvent event = buildError(e, 3103);
      handler.post(new Runnable() {
        @Override
        public void run() {
          broadcastError(event);
        }
      });
      return;
    }
    castSession.F();
  }

  /**
   * Requests manifest JSON for the state's playbackInfo from ServerSettings.metaUrl() plus the
   * encoded path. The state is passed as the fetch's source object, which the callbacks compare
   * with currentState. If encoding fails, reportInvalidParams is posted with the state and no
   * fetch starts.
   */
  public final void fetchMetaData(PlaybackState state) {
    String url;
    try {
      url = ManifestUtils.encodeMetaPath(state.request.playbackInfo);
    } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      handler.post(new Runnable() {
        @Override
        public void run() {
          reportInvalidParams(state);
        }
      });
      return;
    }
    // Cancelling the earlier fetch keeps at most one request in flight per player.
    if (metaLoader != null) metaLoader.cancel();
    metaLoader = new SessionEvents();
    metaLoader.fetch(ServerSettings.metaUrl() + url, state, metaCallback);
  }

  /**
   * Results whose source is no longer currentState are dropped, so only the latest load reaches
   * the receiver or the listeners.
   */
  public SessionEvents.Callback metaCallback = new SessionEvents.Callback() {
    @Override
    public void onSuccess(Object source, int code, String response) {
      // The answer is handled on the main thread, where the Cast framework and LiveData work.
      handler.post(() -> {
      if (currentState == source && castSession != null) {
        processMeta(response);
      }
      });
    }

    @Override
    public void onFailure(Object source, int code, String response, Throwable error) {
      // Checked before posting, so a failure for an old load never reaches listeners.
      if (currentState == source) {
        Log.e(TAG, "not received " + (error != null ? error.toString() : ""));
        final VdoParams request = ((PlaybackState) source).request;
        // HTTP 404 gives 5122 and 503 gives 5123. Otherwise an IOException gives 5124 and anything
        // else gives 5120.
        final PlaybackEvent event = new PlaybackEvent(
            code >= 400 && code < 500 ? 5122 :
                code >= 500 && code < 600 ? 5123 :
                    error instanceof IOException ?
                        5124 : 5120,
            "error getting meta data",
            code
        );
        handler.post(new Runnable() {
          @Override
          public void run() {
            notifyListeners(request, event);
          }
        });
      }
    }

    public final void notifyListeners(final VdoParams embedInfo, final PlaybackEvent event) {
      for (CalvaRix.EventListener l : listeners) {
        l.onError(embedInfo, event);
      }
    }
  };

  /**
   * Runs on the main thread from onSuccess and turns the manifest into a Cast load in stages, each
   * with its own error code: track info parsing 3104, unsupported format 1220, stream and artwork
   * 3105. Caption and settings failures are only logged and reset configProvider, and the load
   * still goes ahead. Errors are posted, so listeners hear them after this method returns.
   */
  private void processMeta(final String meta) {
    if (currentState == null) return;
    String protocol;
    try {
      protocol = detectFormat(meta);
      currentState.source = ManifestUtils.parseTrackInfo(meta, currentState.request);
    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      final PlaybackEvent event = buildError(e, 3104);
      handler.post(new Runnable() {
        @Override
        public void run() {
          reportError(event);
        }
      });
      return;
    }
    // detectFormat returns null when the manifest has no dash entry with dash info and no hlse
    // entry.
    if (protocol == null) {
      Log.e(TAG, "not supported");
      handler.post(new Runnable() {
        @Override
        public void run() {
          reportUnsupported();
        }
      });
      return;
    }
    String assetUrl;
    String licenseServerUrl;
    String title;
    String[] posters;
    try {
      Pair<String, String> urls = resolveStream(meta, protocol, currentState.request);
      assetUrl = urls.first;
      licenseServerUrl = urls.second;
      title = new ManifestParser(meta).getTitle();
      posters = new ManifestParser(meta).getArtworkUrls();
    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
      Log.e(TAG, Log.getStackTraceString(e));
      final PlaybackEvent event = buildError(e, 3105);
      handler.post(new Runnable() {
        @Override
        public void run() {
          reportLoadError(event);
        }
      });
      return;
    }

    ArrayList<MediaTrack> mediaTracks = new ArrayList<>();

    // Passed whole to the load request below; it becomes null when no caption should start
    // selected.
    long[] activeTrackIds = new long[1];
    try {
      ManifestParser manifestParser = new ManifestParser(meta);
      configProvider = manifestParser.buildSettings(
          currentState.request.videoId, currentState.request.playerConfig, null);

      ArrayList<CaptionEntry> captions = new ArrayList<>();
      manifestParser.fillCaptions(captions);
      String userLang = currentState.request.preferredCaptionLanguage;
      CaptionEntry defaultCaption = VdoUtils.selectCaptionTrack(null, captions);

      // Track ids run 1, 3, 5 and so on and are never 0, so 0 in activeTrackIds[0] can mean that
      // nothing was chosen.
      long trackOrderInCast = 1;
      long trackOrderInDefault = -1;
      for (CaptionEntry caption : captions) {
        // Example: captions en, fr, de with preferred language fr get ids 1, 3, 5 and select 3.
        // With no match and de as the default, 5 is selected; with neither, activeTrackIds becomes
        // null. A later caption with the same language overrides an earlier match.
        if (userLang != null && userLang.equals(caption.getLanguage())) {
          activeTrackIds[0] = trackOrderInCast;
        } else if (caption.equals(defaultCaption)) {
          trackOrderInDefault = trackOrderInCast;
        }
        mediaTracks.add(new MediaTrack.a(
            trackOrderInCast, 1
        ).d(caption.getLabel())
            .e(2)
            .b(caption.getUrl())
            .c(caption.getLanguage())
            .a()
        );
        trackOrderInCast += 2;
      }
      if (activeTrackIds[0] == 0 && trackOrderInDefault != -1) {
        activeTrackIds[0] = trackOrderInDefault;
      }
      if (activeTrackIds[0] == 0) {
        activeTrackIds = null;
      }
    } catch (Exception e) {
      VdoUtils.log(TAG, Log.getStackTraceString(e));
      configProvider = new ConfigProvider();
    }

    // setValue is allowed here because processMeta runs on the main thread.
    playbackInfo.setValue(title);

    MediaInfo mediaInfo = buildMediaInfo(assetUrl, licenseServerUrl, protocol, title, posters,
        currentState.request.playbackInfo, meta, mediaTracks);

    // The request's resume position and autoPlay flag are passed into the load request.
    j_2 req = new j_2.a().f(mediaInfo).b(activeTrackIds).
        d(currentState.request.resumePositionMs).c(currentState.request.autoPlay).a();
    castSession.v(req);
  }

  /**
   * Moves the listener from the old session to the new one, refreshes state and tells listenerRef
   * about the connection or its loss. Passing the current session again does nothing, so repeated
   * start callbacks do not register the listener twice. Passing null detaches and sends
   * onCastDisconnected.
   */
  public final void assignSession(i_2 session) {
    if (castSession == session) return;
    if (castSession != null) {
      castSession.Q(sessionListener);
      castSession.E(sessionListener);
    }

    castSession = session;
    if (castSession != null) {
      castSession.C(sessionListener);
      castSession.c(sessionListener, POLL_PERIOD_MS);
      // Refreshes before the connect notice so that state already reflects the new session.
      updatePlayerState();
      if (listenerRef != null && listenerRef.get() != null) listenerRef.get().onCastConnected();
    } else {
      if (listenerRef != null && listenerRef.get() != null) listenerRef.get().onCastDisconnected();
    }
  }

  /**
   * One object receives both session-manager callbacks and per-session callbacks. Each one-letter
   * override forwards to a named handler below, casting the session to I3.e_2, and the empty
   * overrides ignore their events.
   */
  public final class SessionListener extends i_2.a implements u_2, i_2.e_2 {
    @Override
    public void e(s_2 session, String sessionId) {
      onSessionStopping((I3.e_2) session, sessionId);
    }

    @Override
    public void o(s_2 session, int error) {
      onSessionEndedWithError((I3.e_2) session, error);
    }

    @Override
    public void g() {
    }

    @Override
    public void p(s_2 session) {
      logSessionEnd((I3.e_2) session);
    }

    @Override
    public void m() {
    }

    @Override
    public void l(s_2 session) {
      onSessionResuming((I3.e_2) session);
    }

    @Override
    public void h(s_2 session, boolean wasSuspended) {
      onSessionStarted((I3.e_2) session, wasSuspended);
    }

    @Override
    public void d() {
    }

    @Override
    public void i(s_2 session, int error) {
      onSessionResumeFailed((I3.e_2) session, error);
    }

    @Override
    public void j(s_2 session, int error) {
      onSessionEnded((I3.e_2) session, error);
    }

    @Override
    public void k(s_2 session, String sessionId) {
      onSessionStartedWithId((I3.e_2) session, sessionId);
    }

    @Override
    public void f(s_2 session, int error) {
      onSessionStartFailed((I3.e_2) session, error);
    }

    @Override
    public void n() {
    }

    /**
     * Both start callbacks attach through assignSession, which ignores the second one when the
     * handle is the same.
     */
    public void onSessionStarted(I3.e_2 session, boolean wasSuspended) {
      assignSession(session.s());
    }

    public void onSessionStartedWithId(I3.e_2 session, String sessionId) {
      assignSession(session.s());
    }

    public void onSessionStartFailed(I3.e_2 session, int error) {
      Log.e(TAG, "Session start failed. Error code " + error);
    }

    public void onSessionStopping(I3.e_2 session, String sessionId) {
      return;
    }

    public void onSessionResuming(I3.e_2 session) {
      return;
    }

    public void onSessionResumeFailed(I3.e_2 session, int error) {
      Log.e(TAG, "Session resume failed. Error code " + error);
    }

    /**
     * Ending, with or without an error code, detaches the player and notifies onCastDisconnected.
     */
    public void onSessionEnded(I3.e_2 session, int error) {
      Log.e(TAG, "Session Ended " + session.b());
      assignSession(null);
    }

    public void onSessionEndedWithError(I3.e_2 session, int error) {
      assignSession(null);
    }

    public void logSessionEnd(I3.e_2 session) {
      Log.e(TAG, "Session Ended " + session.b());
    }

    @Override
    public void a(long position, long duration) {
      if (currentState != null) {
        currentState.position = position;
        currentState.duration = duration;
        for (CalvaRix.EventListener l : listeners) {
          l.onProgress(position);
        }
      }
    }

    @Override
    public void b() {
    }

    @Override
    public void q() {
      updatePlayerState();
    }
  }

  /**
   * Uses the given state's request rather than currentState, so the error is reported even if
   * another load has replaced it.
   */
  public final void reportInvalidParams(PlaybackState state) {
    for (CalvaRix.EventListener l : listeners) {
      l.onError(state.request,
          new PlaybackEvent(4101, "init params invalid", -1)
      );
    }
  }

  /**
   * Dropped when currentState is null, for example after release.
   */
  public final void reportError(PlaybackEvent event) {
    if (currentState != null) {
      for (CalvaRix.EventListener l : listeners) {
        l.onError(currentState.request, event);
      }
    }
  }

  public final void reportLoadError(PlaybackEvent event) {
    if (currentState != null) {
      for (CalvaRix.EventListener l : listeners) {
        l.onError(currentState.request, event);
      }
    }
  }

  /**
   * Sent when detectFormat found neither usable format.
   */
  public final void reportUnsupported() {
    if (currentState != null) {
      for (CalvaRix.EventListener l : listeners) {
        l.onError(currentState.request,
            new PlaybackEvent(1220,
                "no supported media delivery format available", -1
            )
        );
      }
    }
  }

  /**
   * Used by prepareLoad for its 3103 parse error.
   */
  public final void broadcastError(final PlaybackEvent event) {
    if (currentState != null) {
      for (CalvaRix.EventListener l : listeners) {
        l.onError(currentState.request, event);
      }
    }
  }

  /**
   * A null or empty exception message is replaced with a fixed text; the third value is always -1.
   */
  public static PlaybackEvent buildError(final Exception err, final int errCode) {
    String msg = err.getMessage();
    if (msg == null || msg.length() == 0) msg = "meta data in bad format";
    return new PlaybackEvent(errCode, msg, -1);
  }

  /**
   * Returns the stream URL and a license URL, which only dash has. processMeta passes only dash or
   * hlse, since detectFormat returns nothing else and a null result is handled first.
   */
  public static Pair<String, String> resolveStream(
      String meta, String protocol, VdoParams params
  ) throws UnsupportedEncodingException, JSONException {
    ManifestParser parser = new ManifestParser(meta);
    if ("dash".equals(protocol)) {
      String licenseServerUrl = ManifestUtils.buildLicenseUrl(parser.getDashInfo(),
          ManifestUtils.buildLicenseParams(params));
      return Pair.create(parser.getSourceUrl(protocol), licenseServerUrl);
    } else if ("hlse".equals(protocol)) {
      return Pair.create(parser.getSourceUrl(protocol), null);
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Custom data keeps playbackInfo and the raw manifest, which tryResumeSameMedia and
   * syncPlaybackInfo read back, plus the license URL for dash. Only the first poster is attached.
   * An unknown protocol throws IllegalArgumentException.
   */
  public static MediaInfo buildMediaInfo(
      final String assetUrl, final String licenseServerUrl, final String protocol, final String title,
      final String[] posters, final String playbackInfo, final String meta,
      final ArrayList<MediaTrack> mediaTracks
  ) {
    JSONObject customData = new JSONObject();
    try {
      customData.put("playbackInfo", playbackInfo);
      customData.put("meta", meta);
      if (licenseServerUrl != null) {
        customData.put("licenseUrl", licenseServerUrl);
      }
    } catch (JSONException e) {
    }
    String contentType;
    if ("dash".equals(protocol)) {
      contentType = "application/dash+xml";
    } else if ("hlse".equals(protocol)) {
      contentType = "application/x-mpegURL";
    } else {
      throw new IllegalArgumentException();
    }
    MediaMetadata metadata = new MediaMetadata(1);
    if (posters != null && posters.length > 0) {
      metadata.addImage(new WebImage(Uri.parse(posters[0])));
    }
    metadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
    MediaInfo mediaInfo = new MediaInfo.a(assetUrl)
        .f(1)
        .b(contentType)
        .d(mediaTracks)
        .e(metadata)
        .c(customData)
        .a();
    return mediaInfo;
  }

  /**
   * Returns the first usable protocol in manifest order. Example: for [dash, hlse] it returns dash
   * if getDashInfo gives a value; if that is null or throws JSONException, it returns hlse. An
   * empty list, or only other names, gives null.
   */
  public static String detectFormat(String meta) {
    ManifestParser parser = new ManifestParser(meta);
    String[] protocols = parser.getProtocols();
    Log.d(TAG, Arrays.toString(protocols));
    for (String protocol : protocols) {
      if ("dash".equals(protocol)) {
        try {
          if (parser.getDashInfo() != null) {
            return "dash";
          }
        } catch (JSONException ignored) {
        }
      } else if ("hlse".equals(protocol)) {
        return "hlse";
      }
    }
    return null;
  }
}
