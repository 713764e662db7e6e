/*
 * Declares what a stream player does for the facade: opening a PlaybackRequest, controlling and
 * reporting playback, choosing tracks and captions, and returning media info, metadata and config.
 * Three nested callback types carry watermark cues, config and video size. Listeners are handed in
 * wrapped in WeakReferences, so the player's reference alone does not keep them from being
 * collected.
 */
package playback.telemetry;

import com.ralronia.aegis.player.CalvaRix;

import java.lang.ref.WeakReference;

import vdo.ads.AdEvent;
import vdo.captions.CaptionLoadListener;
import vdo.cues.SubtitleCue;
import vdo.media.ConfigProvider;
import vdo.media.TrackInfo;
import vdo.media.TrackOption;
import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;

/**
 * The engine's interface: what a stream player does for the facade.
 */
public interface PlayerInterface {

    /** Receives the watermark overlays. */
    interface CaptionCallback {
        void onCues(SubtitleCue[] cues);
    }

    /** Receives the media's configuration when its metadata arrives. */
    interface ConfigListener {
        void onConfig(ConfigProvider config);
    }

    /** Receives the video size for the view's aspect ratio. */
    interface TrackCallback {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * The request carries everything needed to open and restore the media, including its position,
     * tracks, captions and whether the player already holds it prepared.
     */
    void openMedia(PlaybackRequest request);

    void onSourceChanged(VdoParams params);

    void onAdEvent(AdEvent event);

    ConfigProvider getConfig();

    TrackInfo getMediaInfo();

    PlayerMetadata getCurrentMetadata();

    Object getProperty(String name);

    void setPlayWhenReady(boolean playWhenReady);

    boolean isPlaying();

    int getPlaybackState();

    boolean isBuffering();

    void resumePlayback();

    void pausePlayer();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getBufferedPosition();

    int getBufferedPercentage();

    long getDuration();

    void setPlaybackSpeed(float speed);

    float getPlaybackSpeed();

    TrackOption[] getTracks();

    TrackOption[] getSelectableTracks();

    void selectTracks(TrackOption[] tracks);

    boolean canSwitchCaptions();

    void loadCaptions(String text, CaptionLoadListener listener);

    /**
     * The reference is raw, so get() returns Object and the player must cast it to the callback
     * type. It returns null once the listener has been collected.
     */
    void setTrackCallback(WeakReference trackCallbackRef);

    void setCaptionListener(WeakReference captionCallbackRef);

    void setEventListenerRef(WeakReference textOutputRef);

    /**
     * Unlike the three setters above, these methods take the listener itself rather than a
     * WeakReference.
     */
    void addPlaybackEventListener(CalvaRix.EventListener listener);

    void removePlaybackEventListener(CalvaRix.EventListener listener);

    boolean isSupportedPlayer();

    void reportAdbError();

    void stop();

    void release();

    void releaseResources();

    boolean isMuted();

    void setMuted(boolean muted);

    boolean isLive();

    boolean isPlayingAd();

    /** Prepares the player again after an error. */
    void retry();
}
