/*
 * Listens to an ExoPlayer and its analytics callbacks and turns playback into telemetry for an
 * Analytics session taken from SessionRegistry for each mediaId. All periodic work runs as
 * Runnables on one main-looper Handler: playedSecondsTask counts played and covered seconds every
 * 500 ms, pingTask sends session JSON every 15 s, positionTask stores a resume position every 5 s
 * and metadataTask reports stats every 5 minutes. Reaching STATE_READY starts these through
 * startReporting, a media transition swaps sessions through updateSession, and release2 stops the
 * session and removes the callbacks.
 */
package playback.telemetry;

import C0.E_2;

import M0.B1_2;
import M0.C1_2;

import vdo.analytics.Analytics;
import analytics.SessionRegistry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import media.PlayerInfo;

import org.json.JSONException;

import vdo.storage.DownloadDatabase;

import vdo.support.VdoUtils;

public class PlaybackTracker implements Player.Listener, AnalyticsListener, C1_2.a, Handler.Callback {
    private static final String TAG = "VdoServiceSM";
    private static final String EVENT_PLAY = "play";
    private static final String EVENT_PAUSE = "pause";
    private static final String EVENT_ENDED = "videoEnded";
    private static final String EVENT_STOP = "stop";
    private static final String ACTION_VDO_TC_TP = "action_vdo_tc_tp";
    private static final String EXTRA_VDO_TOTAL_PLAYED = "vdo_total_played";
    private static final String EXTRA_VDO_TOTAL_COVERED = "vdo_total_covered";
    private static final String ACTION_VDO_PLAYBACK_EXCEPTION = "action_vdo_playback_exception";
    private static final String EXTRA_VDO_PLAYBACK_EXCEPTION = "vdo_playback_exception";
    private static final int PLAYBACK_STATE_UNDEFINED = -1;
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;
    /**
     * Equals Long.MIN_VALUE + 1, the value Media3 uses for an unset time. startReporting compares
     * player.x() against it.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    public final Handler  handler;
    public Context context;
    public final ExoPlayer player;
    /**
     * Stores resume positions, releases media by id and sets the position-synced flag for offline
     * items.
     */
    public final DownloadDatabase eventReporter;
    public final C1_2 sessionManager;
    public Analytics session = null;
    public MediaItem currentMedia = null;
    /**
     * totalPlayed counts every one-second step forward, replays included, while totalCovered
     * counts only distinct seconds. Watching seconds 1 to 10 twice gives totalPlayed 20 and
     * totalCovered 10.
     */
    public long totalPlayed = 0;
    public long totalCovered = 0;
    public long lastPlayedSecond = 0;
    /**
     * Holds one slot per whole second of the media. It is empty when player.x() is not positive or
     * is three hours or more, and then neither coverage nor onPlayedSecond is counted.
     */
    public int[] secondsPlayCount = new int[0];
    /**
     * Stops startReporting from running again. It is set only when player.x() is not TIME_UNSET,
     * so until then every READY state restarts reporting. It is cleared on a transition and on a
     * later IDLE.
     */
    public boolean isReady = false;
    /**
     * Previous state passed to e0. It lets the first IDLE be ignored and lets buffering be
     * reported on edges only.
     */
    public int lastPlaybackState = PLAYBACK_STATE_UNDEFINED;
    /**
     * The finally block re-posts even when there is no session or the send throws, so the 15 s
     * loop runs until its callback is removed.
     */
    public Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (session != null) {
                    session.sendSession(buildSessionJson());
                }
            } catch (Exception e) {
                VdoUtils.log(TAG, Log.getStackTraceString(e));
            } finally {
                handler.postDelayed(pingTask, 15*1000);
            }
        }
    };
    /**
     * Runs every 5 s and stores the position once VdoUtils.hasReachedThreshold accepts it. With
     * time-shift enabled, the stored position is shifted by the time-shift offset. The early
     * returns skip the re-post, so a missing media item or PlayerInfo ends the loop until
     * schedulePositionUpdate runs again.
     * Positions are on the full media's scale: the clip start of the item playing now is added.
     */
    public Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;

            if (currentMedia == null) return;
            PlayerInfo info = VdoUtils.getMediaInfo(currentMedia);
            if (info == null) return;

            C0.z_2 playing = player.getCurrentMediaItem();
            // When there is no current item, currentMedia's clip start is used. For time-shifted
            // media, the next line replaces this value with offset plus the player position,
            // without the clip start.
            long pos = (playing != null ? playing : currentMedia).g.startMs + player.R0();
            if (info.getTimeShiftInfo().enabled) pos = info.getTimeShiftInfo().offset + player.R0();

            if (VdoUtils.hasReachedThreshold(pos, player.x())) {
                eventReporter.updateResumePosition(currentMedia.mediaId, String.format("%s", pos));
            }

            // Offline items are marked unsynced on every tick, even when no position was stored.
            if (info.isOffline()) {
                eventReporter.setPositionSynced(info.getMediaId(), false);
            }

            handler.postDelayed(positionTask, 5000);
        }
    };

    /**
     * True from STATE_READY until a transition or a later IDLE. It is passed to computeState when
     * the session JSON is built.
     */
    public boolean reachedReadyState = false;

    public boolean adaptivePlayback;
    public Set availableBitrates;

    /**
     * Handles local "action_playback_data" broadcasts. Each field changes only when its key is
     * present, so a broadcast with one key leaves the other value unchanged.
     */
    public final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) return;
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("is_adaptive_playback")) {
                adaptivePlayback = intent.getBooleanExtra("is_adaptive_playback", false);
            }
            if (bundle.containsKey("available_bitrate_set")) {
                availableBitrates = (Set) intent.getSerializableExtra("available_bitrate_set");
            }
        }
    };

    /**
     * Attaches sessionManager to the player and registers the receiver. release2 unregisters it
     * and needs context to do so. The Handler is bound to the main looper, so every posted task
     * runs on the main thread.
     */
    public PlaybackTracker(Context context, ExoPlayer player, DownloadDatabase dao, C1_2 sessionManager) {
        this.context = context;
        this.player = player;
        this.sessionManager = sessionManager;
        this.eventReporter = dao;
        if (player != null) {
            player.c(sessionManager);
        }

        handler = new Handler(Looper.getMainLooper(), this);

        IntentFilter intentFilter = new IntentFilter("action_playback_data");
        LocalBroadcastManager.getInstance(context).registerReceiver(intentReceiver, intentFilter);
    }

    /**
     * Posted Runnables bypass this callback. A plain Message gets false here and falls through to
     * the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }



    @Override
    public void onVideoSizeChanged(VideoSize size) {
        Player.Listener.super.onVideoSizeChanged(size);
        VdoUtils.logInfo(TAG, String.format(Locale.US, "size: %d x %d (pr %f)", size.width, size.height,
                size.pixelWidthHeightRatio));
        // A failed report is logged so that the exception does not escape the player's listener
        // call.
        try {
            PlaybackEvents.reportVideoSize(session, size.width, size.height, size.pixelWidthHeightRatio);
        } catch (Exception e) {
            VdoUtils.log(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void E1(boolean isPlaying) {
        Player.Listener.super.E1(isPlaying);
        String playEvent = isPlaying ? EVENT_PLAY : EVENT_PAUSE;
        PlaybackEvents.reportEvent(session, playEvent);
    }


    /**
     * stopSession runs while the session is still set, because it sends the stop event and the
     * final JSON; only then does the session leave the registry. stopSessionFor then marks an
     * offline currentMedia as synced before the remaining loops are removed.
     */
    public void release2() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(intentReceiver);

        handler.removeCallbacks(metadataTask);

        if (session != null) {

            stopSession();
            SessionRegistry.getInstance().remove(session);
            session = null;
        }

        stopSessionFor(currentMedia);

        handler.removeCallbacks(playedSecondsTask);
        handler.removeCallbacks(pingTask);
        handler.removeCallbacks(positionTask);
    }

    /**
     * Items without a localConfiguration are skipped. Offline items are marked synced here, the
     * opposite of the unsynced mark positionTask sets while they play.
     */
    public final void stopSessionFor(MediaItem media) {
        if (media == null || media.localConfiguration == null) return;


        PlayerInfo info = VdoUtils.getMediaInfo(media);
        if (info != null && info.isOffline()) {
            eventReporter.setPositionSynced(info.getMediaId(), true);
        }
    }

    @Override
    public void K0(E_2 data) {
        Player.Listener.super.K0(data);
    }

    /**
     * Clears the ready flags so the next READY restarts reporting for the new item. The outgoing
     * item is released by id first. A null item sends the stop event and final JSON, and
     * updateSession then returns at once.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);

        isReady = reachedReadyState = false;

        if (currentMedia != null && !currentMedia.mediaId.isEmpty()) {
            eventReporter.releaseMedia(currentMedia.mediaId);
        }

        if (mediaItem == null)  {
            stopSession();
        }

        updateSession(mediaItem);
    }

    /**
     * Removing before posting keeps a single pending positionTask and restarts its 5 s delay.
     */
    public final void schedulePositionUpdate() {
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, 5*1000);
    }

    /**
     * Reuses the registry's session for this mediaId. On a change, the old media is flagged and
     * the old session is removed from the registry before the swap. When the registry returns the
     * same object, nothing changes, not even currentMedia.
     * Other media's totals start at zero.
     */
    public void updateSession(MediaItem media) {
        if (media == null) return;

        PlayerInfo info = VdoUtils.getMediaInfo(media);

        // Offline status comes from PlayerInfo, so with no PlayerInfo the session is requested as
        // not offline.
        Analytics tmpSession = SessionRegistry.getInstance().getOrCreate(media.mediaId,
                info != null && info.isOffline());

        if (session != tmpSession) {
            stopSessionFor(currentMedia);

            if (session != null) {
                SessionRegistry.getInstance().remove(session);
            }

            session = tmpSession;
            currentMedia = media;
            totalPlayed = totalCovered = 0;
        }
    }

    /**
     * Each run rebuilds the per-second array and restarts playedSecondsTask, sends a ping now,
     * restarts the 5 s position loop and restarts the 5 minute metadata loop.
     */
    public final void startReporting() {
        if (isReady) return;

        if (player.x() != TIME_UNSET) isReady = true;

        resetPlaybackCounters();
        postPing();
        schedulePositionUpdate();

        handler.removeCallbacks(metadataTask);
        handler.postDelayed(metadataTask, 5*60*1000);
    }

    /**
     * Runs pingTask at once. Because pingTask re-posts itself, this also restarts the 15 s cycle
     * from now.
     */
    public final void postPing() {
        handler.removeCallbacks(pingTask);
        handler.post(pingTask);
    }

    /**
     * The array length is player.x() in whole seconds, so 90500 gives 90 slots. lastPlayedSecond
     * goes back to 0, but totalPlayed and totalCovered are kept; only updateSession zeroes them.
     */
    public final void resetPlaybackCounters() {
        long duration = player.x();

        if (duration > 0 && duration < 3*60*60*1000) {
            int len = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
            secondsPlayCount = new int[len];
        } else {
            secondsPlayCount = new int[0];
        }
        Arrays.fill(secondsPlayCount, 0);

        lastPlayedSecond = 0;

        handler.removeCallbacks(playedSecondsTask);
        handler.post(playedSecondsTask);
    }

    /**
     * Counts a second only when the position, truncated to seconds, is exactly one more than on
     * the last 500 ms tick. Seeks, pauses and a second tick in the same second add nothing. Ticks
     * at 4.2 s and then 5.1 s count second 5 once, and a following tick at 5.6 s does not.
     */
    public Runnable playedSecondsTask = new Runnable() {
        @Override
        public void run() {
            long positionMs = player.R0();
            int position = (int) TimeUnit.MILLISECONDS.toSeconds(positionMs);
            long nextPlayedSecond = position;
            try {
                boolean increased = nextPlayedSecond == lastPlayedSecond + 1;
                if (increased) {
                    totalPlayed++;

                    if (position < secondsPlayCount.length) {
                        if (secondsPlayCount[position] == 0) {
                            secondsPlayCount[position] = 1;
                            totalCovered++;
                        } else {
                            secondsPlayCount[position]++;
                        }

                        // Only seconds that fit in the array reach the session.
                        if (position > 0 && session != null) {
                            session.onPlayedSecond(position);
                        }
                    }
                }

            } catch (RuntimeException e) {
                VdoUtils.log(TAG, Log.getStackTraceString(e));
            } finally {
                // Runs in finally so that even after an exception the next tick compares against
                // this position.
                lastPlayedSecond = nextPlayedSecond;
            }

            // Totals are broadcast on every tick, whether or not they changed.
            Intent intent = new Intent(ACTION_VDO_TC_TP);
            intent.putExtra(EXTRA_VDO_TOTAL_PLAYED, totalPlayed);
            intent.putExtra(EXTRA_VDO_TOTAL_COVERED, totalCovered);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            handler.postDelayed(playedSecondsTask, 500);
        }
    };



    @Override
    public void Q(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.Q(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
    }

    @Override
    public void m1(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.m1(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void u(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    /**
     * Forwards the player error in a local broadcast, with the exception as a Serializable extra.
     */
    @Override
    public void R0(PlaybackException error) {
        Player.Listener.super.R0(error);
        Intent intent = new Intent(ACTION_VDO_PLAYBACK_EXCEPTION);
        intent.putExtra(EXTRA_VDO_PLAYBACK_EXCEPTION, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Copies this.session into a local so every value read below comes from one session. Buffer
     * seconds are n0() minus R0(), clamped at zero and truncated, so 12800 ms gives 12. With no
     * player, the state is 3 and progress is 0. Several fields are fixed constants rather than
     * measured values.
     */
    public final String buildSessionJson() throws JSONException {
        final Analytics session = this.session;
        long bufferDuration = player == null ? 0 : player.n0() - player.R0();
        if (bufferDuration < 0) bufferDuration = 0;
        int playCount = session == null ? 0 : session.getPlayCount();
        int progress = player == null ? 0 : (int) (player.R0() / 1000);
        int bufferDurationSecond = (int) (bufferDuration / 1000);
        int playbackState = player == null ? 3 : PlaybackEvents.computeState
                (reachedReadyState, player.f(), player.s());
        int total = (int) totalPlayed;
        int coverage = (int) totalCovered;
        double speed = 1.0;
        boolean buffering = player != null && player.f() == STATE_BUFFERING;
        boolean disabledCaptions = false;
        int droppedVideoFrames = 0;
        int decoderError = 0;
        boolean audioTrackError = true;
        boolean isKeyLoaded = true;
        boolean isFairPlayInitiated = true;
        String playbackLevel = VdoUtils.getQualityLabel(adaptivePlayback, availableBitrates, player.b());
        int playbackBitrate = player.b() != null ? player.b().i : 0;
        String textTrack = VdoUtils.getTextTrackLabel(player.q0());
        return Analytics.create(playCount, progress, bufferDurationSecond,
                playbackState, total, coverage, speed,
                buffering, disabledCaptions, droppedVideoFrames, decoderError, audioTrackError,
                isKeyLoaded, isFairPlayInitiated, playbackLevel, playbackBitrate, textTrack).toString();
    }


    public final Runnable metadataTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (session != null && sessionManager != null) {
                    PlaybackEvents.reportPlaybackStats(session, sessionManager.f());
                }
            } catch (JSONException e) {
                VdoUtils.log(TAG, e.getMessage());
            }
            // The re-post sits after the try, so the 5 minute loop continues whether or not a
            // report was made.
            handler.postDelayed(metadataTask, 5*60*1000);
        }
    };

    /**
     * Reports decoderName as the audio codec. Decoders set up before any session exists are not
     * recorded.
     */
    @Override
    public void d0(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                     long initializationDurationMs) {
        if (session == null) return;
        try {
            PlaybackEvents.reportAudioCodec(session, decoderName);
            VdoUtils.logInfo("acdc", decoderName);
        } catch (Exception e) {
            VdoUtils.log(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Same as d0, but reports the video codec.
     */
    @Override
    public void x(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                     long initializationDurationMs) {
        if (session == null) return;
        try {
            PlaybackEvents.reportVideoCodec(session, decoderName);
            VdoUtils.logInfo("vcdc", decoderName);
        } catch (Exception e) {
            VdoUtils.log(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void g0(AnalyticsListener.EventTime eventTime, B1_2 info) {
    }

    /**
     * Each DRM callback below reports a fixed state label and does nothing when no session is set.
     */
    @Override
    public void U0(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.U0(eventTime);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Key Loaded");
    }

    @Override
    public void T0(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.T0(eventTime);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Keys Removed");
    }

    @Override
    public void w0(EventTime eventTime) {
        AnalyticsListener.super.w0(eventTime);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Key Restored");
    }

    @Override
    public void U(EventTime eventTime, int defaultSecurityLevel) {
        AnalyticsListener.super.U(eventTime, defaultSecurityLevel);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Session Acquired");
    }

    @Override
    public void Z0(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.Z0(eventTime);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Session Released");
    }

    @Override
    public void Y(AnalyticsListener.EventTime eventTime, Exception e) {
        AnalyticsListener.super.Y(eventTime, e);
        if (session == null) return;
        PlaybackEvents.reportDrmState(session, "Session Manager Error");
    }

    /**
     * IDLE clears the ready flags only when an earlier state has been seen, so the first IDLE is
     * ignored. Buffering is reported only on edges: 3 to 2 reports true, 2 to 2 reports nothing,
     * and 2 to 3 reports false. lastPlaybackState is updated last because both edge checks read
     * the previous value.
     */
    @Override
    public void e0(int state) {
        Player.Listener.super.e0(state);

        if (state == STATE_IDLE && lastPlaybackState != PLAYBACK_STATE_UNDEFINED) {
            isReady = reachedReadyState = false;
        } else if (state == STATE_ENDED) {
            PlaybackEvents.reportEvent(session, EVENT_ENDED);
        } else if (state == STATE_READY) {
            reachedReadyState = true;
            startReporting();
        }

        if (lastPlaybackState != STATE_BUFFERING && state == STATE_BUFFERING) {
            PlaybackEvents.reportBuffering(session, true);
        }

        if (lastPlaybackState == STATE_BUFFERING && state != STATE_BUFFERING) {
            PlaybackEvents.reportBuffering(session, false);
        }

        lastPlaybackState = state;
    }

    /**
     * Sends stats first, then the "stop" event, then the final session JSON. Any exception is
     * logged and swallowed so release2 and transitions carry on.
     */
    public void stopSession() {
        try {
            if (session != null) {
                if (sessionManager != null) {
                    PlaybackEvents.reportPlaybackStats(session, sessionManager.f());
                }

                PlaybackEvents.reportEvent(session, EVENT_STOP);
                session.sendSession(buildSessionJson());
            }
        } catch (Exception e) {
            VdoUtils.log(TAG, Log.getStackTraceString(e));
        }


    }









    /**
     * Only clears the task references and context. The handler callbacks and the receiver are
     * removed by release2, which uses context, so release2 cannot run after this.
     */
    public void release() {
        playedSecondsTask = null;
        pingTask = null;
        positionTask = null;

        context = null;
    }

}
