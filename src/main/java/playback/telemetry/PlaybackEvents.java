/*
 * Static helpers that turn player events into calls on an Analytics object, usually by packing a
 * few values into a JSONObject and passing its string form under a fixed event name such as
 * seekStart or vsize. Most methods that take an Analytics do nothing when it is null. The error
 * reporters combine an ErrorEvent with its PlaybackErrorInfo and route it to logMutedError or
 * logError by the muted flag. Some methods swallow exceptions locally while others declare
 * JSONException, so callers must handle both.
 */
package playback.telemetry;

import vdo.settings.PlayerSettings;

import vdo.media.TrackOption;

import androidx.media3.exoplayer.analytics.PlaybackStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.analytics.Analytics;

import vdo.support.VdoUtils;

public abstract class PlaybackEvents
{
    /**
     * Maps three inputs to a state code. When preparing is false the result is -1 whatever the
     * rest. Otherwise playbackState 4 gives 3 even when playing is true, and any other
     * playbackState gives 1 if playing, else 2. For example, preparing=true, playbackState=3,
     * playing=false yields 2.
     */
    public static int computeState(boolean preparing, int playbackState, boolean playing)
    {
        if (!preparing) {
            return -1;
        } else if (playbackState == 4) {
            return 3;
        } else {
            return playing ? 1 : 2;
        }
    }

    public static void reportDuration(Analytics analytics, long duration)
    {
        if (analytics != null)
            analytics.setDuration(duration);
    }

    public static void reportPosition(Analytics analytics, long position)
    {
        if (analytics != null)
            analytics.setPosition(position);
    }

    public static void reportEvent(Analytics analytics, String name)
    {
        if (analytics != null)
            analytics.report(name, null);
    }

    /**
     * Sends loaded with newSession set to the negation of isContinue, so a continued session
     * reports newSession=false.
     */
    public static void reportLoaded(Analytics analytics, boolean isContinue) throws JSONException
    {
        JSONObject details = new JSONObject();
        details.put("newSession", !isContinue);
        analytics.report("loaded", details.toString());
    }

    /**
     * Any exception while building or sending the payload is dropped, so a DRM state change never
     * passes an error to the caller.
     */
    public static void reportDrmState(Analytics analytics, String stateName)
    {
        if (analytics != null) {
            try {
                JSONObject details = new JSONObject();
                details.put("State", stateName);
                analytics.report("DrmSession", details.toString());
            } catch (Exception e) {}
        }
    }

    /**
     * Goes through reportEvent, so the event carries a null details string.
     */
    public static void reportBuffering(Analytics analytics, boolean isBuffering)
    {
        if (analytics != null)
            reportEvent(analytics, isBuffering ? "bufferStart" : "bufferStop");
    }

    /**
     * The start and the completion of a seek carry the same target field, so consumers tell them
     * apart only by event name.
     */
    public static void reportSeek(Analytics analytics, boolean isSeeking, int pos) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("target", pos);
            analytics.report(isSeeking ? "seekStart" : "seekComplete", details.toString());
        }
    }

    /**
     * Forwards the caller's JSON unchanged as the metaFailed details. A null eventJson throws
     * inside the try and is silently dropped.
     */
    public static void reportMetaFailure(Analytics analytics, JSONObject eventJson)
    {
        if (analytics != null) {
            try {
                analytics.report("metaFailed", eventJson.toString());
            } catch (Exception e) {}
        }
    }

    /**
     * Builds one stats object and hands it to addStats rather than report. Rates pass through
     * PlayerSettings.INSTANCE.round, and the optional times and bandwidth are added only when set,
     * so a missing key means no value was recorded.
     */
    public static void reportPlaybackStats(Analytics analytics, PlaybackStats stats) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("droppedFramesRate", PlayerSettings.INSTANCE.round(stats.droppedFrames()));
            details.put("audioUnderrunRate", stats.audioUnderrunRate);
            details.put("rebufferCount", stats.rebufferCount);
            details.put("rebufferRate", PlayerSettings.INSTANCE.round(stats.rebufferRate()));
            details.put("rebufferTimeRatio", PlayerSettings.INSTANCE.round(stats.rebufferTimeRatio()));
            // -9223372036854775807L marks an unset time
            if (stats.maxRebufferTime != -9223372036854775807L)
                details.put("maxRebufferTime", stats.maxRebufferTime);
            // A result of -1 is left out; otherwise the value is sent divided by 1000, so
            // 2,500,000 is sent as 2500.
            if (stats.meanBandwidth() != -1)
                details.put("meanBandwidth", stats.meanBandwidth() / 1000);
            if (stats.joinTime != -9223372036854775807L)
                details.put("joinTime", stats.joinTime);
            if (stats.meanSeekTime() != -9223372036854775807L)
                details.put("meanSeekTime", stats.meanSeekTime());
            analytics.addStats(details);
        }
    }

    /**
     * Emits a single trackChange event whose details are a JSON array with one object per
     * TrackOption, in array order. An empty array still sends [], and a null tracks array throws.
     */
    public static void reportTrackChange(Analytics analytics, TrackOption[] tracks) throws JSONException
    {
        if (analytics != null)
        {
            JSONArray tracksJson = new JSONArray();
            for (TrackOption to: tracks)
            {
                JSONObject details = new JSONObject();
                details.put("type",        to.type);
                details.put("codec",       to.codec);
                details.put("height",      to.height);
                details.put("width",       to.width);
                details.put("mimeType",    to.mimeType);
                details.put("bitrate",     to.bitrate);
                tracksJson.put(details);
            }
            analytics.report("trackChange", tracksJson.toString());
        }
    }

    public static void reportMeta(Analytics analytics, String sid)
    {
        if (analytics != null)
            analytics.report("gotMeta", sid);
    }

    public static void reportVideoSize(Analytics analytics, int w, int h, float pr) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("w", w);
            details.put("h", h);
            details.put("pr", pr);
            analytics.report("vsize", details.toString());
        }
    }

    /**
     * Audio and video codecs share the cdc key and differ only in event name, acdc versus vcdc.
     */
    public static void reportAudioCodec(Analytics analytics, String codec) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("cdc", codec);
            analytics.report("acdc", details.toString());
        }
    }

    public static void reportVideoCodec(Analytics analytics, String codec) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("cdc", codec);
            analytics.report("vcdc", details.toString());
        }
    }

    /**
     * errorCode comes from the event itself, while name, statusCode and url come from its
     * errorInfo. errorName fills errorClass.
     */
    public static void reportLoadError(Analytics analytics, String errorName, String network, ErrorEvent event) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject eventDetails = new JSONObject();
            eventDetails.put("name",       event.errorInfo.name);
            eventDetails.put("errorCode",  event.errorCode);
            eventDetails.put("errorClass", errorName);
            eventDetails.put("network",    network);
            eventDetails.put("statusCode", event.errorInfo.errorCode);
            eventDetails.put("url",        event.errorInfo.url);
            // The description goes through VdoUtils.truncate with a limit of 1000 before it is
            // sent as response.
            eventDetails.put("response",   VdoUtils.truncate(event.errorInfo.description, 1000));

            // Muted errors go to logMutedError with just the event's code and the fixed label
            // mutedError. Only unmuted errors get the errorToJson summary and the loadError label.
            if (event.errorInfo.muted)
                analytics.logMutedError(errorCodeOf(event), "mutedError", eventDetails.toString());
            else {
                JSONObject details = errorToJson(event);
                analytics.logError(details, "loadError", eventDetails.toString());
            }
        }
    }

    /**
     * Same payload and muted split as reportLoadError, except that unmuted errors are logged under
     * error instead of loadError.
     */
    public static void reportError(Analytics analytics, String errorName, String network, ErrorEvent event) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject eventDetails = new JSONObject();
            eventDetails.put("name",       event.errorInfo.name);
            eventDetails.put("errorCode",  event.errorCode);
            eventDetails.put("errorClass", errorName);
            eventDetails.put("network",    network);
            eventDetails.put("statusCode", event.errorInfo.errorCode);
            eventDetails.put("url",        event.errorInfo.url);
            eventDetails.put("response",   VdoUtils.truncate(event.errorInfo.description, 1000));

            if (event.errorInfo.muted)
                analytics.logMutedError(errorCodeOf(event), "mutedError", eventDetails.toString());
            else {
                JSONObject details = errorToJson(event);
                analytics.logError(details, "error", eventDetails.toString());
            }
        }
    }

    public static Integer errorCodeOf(ErrorEvent event) {
        return event.errorCode;
    }

    /**
     * Summary passed to logError: hasError is always true, message is the event's errorMsg, and
     * vdo holds its errorCode.
     */
    public static JSONObject errorToJson(ErrorEvent event) throws JSONException
    {
        JSONObject details = new JSONObject();
        details.put("hasError", true);
        details.put("message", event.errorMsg);
        details.put("vdo", event.errorCode);
        return details;
    }

    public static void reportLicenseDuration(Analytics analytics, long licenseDuration, long playbackDuration) throws JSONException
    {
        if (analytics != null)
        {
            JSONObject details = new JSONObject();
            details.put("license", licenseDuration);
            details.put("playback", playbackDuration);
            analytics.report("licenseDuration", details.toString());
        }
    }

    public static void reportRawError(Analytics analytics, String errorName, String extraName, int responseCode, String[] urls)
    {
        if (analytics != null)
            analytics.logRawError(errorName, extraName, responseCode, urls);
    }

    public static void reportSessionJson(Analytics analytics, JSONObject details)
    {
        if (analytics != null)
            analytics.reportJson(details);
    }

    public static void reportEventArray(Analytics analytics, JSONArray details)
    {
        if (analytics != null)
            analytics.addEventArray(details);
    }

    public static void reportUserId(Analytics analytics, String userId)
    {
        if (analytics != null)
            analytics.setUserId(userId);
    }

    /**
     * Reads an optional userId string and an optional tags array from details, passes them to
     * setUserTags, and then reports the raw string as tags whether or not parsing worked.
     */
    public static void reportUserTags(Analytics analytics, String details)
    {
        if (analytics != null)
        {
            try { // try to parse the details and set the user id and tags
                JSONObject moreAttrs = new JSONObject(details);
                String userId = null;
                if (moreAttrs.has("userId"))
                    userId = moreAttrs.getString("userId");
                JSONArray arrTags = null;
                if (moreAttrs.has("tags"))
                    arrTags = moreAttrs.getJSONArray("tags");
                int numTags = 0;
                if (arrTags != null)
                    numTags = arrTags.length();
                String[] tagsArr = null;
                // An absent or empty tags array leaves tagsArr null, so setUserTags receives null
                // rather than a zero-length array. An absent userId likewise stays null.
                if (numTags > 0)
                    tagsArr = new String[numTags];
                if (tagsArr != null)
                    for (int i = 0; i < numTags; i++)
                        tagsArr[i] = arrTags.getString(i);
                // If parsing or any getString fails, the JSONException skips this call entirely,
                // so no partial user id or tags are set.
                analytics.setUserTags(userId, tagsArr);
            } catch (JSONException jEx) {}

            // Runs outside the try, so the tags event is sent even when details is not valid JSON.
            analytics.report("tags", details);
        }
    }
}
