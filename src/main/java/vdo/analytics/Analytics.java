package vdo.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playback session's analytics: the events, errors, track support, stats and viewer details
 * the player reports, gathered into the session's JSON.
 */
public class Analytics {

    private final JSONObject session = new JSONObject();
    private final JSONArray events = new JSONArray();
    private final JSONArray errors = new JSONArray();
    private final JSONArray tracks = new JSONArray();

    public Analytics(String mediaId) {
        try {
            session.put("mediaId", mediaId);
            session.put("events", events);
            session.put("errors", errors);
            session.put("tracks", tracks);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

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
        events.put(entry(name, details));
    }

    public synchronized void addTrackInfo(String trackJson) {
        try {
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
            errors.put(entry(name, details).putOpt("error", error));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void logMutedError(Integer code, String name, String details) {
        try {
            errors.put(entry(name, details).put("code", code).put("muted", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void logRawError(String name, String extraName, int responseCode, String[] urls) {
        try {
            errors.put(entry(name, extraName).put("responseCode", responseCode).put("urls", new JSONArray(urls)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void addStats(JSONObject stats) {
        put("stats", stats);
    }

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
            put("userTags", new JSONObject().put("userId", userId).put("tags", tags == null ? null : new JSONArray(tags)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
