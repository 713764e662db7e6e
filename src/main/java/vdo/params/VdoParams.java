package vdo.params;

import java.util.Arrays;
import java.util.HashMap;

import params.ExtraConfig;

/**
 * What the app asks to play: the media, the tokens that authorise it, and how to play it.
 */
public class VdoParams {

    public String videoId;
    /** Base64 JSON {"videoId": ...} that authorises playback. */
    public String playbackInfo;
    public String otp;
    public String jwt;
    public String playbackInfoToken;
    public String licenseToken;
    public String href;
    /** The app's player configuration JSON. */
    public String playerConfig;
    /** Query parameters ("a=1&b=2") added to the stream URL. */
    public String urlParams;
    public String preferredCaptionLanguage;
    /** Video bitrate cap in kbps; Integer.MAX_VALUE for none. */
    public int maxBitrateKbps = Integer.MAX_VALUE;
    public boolean limitVideo;
    public boolean forceVideoLimit;
    /** Clip range in ms: a start below 0 and an end of Integer.MAX_VALUE mean none. */
    public int startMs = -1;
    public int endMs = Integer.MAX_VALUE;
    public boolean clipEnabled;
    public boolean autoPlay = true;
    /** Where to start in ms; below 0 resumes from the stored position. */
    public long resumePositionMs = -1;
    public boolean resumeEnabled;
    public boolean skipAdbCheck;
    /** Shown for downloaded media; null online. */
    public OfflineInfo offlineMedia;
    /** Player configuration as a map: the keys of playerConfig's JSON. */
    public HashMap<String, Object> extraParams;
    public ExtraConfig extraConfig;
    /** Skips the media3 version check. */
    public boolean skipPlayerCheck;

    /**
     * Every field that survives the JSON in a media item's extras, in one order, for equals and
     * hashCode; extraParams and extraConfig configure the player and do not tell media apart.
     */
    public Object[] values() {
        return new Object[]{videoId, playbackInfo, otp, jwt, playbackInfoToken, licenseToken, href, playerConfig,
                urlParams, preferredCaptionLanguage, maxBitrateKbps, limitVideo, forceVideoLimit, startMs, endMs,
                clipEnabled, autoPlay, resumePositionMs, resumeEnabled, skipAdbCheck, offlineMedia, skipPlayerCheck};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VdoParams && Arrays.equals(values(), ((VdoParams) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
