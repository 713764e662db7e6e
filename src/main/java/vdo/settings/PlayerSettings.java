package vdo.settings;

import C0.z_2;

import android.os.Bundle;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.params.VdoParams;

/**
 * Player-wide settings and the params a media item carries.
 */
public abstract class PlayerSettings {

    /** The Widevine security level playback asks for. */
    public enum PlaybackMode {
        L1, L3
    }

    /** The params as JSON, kept in a media item's extras under "vdoInitParams". */
    public static String toJson(VdoParams params) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : VdoParams.class.getFields()) {
                json.put(field.getName(), field.get(params));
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
