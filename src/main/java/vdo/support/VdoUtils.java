/*
 * Static helpers for a media player: DRM probing and license requests, video-id and token
 * encoding, packing of group and track indices into one int, watermark cue parsing, caption and
 * quality labels, version checks and a user-agent string. Most methods stand alone. The linked
 * paths are packIndices with getGroup and getLowBits, toBinaryString feeding securityLevelOf,
 * isTwoPartVersion choosing the credential branch of buildLicenseRequestBody, getMediaInfo feeding
 * isPlayingSameMedia, and getDrmInfo delegating to DrmProperties, whose result DrmInfoCache keeps.
 * The class holds only constants, no mutable state.
 */
package vdo.support;

import C0.L_2;
import C0.e0_2;
import C0.h_2;
import C0.t_2;
import C0.z_2;

import F0.w_2;

import I0.v_2;

import R0.A_2;
import R0.I_2;
import R0.J_2;
import R0.T_2;
import R0.U_2;
import R0.m_2;
import R0.y_2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.MediaLibraryInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import integrity.IntegrityInfo;

import media.MetaInfo;
import media.PlayerInfo;

import vdo.cues.SubtitleCue;

import vdo.params.VdoParams;

import policy.DrmPolicies;

import vdo.settings.PlayerSettings;

import vdo.media.CaptionEntry;
import vdo.media.TrackOption;

public abstract class VdoUtils {

    /**
     * Lowercase lookup table that toHexString indexes with each 4-bit half of a byte.
     */
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();
    private static final String TAG = "VdoUtils";
    /**
     * Appended as the last segment of the string built by buildUserAgent.
     */
    private static final String SDK_VERSION = "1.28.11";
    /**
     * checkMedia3Version compares only the major and minor parts of this against the library
     * version, so any 1.4.x passes.
     */
    private static final String MIN_MEDIA3_VERSION = "1.4.1";

    public static String getPackageName2(Context context) {

        if (context == null) {
            return null;
        }

        return context.getApplicationContext().getPackageName();
    }

    /**
     * Reverses encodeVideoId: Base64 with flag 0 (DEFAULT), then UTF-8 text parsed as a JSON
     * object whose videoId string is returned. Null or empty input throws
     * IllegalArgumentException, and a missing videoId key or non-object text throws JSONException.
     */
    public static String decodeVideoId(String token) throws UnsupportedEncodingException, JSONException {

        if (token != null && !token.isEmpty()) {

            String decodedString = new String(Base64.decode(token, 0), "UTF-8");
            JSONObject jsonObject = new JSONObject(decodedString);
            return jsonObject.getString("videoId");
        }
        throw new IllegalArgumentException();
    }

    public static JSONArray getSecureDecoders() {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = codecList.getCodecInfos();

        JSONArray js = new JSONArray();
        for (MediaCodecInfo info : infos) {

            if (!info.isEncoder()) {

                // Only decoders are listed, and only those whose name contains "secure" in any
                // letter case; each entry carries the decoder name and its MIME types.
                if (info.getName().toLowerCase().contains("secure")) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("decoderName", info.getName());

                        JSONArray types = new JSONArray();
                        for (String t : info.getSupportedTypes()) {
                            types.put(t);
                        }

                        jo.put("supportedTypes", types);
                        js.put(jo);

                    } catch (JSONException e) {
                    }
                }
            }
        }

        return js;
    }

    public static void log(String tag, String m) {
    }

    public static byte[] md5(byte[] input) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(input);
        return md5.digest();
    }

    /**
     * Inverse of the group part of packIndices: shift out the 5 track bits and keep 8 bits, so 103
     * gives 3.
     */
    public static int getGroup(int packedIndices) {
        return (packedIndices >> 5) & 0xFF;
    }

    public static String toBinaryString(String token) {
        // Eight bits per decoded byte, leading zeros kept, so bit offsets count from the first
        // byte's boundary and tokens of any length fit.
        byte[] data = Base64.decode(token.getBytes(), Base64.NO_WRAP);
        StringBuilder bits = new StringBuilder();
        for (byte b : data) bits.append(Integer.toBinaryString((b & 0xFF) | 0x100).substring(1));
        return bits.toString();
    }

    public static void logDebug(String tag, String s) {
    }

    public static boolean isDebugBuild() {
        try {
            // Finds the running app's package name through ActivityThread without a Context, then
            // loads that package's BuildConfig class; any failure along the way, including a
            // missing class or field, returns false.
            Class<?> cls = Class.forName((String) Class.forName("android.app.ActivityThread").getMethod("currentPackageName", new Class[0]).invoke(null, new Object[0]) + ".BuildConfig");
            Field f = cls.getField("DEBUG");
            f.setAccessible(true);
            return f.getBoolean(null);

        } catch (Throwable t) {
            return false;
        }
    }

    // This method takes a context as input and checks if the DEBUG flag is true.
    public static boolean isDebugBuildFor(Context context) {
        if (context == null) return false;

        try {
            String packageName = context.getPackageName(); // Package name of the project app
            // Works only when BuildConfig lives under the same name as the package; otherwise the
            // lookup fails and the method returns false.
            Class cls = Class.forName(packageName + ".BuildConfig"); // Look BuildConfig from the project app
            Field f = cls.getField("DEBUG");
            return f.getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inverse of the track part of packIndices: the low 5 bits, so 103 gives 7.
     */
    public static int getLowBits(int packedIndices) {
        return packedIndices & 0x1F;
    }

    // Supports 1 to 3 map to themselves, anything else is -1
    public static int toPriority(int support) {
        switch (support) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Returns the message field of a JSON error body, or an empty string when the body is JSON
     * without that key; the fixed fallback text is returned only when the body does not parse as a
     * JSON object.
     */
    public static String getErrorMessage(String responseString) {
        try {
            JSONObject jo = new JSONObject(responseString);
            return jo.optString("message");

        } catch (JSONException e) {
            log(TAG, Log.getStackTraceString(e));
        }

        return "Invalid video parameters";
    }

    /**
     * Returns new url as scheme://newHost/path?query#ref, keeping the scheme of oldUrl
     */
    public static String rebaseUrl(String oldUrl, String newHost) throws MalformedURLException {

        // Both arguments must be full URLs; only the host is taken from newHost, so its scheme,
        // port and path are dropped, while the old URL's path, query and fragment are kept.
        URL url = new URL(oldUrl);
        URL newUrl = new URL(newHost);

        String host = newUrl.getHost();
        String path = url.getPath();
        String scheme = url.getProtocol();
        String query = url.getQuery();
        String ref = url.getRef();

        return new URL(scheme + "://" + host + path +
                (query != null ? ("?" + query) : "") +
                (ref != null ? ("#" + ref) : "")
        ).toString();
    }

    public static boolean isWidevineSecure() {
        try {
            MediaDrm drm = new MediaDrm(h_2.d);
            try {
                String securityLevel = DrmProperties.getSecurityLevel(drm);
                // Only the hardware-backed L1 gives true. Any failure to create the DRM object or
                // read the property gives false, and release runs on every path after creation.
                return "L1".equalsIgnoreCase(securityLevel);

            } finally {
                drm.release();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wraps the id as a JSON object and Base64-encodes it with the DEFAULT flag, which adds line
     * breaks that decodeVideoId accepts; null or empty input throws IllegalArgumentException.
     */
    public static String encodeVideoId(String videoId) throws UnsupportedEncodingException, JSONException {
        if (videoId != null && !videoId.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoId", videoId);

            return new String(Base64.encode(jsonObject.toString().getBytes(), 0), "UTF-8");
        }
        throw new IllegalArgumentException();
    }

    /**
     * The suffix check only gates the call: replace swaps every occurrence of ":authToken" in the
     * string, so "path:authToken" with token "abc" gives "pathabc". Null arguments or a missing
     * suffix throw IllegalArgumentException.
     */
    public static String replaceAuthToken(String src, String token) {
        if (src != null && token != null && src.endsWith(":authToken")) {
            return src.replace(":authToken", token);
        }

        throw new IllegalArgumentException();
    }

    public static JSONObject getDrmInfo() throws UnsupportedSchemeException {
        // Each call opens and releases a fresh MediaDrm; callers wanting a reused result go
        // through DrmInfoCache.getInfo.
        return DrmProperties.collectProperties();
    }

    // The decoded token marks L3 with the bits "11" at offset 6
    public static String securityLevelOf(String token) {
        // Offset 6 counts from the first byte's boundary: a token decoding to the single byte 0x03
        // gives "00000011", whose bits 6 and 7 are "11", so the result is L3.
        return toBinaryString(token).startsWith("11", 6) ? "L3" : "L1";
    }

    public static boolean areEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null.
        return (a == null ? b == null : a.equals(b));
    }

    public static boolean containsLanguage(String language, List<CaptionEntry> captions) {
        // Exact, case-sensitive match on the language string; every entry must have a non-null
        // language, or equals throws NullPointerException.
        for (CaptionEntry caption : captions)
            if (caption.getLanguage().equals(language))
                return true;

        return false;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Both strings must have at least two dots (major.minor.patch) with numeric leading parts;
     * otherwise indexOf returns -1 and substring or parseInt throws. Example: "1.4.1" against
     * "1.4.0" gives majors 1 and 1 and minors 4 and 4, so true; against "1.5.0" it is false.
     */
    public static boolean isSameMajorMinor(String version, String expected) {
        if (version == null) return false;
        if (expected == null) return false;

        int dotIndex = expected.indexOf(".");
        int majorVersion = Integer.parseInt(expected.substring(0, dotIndex));
        int nextDotIndex = expected.indexOf(".", dotIndex+1);
        int minorVersion = Integer.parseInt(expected.substring(dotIndex+1, nextDotIndex));

        int dotIndex2 = version.indexOf(".");
        int majorVersion2 = Integer.parseInt(version.substring(0, dotIndex2));
        int nextDotIndex2 = version.indexOf(".", dotIndex2+1);
        int minorVersion2 = Integer.parseInt(version.substring(dotIndex2+1, nextDotIndex2));

        return minorVersion2 == minorVersion && majorVersion2 == majorVersion;
    }

    /**
     * Puts the group in bits 5 to 12 and the track in bits 0 to 4, so group 3, track 7 gives 3 <<
     * 5 | 7 = 103. The bounds check keeps each index inside its bit field so getGroup and
     * getLowBits can recover both.
     */
    public static int packIndices(int groupIndex, int trackIndex) {

        if (groupIndex > 255 || trackIndex > 31) {
            throw new IllegalArgumentException("indices too large: [" + groupIndex + ", " + trackIndex + "]");
        }

        return (groupIndex << 5) | trackIndex;
    }

    /**
     * True only when the config parses and holds dash.enforceAL3 as a boolean true; malformed JSON
     * or a missing key gives false.
     */
    public static boolean isAl3Enforced(String playerConfig) {
        try {
            return new JSONObject(playerConfig).getJSONObject("dash").getBoolean("enforceAL3");
        } catch (JSONException ignored) {
        }

        return false;
    }

    abstract public static class ViewIds {
        public static int newViewId() {
            return View.generateViewId();
        }
    }

    /**
     * A themeResId of 0 skips the style lookup. A style value equal to TRANSPARENT is treated as
     * unset, so a truly transparent style color falls through to the app theme.
     */
    public static int resolveColor(Context context, int themeResId, int attr) {

        if (themeResId != 0) {
            TypedArray array = context.obtainStyledAttributes(themeResId, new int[]{attr});
            int color = array.getColor(0, Color.TRANSPARENT);
            array.recycle();
            if (color != Color.TRANSPARENT) {
                return color;
            }
        }

        // if style doesn't exist return color from global theme
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);

        // A non-zero resourceId means the attribute points at a color resource that has to be
        // loaded; otherwise the literal color value is already in data.
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId);
        }

        return value.data;
    }

    public static CaptionEntry selectCaptionTrack(Context context, List<CaptionEntry> captions) {
        CaptionEntry selected = null;

        for (CaptionEntry caption : captions) {
            // Prefer the track marked as default
            if (caption.isDefault()) {
                selected = caption;
                break;
            }
        }

        // Without a default track, fall back to the device caption locale
        if (context != null && selected == null) {

            // Compares only the language code of the system captioning locale with each caption's
            // language; a null locale leaves the result null.
            Locale locale = ((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE)).getLocale();
            if (locale != null)
                for (CaptionEntry caption : captions)
                    if (caption.getLanguage().equals(locale.getLanguage())) {
                        selected = caption;
                        break;
                    }
        }
        // Null when the list has no default track and no language match, or when context is null
        // and no track is marked default.
        return selected;
    }

    public static TrackOption createTrackInfo(int groupIndex, String description, int trackIndex, int support, t_2 format) {
        // Throws IllegalArgumentException from packIndices when groupIndex exceeds 255 or
        // trackIndex exceeds 31.
        int packedIndices = packIndices(groupIndex, trackIndex);

        // The support value passes through toPriority, so only 1 to 3 survive and any other value
        // becomes -1; trackIndex is stored both packed and on its own.
        return new TrackOption(packedIndices, toPriority(support),
                format.u, format.t, format.i, format.d,
                format.b, format.j, format.m,
                description, trackIndex);
    }

    // Widevine drm forced to L3, or a dummy drm when the scheme is unsupported
    public static A_2 createL3MediaDrm(UUID uuid) {
        // The uuid argument is not passed on; the object is created for h_2.d and given the
        // "securityLevel" property value "L3" before it is returned. When U_2 is thrown a y_2 is
        // returned instead, so the result is never null.
        try {
            I_2 mediaDrm = I_2.D(h_2.d);
            mediaDrm.E("securityLevel", "L3");
            return mediaDrm;
        } catch (U_2 e) {
            return new y_2();
        }
    }

    public static Pair fetchLicense(v_2 httpClientFactory, byte[] requestData,
                                    PlayerSettings.PlaybackMode playbackMode) throws m_2.a {

        // PlaybackMode L1 supplies I_2.d as the factory for the DRM object; any other mode
        // supplies createL3MediaDrm. The request bytes then go to j on the built T_2, whose result
        // is returned.
        return new T_2(new R0.h_2.b_2()
                .g(h_2.d, playbackMode == PlayerSettings.PlaybackMode.L1 ? I_2.d : uuid -> createL3MediaDrm(uuid))
                .c(new DrmPolicies.Default())
                .b(null)
                .a(new J_2(null, false, httpClientFactory)),
                new R0.t_2.a()).j(requestData);
    }

    /**
     * Maps the player state ints 1 to 4 to names; any other value gives STATE_UNKNOWN.
     */
    public static String getStateName(int state) {
        switch (state) {
            case 2:
                return "STATE_BUFFERING";
            case 4:
                return "STATE_ENDED";
            case 1:
                return "STATE_IDLE";
            case 3:
                return "STATE_READY";
            default:
                return "STATE_UNKNOWN";

        }
    }

    /**
     * Counts dot-separated parts, so "a.b" is true, and "abc" or "a.b.c" are false. Because split
     * drops trailing empty parts, "a.b." also counts as two parts. buildLicenseRequestBody uses
     * this to tell a jwt from an otp.
     */
    public static boolean isTwoPartVersion(String otp) {
        if (otp != null) {
            String[] verParts = otp.split("\\.");
            return verParts.length == 2;
        }

        return false;
    }

    public static ArrayList<String> parseStringList(String formatsJsonArray) throws JSONException {

        ArrayList<String> stringList = new ArrayList<>();

        // Throws JSONException when the input is not a JSON array or an element cannot be read as
        // a string; nothing is caught here.
        JSONArray jsonArray = new JSONArray(formatsJsonArray);
        for (int i = 0; i< jsonArray.length(); i++) {
            stringList.add(jsonArray.getString(i));
        }

        return stringList;
    }

    public static SubtitleCue[] parseCaptions(String formatsJsonArray) throws JSONException {

        // Null or empty input gives an empty array rather than a parse error; any other non-array
        // text throws JSONException.
        if (formatsJsonArray == null || formatsJsonArray.isEmpty()) {
            return new SubtitleCue[0];
        }

        JSONArray jsonArray = new JSONArray(formatsJsonArray);
       ArrayList<SubtitleCue> drawCues = new ArrayList<>();

        for (int i = 0; i< jsonArray.length(); i++) {

            try {
                JSONObject formatObject = jsonArray.getJSONObject(i);

                String type = formatObject.getString("type");

                // Only objects whose type is "rtext" become cues; all others are skipped without
                // error.
                if (!type.equals("rtext")) // This is the watermark
                {
                    continue;
                }

                String text = formatObject.getString("text");
                String colorString = formatObject.has("color")? formatObject.getString("color") : "#FFFFFF";
                // Accepts colors written as 0xRRGGBB by switching the prefix, so "0xFF0000"
                // becomes "#FF0000", which parseColor understands.
                colorString = colorString.replace("0x", "#");

                int color = Color.WHITE;

                // An unparseable color keeps the white default instead of dropping the cue.
                try {
                    color = Color.parseColor(colorString);
                } catch (IllegalArgumentException e) { // Make sure we are not crashing for a color
                    VdoUtils.log(TAG, Log.getStackTraceString(e));
                }

                double alpha = formatObject.has("alpha") ? formatObject.getDouble("alpha") : 1d;
                int fontSize = formatObject.has("size") ? formatObject.getInt("size") : 0;
                // Defaults when a key is absent: alpha 1, size 0, interval 20000, skip 0, and
                // empty strings for x and y.
                int interval = formatObject.has("interval") ? formatObject.getInt("interval") : 20000;
                int skip = formatObject.has("skip") ? formatObject.getInt("skip") : 0;
                String fontColorHex = formatObject.has("x") ? formatObject.getString("x") : "";
                String fontColorAlphaHex = formatObject.has("y") ? formatObject.getString("y") : "";

                VdoUtils.logInfo(TAG, String.format(Locale.US, "wm: %s, %d, %f, %d, %d, %d", text, color, alpha, fontSize, interval, skip));

                drawCues.add(new SubtitleCue(text, color, alpha, fontSize, interval, skip, fontColorHex, fontColorAlphaHex));
            } catch (JSONException e) {
                // A malformed entry, such as one missing type or text, is skipped while later
                // entries are still parsed.
                VdoUtils.log(TAG, Log.getStackTraceString(e));
            }
        }

        if (drawCues.size() > 0) {
            SubtitleCue[] output = new SubtitleCue[drawCues.size()];
            drawCues.toArray(output);
            return output;
        }

        return new SubtitleCue[0];
    }

    /**
     * Times share one unit, which the constants show to be milliseconds. Media shorter than 5
     * minutes never qualifies. Otherwise the threshold is 5% of the duration, capped at 2 minutes,
     * and the position must be at least the threshold from both start and end. Example: a
     * 10-minute duration gives a 30000 ms threshold, so positions from 30000 to 570000 return
     * true; a 60-minute duration hits the 120000 ms cap.
     */
    public static boolean hasReachedThreshold(long pos, long dur) {

        long phantom = 1000 * 60 * 5; // 5 min
        if (dur < phantom) {
            return false;
        }

        long crashTime = 1000 * 60 * 2; // 2 min
        long threshold = Math.min((long) (dur * 0.05), crashTime);

        if (pos < threshold) {
            return false;
        }

        return (dur - pos) >= threshold;
    }

    public static boolean isPlayingSameMedia(L_2 player, VdoParams params) {

        z_2 mediaItem = player.U0();
        if (mediaItem == null) {
            return false;
        }

        // Playback without a jwt is treated as local, and it must match the offline flag stored on
        // the current item.
        boolean isLocal = params.jwt == null;

        PlayerInfo playingMedia = VdoUtils.getMediaInfo(mediaItem);
        if (playingMedia == null) {
            return false;
        }

        // State 3 is ready
        return player.f() == 3 &&
                playingMedia.isOffline() == isLocal &&
                playingMedia.getParams().equals(params);
    }

    /**
     * Both credential pairs, otp with jwt and playbackInfoToken with licenseToken, block
     * downloading when fully set; otherwise a non-empty href is required.
     */
    public static boolean isDownloadable(VdoParams params) {
        if ((params.otp != null && params.jwt != null) || (params.playbackInfoToken != null && params.licenseToken != null)) {
            return false;
        }

        return !isNullOrEmpty(params.href);
    }

    /**
     * Returns marker strings instead of throwing on bad input. An end past the length returns the
     * whole string, so "abcdef" with 3 gives "abc" and with 10 gives "abcdef".
     */
    public static String truncate(String input, int end) {

        if (input == null) {
            return "NULLSTRING";
        }

        if (end <= 0) {
            return "INVALIDINDEX";
        }

        int length = input.length();

        return input.substring(0, Math.min(length, end));
    }

    public static String buildLicenseRequestBody(
            String appPackageName, String otp, String playbackInfo, String videoId, String href, IntegrityInfo iResult, byte[] licenseRequest, MetaInfo metaInfo)
            throws UnsupportedEncodingException, JSONException {

        JSONObject jsonObject = new JSONObject();

        // A two-part otp is sent as a jwt paired with videoId; any other non-null otp is sent with
        // playbackInfo, and a null otp throws IllegalArgumentException before anything else is
        // added.
        if (VdoUtils.isTwoPartVersion(otp)) {

            jsonObject.put("jwt", otp);
            jsonObject.put("videoId", videoId);

        } else {
            if (otp != null) {

                jsonObject.put("otp", otp);
                jsonObject.put("playbackInfo", playbackInfo);

            } else {
                throw new IllegalArgumentException("Secure media file. OTP required for secure playback.");
            }

        }

        if (appPackageName != null)
            jsonObject.put("packageName", appPackageName);

        jsonObject.put("tech", "wv");

        if (href != null && !href.isEmpty()) jsonObject.put("href", href);

        // The license request bytes are Base64 without line breaks so they sit on one line inside
        // the JSON string.
        jsonObject.put("licenseRequest", Base64.encodeToString(licenseRequest, Base64.NO_WRAP));

        if (iResult != null) {
            // A token takes precedence; the skipped flag and error details are sent only when
            // there is no token. errorJson must parse as a JSON object, or JSONException
            // propagates.
            if (iResult.hasToken()) {
                jsonObject.put("integrityToken", iResult.getToken());

            } else if (iResult.isSkipped()) {
                jsonObject.put("skippedIntegrity", true);

                if (iResult.errorJson != null && !iResult.errorJson.isEmpty()) {
                    jsonObject.put("attFailReason", iResult.failReason);
                    jsonObject.put("attError", new JSONObject(iResult.errorJson));
                }
            }
        }

        if (metaInfo != null && metaInfo.getMeta() != null) {
            jsonObject.put("meta", metaInfo.getMeta());
        }

        // The whole JSON body is sent as UTF-8 bytes encoded in Base64 without line breaks, not as
        // raw JSON.
        return Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * With distinct bitrates {500, 1000, 2000}, a format bitrate of 1000 gives "Middle", 500
     * "Lowest" and 2000 "Highest". A set with one entry gives "Auto". An empty set passes the size
     * check and makes Collections.min throw NoSuchElementException.
     */
    public static String getQualityLabel(boolean ignoredUserChoice, Set<Integer> allVariantsBitrate, t_2 format) {
        if (ignoredUserChoice) {
            return "Auto";
        }

        if (format == null || allVariantsBitrate == null) return "";

        int bitrate = format.i;
        int size = allVariantsBitrate.size();

        if (size == 1) {
            return "Auto";
        }

        // The minimum is tested first, so a bitrate equal to both the minimum and the maximum is
        // labelled "Lowest".
        if (Collections.min(allVariantsBitrate) == bitrate) {
            return "Lowest";
        }

        if (Collections.max(allVariantsBitrate) == bitrate) {
            return "Highest";
        }

        return "Middle";
    }

    public static String getTextTrackLabel(e0_2 infos) {

        if (infos == null) {
            return "";
        }

        t_2 selectedTrackFormat = null;

        Iterator iterator = infos.b().iterator();
        while (iterator.hasNext()) {
            e0_2.a group = (e0_2.a) iterator.next();

            // Type 3 is a text track
            if (group.e() == 3) {

                // Takes the first selected track of the first group that has one; later groups are
                // not examined once a track is found.
                for (int i = 0; i < group.a_4; i++) {
                    if (group.h(i)) {
                        selectedTrackFormat = group.d(i);
                        break;
                    }
                }
            }

            if (selectedTrackFormat != null) {
                break;
            }
        }

        // Empty string when there is no text group or no track in one is selected.
        return selectedTrackFormat == null ? "" : selectedTrackFormat.d;
    }

    public static String toHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before it is split into two
            // hex digits, so the output is always twice the input length.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static String getNetworkType(Context context) {
        // Each int from f is mapped to a label; values outside the listed cases give "unknown".
        switch (w_2.d(context).f()) {

            case 2:
                return "wifi";
            case 3:
                return "2g";
            case 4:
                return "3g";
            case 5:
                return "4g";
            case 9:
            case 10:
                return "5g";
            case 6:
                return "cellular";
            case 7:
            case 8:
                return "other";
            case 1:
                return "offline";
            default:
                return "unknown";
        }
    }

    /**
     * Produces the form name/package/version (Linux; Android release; manufacturer_model) followed
     * by the fixed suffix and SDK_VERSION. The name and its slash are omitted when the name is
     * null or empty, and a null context leaves "?" for both package and version.
     */
    public static String buildUserAgent(Context context, String applicationName) {
        String package_name = "?";
        String app_version = "?";

        if (context != null) {
            package_name = context.getPackageName();
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(package_name, 0);
                app_version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                log(TAG, Log.getStackTraceString(e));
            }
        }

        String androidVersion = Build.VERSION.RELEASE;

        String model = Build.MANUFACTURER + "_" + Build.MODEL;

        StringBuilder userAgent = new StringBuilder();
        if (applicationName != null && !applicationName.isEmpty()) {
            userAgent.append(applicationName).append("/");
        }
        userAgent.append(package_name);
        userAgent.append("/");
        userAgent.append(app_version);
        userAgent.append(" (");
        userAgent.append("Linux");
        userAgent.append("; ");
        userAgent.append("Android ");
        userAgent.append(androidVersion);
        userAgent.append("; ");
        userAgent.append(model);
        userAgent.append(") ");
        userAgent.append("SamplePlay_android_aegis/");
        userAgent.append(SDK_VERSION);

        return userAgent.toString();
    }

    // Generates the md5 hash and returns it, or the content itself when MD5 is unavailable.
    public static String md5Hex(String content) {

        String generatedHex = content;

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII content hashes according to
            // that charset.
            digest.update(content.getBytes());

            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so padding keeps each byte at two characters;
                // without it the hash would be shorter than 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            generatedHex = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return generatedHex;
    }

    // Returns media info or null if not found or parsed incorrectly.
    public static PlayerInfo getMediaInfo(z_2 mediaItem) {

        if (mediaItem == null) {
            return null;
        }

        PlayerInfo playerInfo = null;
        // Both mediaId and metaData must be present in the extras for a result; isOffline defaults
        // to false when the key is absent.
        BaseBundle extras = mediaItem.e.I;
        if (extras != null) {
            boolean isOffline = extras.getBoolean("isOffline");
            String mediaId = extras.getString("mediaId");
            String metaData = extras.getString("metaData");
            VdoParams params = PlayerSettings.getPlaybackParams(mediaItem);

            if (mediaId != null && metaData != null) {
                playerInfo = new PlayerInfo(isOffline, metaData, mediaId, params);
            }
        }
        return playerInfo;
    }

    public static void checkMedia3Version() {
        String media3Version;

        try {
            // Reads the library's VERSION constant through reflection; if that fails the version
            // is recorded as "none".
            Field versionField = MediaLibraryInfo.class.getField("VERSION");
            media3Version = (String) versionField.get(null);
        } catch (NoSuchFieldException e) {
            Log.e("CalvaRix", e.getClass().getSimpleName() + ": " + e.getMessage());
            media3Version = "none";
        } catch (IllegalAccessException e) {
            Log.e("CalvaRix", e.getClass().getSimpleName() + ": " + e.getMessage());
            media3Version = "none";
        }

        // Only major and minor are compared, so 1.4.x passes and 1.5.0 throws RuntimeException.
        // This makes startup fail instead of running against a different library line.
        if (!VdoUtils.isSameMajorMinor(MIN_MEDIA3_VERSION, media3Version)) {
            throw new RuntimeException("Unexpected Media3 version. Expected " + MIN_MEDIA3_VERSION + ", but found " + media3Version);
        }
    }

    public static void setCronetSupport(Context ctx, boolean supported) {
        // Stores the flag under the "cronetSupport" key of the shared Preferences for this
        // context.
        Preferences.getInstance(ctx).putBoolean("cronetSupport", supported);
    }

    public static void logInfo(String tag, String s) {
    }

    // "*" keeps all values, "-name" drops a value, any other entry keeps a matching value
    public static String[] applyFilter(String[] values, String[] filters) {
        // An empty filter array returns the same values array, not a copy.
        if (filters.length == 0) {
            return values;
        }

        List<String> valueList = Arrays.asList(values);
        List<String> filterList = Arrays.asList(filters);
        List<String> excluded = new ArrayList<>();
        List<String> result = new ArrayList<>();

        boolean includeAll;
        // With "*" every value starts in the result in its original order; without it, values are
        // added in filter order and only when they appear in values, so filters [c, a, d] on [a,
        // b, c] give [c, a].
        if (filterList.contains("*")) {
            result.addAll(valueList);
            includeAll = true;
        } else {
            includeAll = false;
        }

        for (String filter : filterList) {
            if (filter.startsWith("-")) {
                excluded.add(filter.substring(1));
                continue;
            }
            if (!includeAll && valueList.contains(filter)) {
                result.add(filter);
            }
        }

        // Exclusions are applied last and remove every occurrence, so [*, -b] on [a, b, c] gives
        // [a, c] wherever "-b" appears in the filters.
        result.removeAll(excluded);
        return result.toArray(new String[0]);
    }
}
