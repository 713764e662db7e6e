// Stand-in for media3's AnalyticsListener: every callback has an empty default. Minified names are
// the ones the SDK overrides; the readable ones are the events the stand-in player reports.
package androidx.media3.exoplayer.analytics;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;

public interface AnalyticsListener {

    /** When an event happened. */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onPlaybackStateChanged(EventTime eventTime, int state) {
    }

    default void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
    }

    default void onSeekStarted(EventTime eventTime) {
    }

    /** Load started, completed and canceled. */
    default void Q(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void m1(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void u(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    default void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                             IOException error, boolean wasCanceled) {
    }

    /** Audio and video decoder initialised. */
    default void d0(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void x(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    /** DRM keys loaded, removed, restored; session acquired, released; session manager error. */
    default void U0(EventTime eventTime) {
    }

    default void T0(EventTime eventTime) {
    }

    default void w0(EventTime eventTime) {
    }

    default void U(EventTime eventTime, int state) {
    }

    default void Z0(EventTime eventTime) {
    }

    default void Y(EventTime eventTime, Exception error) {
    }
}
