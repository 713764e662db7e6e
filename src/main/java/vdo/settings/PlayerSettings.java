package vdo.settings;

import C0.z_2;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.params.VdoParams;

/**
 * Player-wide settings and the params a media item carries.
 */
public class PlayerSettings {

    public static final PlayerSettings INSTANCE = new PlayerSettings();

    private PlayerSettings() {
    }

    /** Whether downloads may run in a foreground service while the app is in the background. */
    public boolean foregroundServiceEnabled = true;

    public boolean isForegroundServiceEnabled() {
        return foregroundServiceEnabled;
    }

    /** The index of the value nearest the target, null for no values. */
    public static Integer nearestIndex(float[] values, float target) {
        Integer nearest = null;
        for (int i = 0; i < values.length; i++) {
            if (nearest == null || Math.abs(values[i] - target) < Math.abs(values[nearest] - target)) nearest = i;
        }
        return nearest;
    }

    /** Rounds a rate to three decimals. */
    public double round(float value) {
        return Math.round(value * 1000d) / 1000d;
    }

    /** What the device can decode. */
    public static class Formats {

        /** Whether a decoder on the device takes the format's sample type, within its widths and heights. */
        public static boolean isSupported(Context context, C0.t_2 format) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(format.n)) continue;
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video == null || format.t <= 0 || format.u <= 0 || (video.getSupportedWidths().contains(format.t) && video.getSupportedHeights().contains(format.u))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** The SDK's texts, which an app may replace with string resources of its own. */
    public static class Localizer {

        /** The app's string resource named key, or else the SDK's resId. */
        public static String getString(Context context, String key, int resId) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            return context.getString(id != 0 ? id : resId);
        }
    }

    /** The Widevine security level playback asks for. */
    public enum PlaybackMode {
        L1, L3
    }

    /** The params' plain fields as JSON, kept in a media item's extras under "vdoInitParams". */
    public static String toJson(VdoParams params) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : VdoParams.class.getFields()) {
                Object value = field.get(params);
                if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The params a media item was loaded with, or null when it carries none. */
    public static VdoParams getPlaybackParams(z_2 mediaItem) {
        Bundle extras = mediaItem.e.I;
        String json = extras == null ? null : extras.getString("vdoInitParams");
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            VdoParams params = new VdoParams();
            for (Field field : VdoParams.class.getFields()) {
                if (object.has(field.getName())) {
                    field.set(params, object.get(field.getName()));
                }
            }
            return params;
        } catch (IllegalAccessException | IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
