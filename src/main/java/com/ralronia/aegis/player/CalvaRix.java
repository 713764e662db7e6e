package com.ralronia.aegis.player;

import vdo.ads.AdEvent;
import vdo.captions.CaptionLoadListener;
import vdo.media.ConfigProvider;
import vdo.media.PlaybackEvent;
import vdo.media.TrackInfo;
import vdo.media.TrackOption;
import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;

/**
 * The SDK's public player.
 */
public interface CalvaRix {

    /** Loads and plays the media the params name; nothing happens when it is already loaded. */
    void load(VdoParams params);

    void play();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    /** Whether the media plays from a download. */
    boolean isOffline();

    int getAudioSessionId();

    void skipAd();

    void seekTo(long positionMs);

    void stop();

    void release();

    /** Prepares again after an error. */
    void retry();

    boolean isMuted();

    void setMuted(boolean muted);

    boolean isLive();

    boolean isPlayingAd();

    boolean isLoading();

    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    int getPlaybackState();

    long getCurrentPosition();

    long getBufferedPosition();

    int getBufferedPercentage();

    long getDuration();

    void setPlaybackSpeed(float speed);

    float getPlaybackSpeed();

    /** Every track the media offers. */
    TrackOption[] getAvailableTracks();

    TrackOption[] getSelectedTracks();

    void setSelectedTracks(TrackOption[] tracks);

    Object getProperty(String name);

    void setAds(AdEvent ads);

    /** The cues of the selected caption track that contain the text. */
    void loadCaptions(String text, CaptionLoadListener listener);

    TrackInfo getTrackInfo();

    ConfigProvider getConfig();

    PlayerMetadata getMetadata();

    void addPlaybackEventListener(EventListener listener);

    void removePlaybackEventListener(EventListener listener);

    /** Playback events; every callback is optional. */
    interface EventListener {
        default void onLoading(VdoParams params) {
        }

        default void onLoaded(VdoParams params) {
        }

        default void onLoadError(VdoParams params, PlaybackEvent event) {
        }

        default void onError(VdoParams params, PlaybackEvent event) {
        }

        default void onMediaEnded(VdoParams params) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onTracksChanged(TrackOption[] tracks, TrackOption[] selectedTracks) {
        }

        default void onProgress(long positionMs) {
        }

        default void onBufferUpdate(long bufferedPositionMs) {
        }

        default void onPlaybackSpeedChanged(float speed) {
        }

        default void onTimelineChanged(PlayerMetadata metadata, int reason) {
        }

        default void onConfigLoaded(ConfigProvider config) {
        }
    }
}
