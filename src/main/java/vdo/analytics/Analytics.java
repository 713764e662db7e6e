/*
 * The session JSONObject is the report's root: the constructor links the events and tracks arrays
 * into it, setters add keys through the synchronized put, and the event methods append to events.
 * sendSession posts a detached copy with the snapshot and a count of distinct played seconds, then
 * starts a fresh events array. The error methods skip the session and post only its mediaId with
 * the error entry. Every post from every instance queues on the static SENDER thread, so posts go
 * out one at a time in the order they were made.
 */
package vdo.analytics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.settings.ServerSettings;

/**
 * One playback session's analytics: the events, track support, stats and viewer details the player
 * reports, gathered into the session's JSON and posted to the analytics endpoint with each session
 * snapshot; errors are posted at once. Posts go out in order on one background thread.
 */
public class Analytics {

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final JSONObject session = new JSONObject();
    /**
     * Not final because sendSession swaps in a new array; the session's events key must be
     * repointed with it, or later events would land in an array no longer in the session.
     */
    private JSONArray events = new JSONArray();
    private final JSONArray tracks = new JSONArray();
    /**
     * Each second is a bit, so replays count once. Playing 0 to 4, seeking back to 2 and playing
     * to 6 sets bits 0 to 6, a cardinality of 7. A negative second makes BitSet.set throw
     * IndexOutOfBoundsException.
     */
    private final BitSet playedSeconds = new BitSet();
    private int playCount;

    public Analytics(String mediaId) {
        this(mediaId, false);
    }

    /**
     * JSONObject.put throws only for a null key or a non-finite number, and neither can occur
     * here.
     */
    public Analytics(String mediaId, boolean offline) {
        try {
            session.put("mediaId", mediaId);
            session.put("offline", offline);
            session.put("events", events);
            session.put("tracks", tracks);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A session snapshot: where playback stands and how it goes. */
    public static JSONObject create(int playCount, int progressSec, int bufferSec, int state, int totalPlayed,
                                    int totalCovered, double speed, boolean buffering, boolean captionsDisabled,
                                    int droppedFrames, int decoderError, boolean audioTrackError, boolean keyLoaded,
                                    boolean fairPlayInitiated, String level, int bitrate, String textTrack) throws JSONException {
        // putOpt leaves textTrack out when null, while every other key is always present. A NaN or
        // infinite speed makes put throw the declared JSONException.
        return new JSONObject().put("playCount", playCount).put("progress", progressSec).put("buffer", bufferSec)
                .put("state", state).put("totalPlayed", totalPlayed).put("totalCovered", totalCovered)
                .put("speed", speed).put("buffering", buffering).put("captionsDisabled", captionsDisabled)
                .put("droppedFrames", droppedFrames).put("decoderError", decoderError)
                .put("audioTrackError", audioTrackError).put("keyLoaded", keyLoaded)
                .put("fairPlayInitiated", fairPlayInitiated).put("level", level).put("bitrate", bitrate)
                .putOpt("textTrack", textTrack);
    }

    /** Posts the session with the snapshot and the events since the last post. */
    public synchronized void sendSession(String snapshot) throws JSONException {
        // Serialising and re-parsing detaches the body from later changes. A snapshot that isn't
        // valid JSON throws here, before events is reset, so its events stay for the next send.
        // playedSeconds is never cleared, so the count grows across posts.
        JSONObject body = new JSONObject(session.toString()).put("snapshot", new JSONObject(snapshot))
                .put("playedSeconds", playedSeconds.cardinality());
        events = new JSONArray();
        session.put("events", events);
        post(body);
    }

    /** How often the viewer started playing in this session. */
    public synchronized int getPlayCount() {
        return playCount;
    }

    public synchronized void onPlayedSecond(int second) {
        playedSeconds.set(second);
    }

    private void post(JSONObject body) {
        // The body is serialised on the caller's thread; only the network work is queued.
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        SENDER.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.analyticsUrl()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                // Reading the response code waits for the server's answer, and the body is
                // ignored.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // Analytics never stops playback; a lost report stays lost.
            }
        });
    }

    /**
     * Only called from synchronized methods, which guard its read of mediaId.
     */
    private void postError(JSONObject error) {
        try {
            post(new JSONObject().put("mediaId", session.get("mediaId")).put("error", error));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Synchronized like the other mutators, so the unsynchronized setters don't interleave with
     * sendSession's copy. A null value removes the key.
     */
    private synchronized void put(String key, Object value) {
        try {
            session.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject entry(String name, Object details) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("time", System.currentTimeMillis());
            event.put("details", details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return event;
    }

    public synchronized void report(String name, String details) {
        // Only the exact name "play" counts, case-sensitively.
        if ("play".equals(name)) playCount++;
        events.put(entry(name, details));
    }

    public synchronized void addTrackInfo(String trackJson) {
        try {
            // trackJson must be JSON object text; anything else becomes an
            // IllegalArgumentException.
            tracks.put(new JSONObject(trackJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setResumeSource(String source) {
        put("resumeSource", source);
    }

    public void setDuration(long duration) {
        put("duration", duration);
    }

    public void setPosition(long position) {
        put("position", position);
    }

    public synchronized void logError(JSONObject error, String name, String details) {
        try {
            postError(entry(name, details).putOpt("error", error));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null code removes the code key, so the entry carries only muted.
     */
    public synchronized void logMutedError(Integer code, String name, String details) {
        try {
            postError(entry(name, details).put("code", code).put("muted", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void logRawError(String name, String extraName, int responseCode, String[] urls) {
        try {
            postError(entry(name, extraName).put("responseCode", responseCode).put("urls", new JSONArray(urls)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void addStats(JSONObject stats) {
        put("stats", stats);
    }

    /**
     * The object is appended as given, with no name or time added.
     */
    public synchronized void reportJson(JSONObject details) {
        events.put(details);
    }

    public synchronized void addEventArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            events.put(array.opt(i));
        }
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setUserTags(String userId, String[] tags) {
        try {
            // Null tags drop the tags key, leaving userTags with just userId.
            put("userTags", new JSONObject().put("userId", userId).put("tags", tags == null ? null : new JSONArray(tags)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
