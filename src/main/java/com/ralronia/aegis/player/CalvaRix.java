package com.ralronia.aegis.player;

import vdo.media.ConfigProvider;
import vdo.media.PlaybackEvent;
import vdo.media.TrackOption;
import vdo.params.PlayerMetadata;
import vdo.params.VdoParams;

/**
 * The SDK's public player.
 */
public interface CalvaRix {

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
