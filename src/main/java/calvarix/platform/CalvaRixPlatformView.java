/*
 * Hosts a player fragment inside a Flutter platform view and links it to Dart through a method
 * channel and an event channel, each named with the view id. The constructor builds a LinearLayout
 * around a FrameLayout whose id comes from the view id. When that frame is attached to a window,
 * the fragment is committed into it and given this object as host. Dart calls are dropped until
 * onInitializationSuccess supplies the player; after that they go to the player or the fragment,
 * and the reply to a load call waits for onLoaded. Player events return to Dart as method
 * invocations and, while Dart listens, as maps on the event sink. Without built-in controls the
 * view also keeps a media session and audio focus in step with playback, and dispose undoes these
 * registrations.
 */
package calvarix.platform;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import vdo.params.PlayerMetadata;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as platform view, Dart call handler, initialization listener, playback event listener and
 * fullscreen listener at once, so the fragment and the player both call back into this single
 * object.
 */
public class CalvaRixPlatformView implements PlatformView
        , MethodChannel.MethodCallHandler
        , com.ralronia.aegis.player.PlayerHost.InitializationListener
        , com.ralronia.aegis.player.CalvaRix.EventListener
        , CalvaRixUiFragment.FullscreenActionListener {

    private static final String TAG = "CalvaRixUiPlatformView";
    public final Context context;
    public final Activity activity;
    public MethodChannel methodChannel;
    public final LinearLayout container;
    public final int viewId;
    /**
     * When true the fragment draws its own controls, and this view neither creates a media session
     * nor requests audio focus; dispose checks the same flag before releasing them.
     */
    public final boolean showControls;
    /**
     * Derived from viewIdBase plus viewId, so each hosted view has its own container id within the
     * activity.
     */
    public final int fragmentContainerId;
    public final double aspectRatio;
    /**
     * Created only by setupMediaSession, so it stays null whenever showControls is true.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Non-null only while a Dart listener is subscribed; every event method checks it, so events
     * raised with no listener are dropped.
     */
    public EventChannel.EventSink eventSink;
    public final EventChannel eventChannel;
    /**
     * Null until onInitializationSuccess; onMethodCall uses this null check to decide whether to
     * handle calls at all.
     */
    public com.ralronia.aegis.player.CalvaRix player;
    public CalvaRixUiFragment fragment;
    /**
     * Weak, so this view does not keep the service alive; callers call get() on it without a null
     * check.
     */
    public final WeakReference<AudioManager> audioManagerRef;
    /**
     * Holds the reply to the latest load call until onLoaded answers it with the metadata map; a
     * second load before that replaces it.
     */
    public MethodChannel.Result pendingResult;

    public CalvaRixPlatformView(Context context, int viewId, BinaryMessenger binaryMessenger, Map<String, Object> params,
                                 Activity activity) {
        this.activity = activity;
        this.context = context;
        this.viewId = viewId;

        boolean showControls = false;
        if (params != null && params.containsKey("showControls")) {
            showControls = (boolean) params.get("showControls");
        }
        this.showControls = showControls;

        // 16 / 9f is float division and gives about 1.778; without the f, 16 / 9 would be integer
        // division and give 1.
        double aspectRatio = 16 / 9f;
        if (params != null && params.containsKey("aspectRatio")) {
            aspectRatio = (double) params.get("aspectRatio");
        }
        this.aspectRatio = aspectRatio;

        container = new LinearLayout(context);
        container.setClickable(false);
        container.setGravity(Gravity.CENTER);

        // Created here but committed to the activity only when the container is attached to a
        // window.
        fragment = new CalvaRixUiFragment();
        Bundle args = new Bundle();
        args.putBoolean("showControls", showControls);
        fragment.setArguments(args);

        FrameLayout fragmentContainer = new FrameLayout(context);
        // Keeps the screen on while this frame is visible.
        fragmentContainer.setKeepScreenOn(true);

        // set id of fragment container
        fragmentContainerId = viewIdBase + viewId;
        // With viewIdBase at 30, viewId 5 gives container id 35.
        fragmentContainer.setId(fragmentContainerId);

        // add fragment container to view
        container.addView(fragmentContainer);

        // attach fragment to container
        fragmentContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Runs each time the frame is attached to a window, so attachFragment can run more
                // than once for the same view.
                attachFragment();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        methodChannel = new MethodChannel(binaryMessenger, "com.ralronia.flutter.calvarix_" + viewId);
        methodChannel.setMethodCallHandler(this);

        // The event channel name adds ".events" before the view id, which keeps it apart from the
        // method channel of the same view.
        eventChannel = new EventChannel(binaryMessenger, "com.ralronia.flutter.calvarix.events_" + viewId);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink sink) {
                eventSink = sink;
            }

            @Override
            public void onCancel(Object o) {
                eventSink = null;
            }
        });

        AudioManager audioManager = (AudioManager) this.activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioManagerRef = new WeakReference<>(audioManager);
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Static and public, so changing it shifts the container ids of every view built afterwards;
     * views already built keep the id read in their constructor.
     */
    public static int viewIdBase = 30;

    public final void attachFragment() {
        // Hosting the fragment needs a FragmentActivity. Any other activity gets an
        // "onPlatformException" with code -101, and no fragment is attached.
        if (activity instanceof FragmentActivity) {
            // This cast local hides the field of the same name for the rest of the branch.
            FragmentActivity activity = (FragmentActivity) this.activity;
            // commitNow runs the replace before returning, so the fragment is already added when
            // initialize and the setters below run; replace also removes any fragment that was in
            // the same container.
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(fragmentContainerId, fragment, "CalvaRixUIFragment")
                    .commitNow();
            // The fragment is non-null here, so every attach tells Dart that fullscreen is off.
            notifyFullscreenExit();
            fragment.initialize(this);
            fragment.setFullscreenActionListener(CalvaRixPlatformView.this);
            fragment.setAspectRatio((float) aspectRatio);
            // Paired with the removal in dispose().
            activity.addOnPictureInPictureModeChangedListener(pictureInPictureListener);
        } else {
            String fragmentActivityName;
            try {
                // If the class lookup fails, the literal name below is used in the message
                // instead.
                fragmentActivityName = Class.forName(io.flutter.embedding.android.FlutterFragmentActivity.class.getName()).getSimpleName();
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                fragmentActivityName = "FlutterFragmentActivity";
            }
            String s = "" + activity.getClass().getSimpleName() +
                    " is not a subclass of " +
                    fragmentActivityName +
                    ", try extending from " + fragmentActivityName + " instead";
            Log.e(TAG, s);
            // Mapped the same way as player errors, so Dart gets it in the same errorDescription
            // shape as onError and onLoadError.
            vdo.media.PlaybackEvent playbackEvent = new vdo.media.PlaybackEvent(-101, s, -1);
            Map<String, Object> args = new HashMap<>();
            args.put("errorDescription", PlayerMapper.mapErrorDescription(playbackEvent));
            methodChannel.invokeMethod("onPlatformException", args);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Calls that arrive before onInitializationSuccess sets the player get no reply and have
        // no effect.
        if (player == null) {
            // don't process method calls before player is initialized
            return;
        }
        switch (methodCall.method) {
            case "load":
                Map methodArgs = (Map)methodCall.arguments;
                // When restore is true no new load starts; the result is still held and is
                // answered by the next onLoaded.
                boolean restore = (boolean)methodArgs.get("restore");
                if (!restore) {
                    Map embedInfoArgs = (Map)methodArgs.get("embedInfo");
                    vdo.params.VdoParams vdoParams = (new VdoParamsMapper(embedInfoArgs)).build();
                    player.load(vdoParams);
                }
                // No reply is sent here; onLoaded sends it once the player reports the load.
                pendingResult = result;
                break;
            case "getDuration":
                result.success(player.getDuration());
                break;
            case "getPlaybackProperty":
                String propertyName = (String) methodCall.arguments;
                result.success(player.getProperty(propertyName));
                break;
            case "getPlaybackAndBufferedPositions":
                Map<String, Object> positions = new HashMap<>();
                // Negative values are reported as 0; for example a position of -1 reaches Dart as
                // 0.
                long ppos = player.getCurrentPosition();
                long bpos = player.getBufferedPosition();
                positions.put("position", ppos < 0 ? 0 : ppos);
                positions.put("bufferedPosition", bpos < 0 ? 0 : bpos);
                result.success(positions);
                break;
            case "seek":
                // The standard codec delivers Dart ints that fit in 32 bits as Integer, so this
                // cast holds up to Integer.MAX_VALUE; larger values arrive as Long and fail the
                // cast.
                int seekPosition = (int) methodCall.arguments;
                player.seekTo(seekPosition);
                result.success(null);
                break;
            case "getPlayWhenReady":
                result.success(player.getPlayWhenReady());
                break;
            case "setPlayWhenReady":
                boolean playWhenReady = (boolean) methodCall.arguments;
                player.setPlayWhenReady(playWhenReady);
                result.success(null);
                break;
            case "stop":
                result.success(null);
                break;
            // Both names take this one path: the argument is matched against track ids, and the
            // reply is null whether or not a track matched.
            case "setVideoTrack":
            case "setAudioTrack":
                int codecType = (int) methodCall.arguments;
                selectTrack(codecType);
                result.success(null);
                break;
            case "setSubtitleLanguage":
                String language = (String) methodCall.arguments;
                // Replies true when a matching text track was selected or captions were turned
                // off, and false otherwise.
                boolean subtitleSelected = selectSubtitle(language);
                result.success(subtitleSelected);
                break;
            case "setAdaptive":
                // Replaces the whole selection with the single adaptive option.
                player.setSelectedTracks(new vdo.media.TrackOption[]{vdo.media.TrackOption.ADAPTIVE});
                result.success(null);
                break;
            case "setPlaybackSpeed":
                // Dart doubles arrive as Double and are narrowed to the float the player takes.
                double playbackSpeed = (double) methodCall.arguments;
                player.setPlaybackSpeed((float)playbackSpeed);
                result.success(null);
                break;
            case "enterFullScreen":
                if (fragment != null) {
                    fragment.enterFullScreen();
                    result.success(null);
                }
                break;
            case "exitFullScreen":
                if (fragment != null) {
                    fragment.exitFullScreen();
                    result.success(null);
                }
                break;
            // The reply is sent even when no fragment exists.
            case "onBackPressed":
                if (fragment != null) {
                    fragment.onBackPressed();
                }
                result.success(null);
                break;
            case "setResizeMode":
                if (fragment != null) {
                    String resizeModeString = (String) methodCall.arguments;
                    // Unknown names map to 0; see parseResizeMode.
                    fragment.setResizeMode(parseResizeMode(resizeModeString));
                }
                result.success(null);
                break;
            case "packUp":
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    // releases the player view: removes the fragment, audio focus, media session and listener
    @Override
    public void dispose() {
        // A missing preference reaches the parser as null.
        String pbMode = context.getSharedPreferences("com.ralronia.flutter.sharedprefs",
                Context.MODE_PRIVATE).getString("vdoPlaybackMode", null);
        if (fragment != null && activity instanceof FragmentActivity) {
            // The player is stopped only when the parsed mode is DEFAULT; any other mode leaves it
            // running after the view is gone.
            if (player != null && com.ralronia.aegis.player.PlayerConfig.PlaybackMode.DEFAULT == PlaybackModeParser.parse(pbMode)) {
                player.stop();
            }
            FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
            // When fm.isStateSaved() is true, the removal transaction is skipped, but the fragment
            // reference is still cleared.
            if (!fm.isStateSaved()) {
                // The fragment is found again by its tag; requireNonNull throws if the manager no
                // longer holds a fragment under that tag.
                fm.beginTransaction()
                        .remove(Objects.requireNonNull(fm.findFragmentByTag(fragment.getTag())))
                        .commit();
            }
            // After this, notifyFullscreenExit and the fullscreen cases in onMethodCall see null
            // and do nothing.
            fragment = null;
        }
        // Audio focus and the session are taken only when showControls is false, so release uses
        // the same condition.
        if (audioManagerRef != null && !showControls) {
            audioManagerRef.get().abandonAudioFocus(audioFocusListener);
        }
        if (mediaSession != null && !showControls) {
            mediaSession.release();
        }
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity)activity).removeOnPictureInPictureModeChangedListener(pictureInPictureListener);
        }
        // A disposed view takes no more calls, listens no more and gets no more player events.
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        if (player != null) player.removePlaybackEventListener(this);
    }

    // player created
    @Override
    public void onInitializationSuccess(com.ralronia.aegis.player.PlayerHost playerCore,
                  com.ralronia.aegis.player.CalvaRix player, boolean restored) {
        // Setting the field lets onMethodCall handle calls, which it dropped until now.
        this.player = player;
        player.addPlaybackEventListener(this);

        // Sent after the field is set, so any call Dart makes in response is already handled.
        methodChannel.invokeMethod("onPlatformPlayerCreated", viewId);

        if (!showControls) {
            setupMediaSession();
        }
    }

    @Override
    public void onConfigLoaded(vdo.media.ConfigProvider configProvider) {
        // n/a
    }

    // player state changed
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (eventSink != null) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("name", "onPlayerStateChanged");
            eventParams.put("playWhenReady", playWhenReady);
            eventParams.put("playbackState", PlayerMapper.mapPlaybackState(playbackState));
            eventSink.success(eventParams);
        }

        // Playing means playWhenReady is set and the state is neither 1 nor 4. For example,
        // playWhenReady with state 3 is playing, while playWhenReady with state 4 is not.
        boolean playing = playWhenReady && !(playbackState==1 || playbackState==4);
        if (player != null && !showControls) {
            // Only state, position and speed change here; updatePlaybackState carries over the
            // actions already on the session.
            updatePlaybackState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                    player.getCurrentPosition(), player.getPlaybackSpeed());
        }

        if (!showControls) {
            if (playing) {
                // audio focus gain
                if (!requestAudioFocus(audioManagerRef.get())) {
                    Log.i(TAG, "Audio focus not granted");
                }
            } else if (playbackState == 4) {
                // Focus is released only for state 4; any other non-playing state keeps it.
                audioManagerRef.get().abandonAudioFocus(audioFocusListener);
            }
        }
    }

    // tracks changed
    @Override
    public void onTracksChanged(vdo.media.TrackOption[] tracks, vdo.media.TrackOption[] selectedTracks) {
        if (eventSink != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "onTracksChanged");
            params.put("available", PlayerMapper.mapTracks(tracks));
            params.put("selected", PlayerMapper.mapTracks(selectedTracks));
            eventSink.success(params);
        }
    }

    // loaded
    @Override
    public void onLoaded(vdo.params.VdoParams vdoParams) {
        Log.i(TAG, "onLoaded");
        Map<String, Object> args = EmbedInfoMapper.toMap(vdoParams);
        methodChannel.invokeMethod("onLoaded", args);

        // Answers the held load reply with the player's metadata and clears it, so the same reply
        // is never answered twice.
        if (pendingResult != null && player != null) {
            Map<String, Object> shortMeta = PlayerMapper.mapMetadata(player.getMetadata());
            pendingResult.success(shortMeta);
            pendingResult = null;
        }

        if (eventSink != null && player != null) {
            // Pushes the current track lists under the onTracksChanged name right after load, even
            // if the player reports no track change.
            vdo.media.TrackOption[] availableTracks = player.getAvailableTracks();
            vdo.media.TrackOption[] selectedTracks = player.getSelectedTracks();
            Map<String, Object> params = new HashMap<>();
            params.put("name", "onTracksChanged");
            params.put("available", PlayerMapper.mapTracks(availableTracks));
            params.put("selected", PlayerMapper.mapTracks(selectedTracks));
            eventSink.success(params);
        }
    }

    // media ended
    @Override
    public void onMediaEnded(vdo.params.VdoParams vdoParams) {
        Log.i(TAG, "onMediaEnded");
        Map<String, Object> args = EmbedInfoMapper.toMap(vdoParams);
        // Goes out on the method channel whether or not anyone listens; the event sink copy below
        // needs a listener.
        methodChannel.invokeMethod("onMediaEnded", args);

        if (eventSink != null) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("name", "onMediaEnded");
            eventSink.success(eventParams);
        }
    }

    // playback error
    @Override
    public void onError(vdo.params.VdoParams vdoParams, vdo.media.PlaybackEvent playbackEvent) {
        Map<String, Object> args = new HashMap<>();
        args.put("embedInfo", EmbedInfoMapper.toMap(vdoParams));
        args.put("errorDescription", PlayerMapper.mapErrorDescription(playbackEvent));
        methodChannel.invokeMethod("onError", args);

        if (eventSink != null) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("name", "onError");
            eventParams.put("errorDescription", PlayerMapper.mapErrorDescription(playbackEvent));
            eventSink.success(eventParams);
        }
    }

    // loading
    @Override
    public void onLoading(vdo.params.VdoParams vdoParams) {
        Log.i(TAG, "onLoading");
        Map<String, Object> args = EmbedInfoMapper.toMap(vdoParams);
        methodChannel.invokeMethod("onLoading", args);
    }

    // load error
    @Override
    public void onLoadError(vdo.params.VdoParams vdoParams, vdo.media.PlaybackEvent playbackEvent) {
        Log.e(TAG, "onLoadError " + playbackEvent);
        Map<String, Object> args = new HashMap<>();
        args.put("embedInfo", EmbedInfoMapper.toMap(vdoParams));
        args.put("errorDescription", PlayerMapper.mapErrorDescription(playbackEvent));
        methodChannel.invokeMethod("onLoadError", args);

        if (eventSink != null) {
            Map<String, Object> eventParams = new HashMap<>();
            // On the event stream this uses the name onError, the same as playback errors, while
            // the method channel uses onLoadError.
            eventParams.put("name", "onError");
            eventParams.put("errorDescription", PlayerMapper.mapErrorDescription(playbackEvent));
            eventSink.success(eventParams);
        }
    }

    @Override
    public void onTimelineChanged(PlayerMetadata playerMetadata, int i) {
        // n/a
    }

    // progress
    @Override
    public void onProgress(long i) {
        // Sent on the method channel rather than the event sink, so it is delivered with or
        // without an event listener.
        methodChannel.invokeMethod("onProgress", i);
    }

    // playback speed changed
    @Override
    public void onPlaybackSpeedChanged(float playbackSpeed) {
        if (eventSink != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("name", "onPlaybackSpeedChanged");
            args.put("value", playbackSpeed);
            eventSink.success(args);
        }
    }

    @Override
    public void onInitializationFailure(com.ralronia.aegis.player.PlayerHost playerCore, vdo.media.PlaybackEvent playbackEvent) {
        // n/a
    }

    // buffer update
    @Override
    public void onBufferUpdate(long position) {
        methodChannel.invokeMethod("onBufferUpdate", position);
    }

    public void r() {
        // n/a
    }

    // fullscreen action
    @Override
    public boolean onFullscreenAction(boolean isFullscreen) {
        // Forwards the fragment's new fullscreen state to Dart and returns false.
        methodChannel.invokeMethod("onFullscreenAction", isFullscreen);
        return false;
    }

    /**
     * Sends nothing once dispose has cleared the fragment.
     */
    public void notifyFullscreenExit() {
        if (fragment != null) {
            methodChannel.invokeMethod("onFullscreenAction", false);
        }
    }

    private boolean selectSubtitle(String language) {
        if (player == null) {
            return false;
        }
        // A null language selects vdo.media.TrackOption.CAPTIONS_OFF and always reports success.
        if (language == null) {
            player.setSelectedTracks(new vdo.media.TrackOption[]{vdo.media.TrackOption.CAPTIONS_OFF});
            return true;
        }
        vdo.media.TrackOption[] availableTracks = player.getAvailableTracks();
        // Scans in order and selects the first text track whose language equals the argument
        // exactly; for example "en" does not match "en-US".
        for (vdo.media.TrackOption trackOption : availableTracks) {
            if (trackOption.type == 3) { // text track
                if (language.equals(trackOption.language)) {
                    player.setSelectedTracks(new vdo.media.TrackOption[]{trackOption});
                    return true;
                }
            }
        }
        return false;
    }

    private void selectTrack(int type) {
        if (player == null) {
            return;
        }
        vdo.media.TrackOption targetTrack = null;
        vdo.media.TrackOption[] availableTracks = player.getAvailableTracks();
        for (vdo.media.TrackOption trackOption : availableTracks) {
            // The first track whose id equals the argument wins; with no match the current
            // selection is left as it is.
            if (trackOption.id == type) {
                targetTrack = trackOption;
                break;
            }
        }
        if (targetTrack != null) {
            player.setSelectedTracks(new vdo.media.TrackOption[]{targetTrack});
        }
    }

    /**
     * Maps the Dart enum names to fixedWidth 1, fixedHeight 2, fill 3, zoom 4 and anything else 0;
     * a null value throws NullPointerException, because a switch on a String dereferences it.
     */
    public final int parseResizeMode(String value) {
        switch (value) {
            case "ResizeMode.fixedWidth":
                return 1;
            case "ResizeMode.fixedHeight":
                return 2;
            case "ResizeMode.fill":
                return 3;
            case "ResizeMode.zoom":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Runs only after onInitializationSuccess has set the player, so the callback below holds a
     * live player.
     */
    public final void setupMediaSession() {
        mediaSession = new MediaSessionCompat(activity, "CalvaRixUiPlatformView");
        mediaSession.setActive(true);
        // Links the session's controller to the activity, so media buttons pressed while the
        // activity is in front go to this session.
        MediaControllerCompat.setMediaController(activity, mediaSession.getController());
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // Metadata is set empty; no title or duration is published.
        MediaMetadataCompat mmc = metadataBuilder.build();
        mediaSession.setMetadata(mmc);

        // The callback keeps the player as it is at this moment.
        MediaSessionCallback mediaSessionCallback = new MediaSessionCallback(player);
        mediaSession.setCallback(mediaSessionCallback);

        // Uses the same playing rule as onPlayerStateChanged, so the first published state agrees
        // with later updates.
        int playbackState = player != null &&
                player.getPlaybackState() != 1 &&
                player.getPlaybackState() != 4 &&
                player.getPlayWhenReady()
                ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        if (player != null && !showControls) {
            // The first state carries the play, pause and play-pause actions; updatePlaybackState
            // copies them from the controller afterwards, so later updates keep them.
            setPlaybackState(playbackState,
                    PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE,
                    player.getCurrentPosition(),
                    player.getPlaybackSpeed());
        }
    }

    /**
     * Needs setupMediaSession to have run first, since it reads the actions from the session's
     * current state and that state is set only there.
     */
    public final void updatePlaybackState(int state, long position, float playbackSpeed) {
        setPlaybackState(
                state,
                mediaSession.getController().getPlaybackState().getActions(),
                position,
                playbackSpeed
        );
    }

    /**
     * Builds a fresh state on each call, so the caller must pass everything, the actions included.
     */
    public final void setPlaybackState(int state, long actions, long position, float playbackSpeed) {
        PlaybackStateCompat.Builder stateBuilder =
                new PlaybackStateCompat.Builder()
                        .setActions(actions)
                        .setState(state, position, playbackSpeed);

        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Static, so it holds only the player given at setup and no reference to the platform view.
     */
    public static class MediaSessionCallback extends MediaSessionCompat.Callback {

        public final com.ralronia.aegis.player.CalvaRix player;

        public MediaSessionCallback(com.ralronia.aegis.player.CalvaRix player) {
            super();
            this.player = player;
        }

        // pauses the player
        @Override
        public void onPause() {
            super.onPause();
            // A pause from the session only clears playWhenReady; the state change that follows
            // updates the session through onPlayerStateChanged.
            player.setPlayWhenReady(false);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        // resumes the player
        @Override
        public void onPlay() {
            super.onPlay();
            player.setPlayWhenReady(true);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }
    }

    /**
     * True only when the system grants focus at once; uses the stream-type form of the request
     * with STREAM_MUSIC and full gain.
     */
    public final boolean requestAudioFocus(AudioManager audioManager) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Passed to each focus request and again to abandonAudioFocus; the system matches those calls
     * by this instance.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only full gain and full loss change playWhenReady; other focus changes leave
            // playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time
                    // Pause playback
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    break;
            }
        }
    };

    /**
     * Registered when the fragment attaches and removed in dispose().
     */
    public Consumer<PictureInPictureModeChangedInfo> pictureInPictureListener = pipChange -> sendPictureInPictureChange(pipChange);

    public final void sendPictureInPictureChange(PictureInPictureModeChangedInfo pipChange) {
        if (methodChannel != null) {
            // Sends only the new picture-in-picture flag to Dart.
            methodChannel.invokeMethod("onPictureInPictureModeChanged", pipChange.isInPictureInPictureMode());
        }
    }
}
