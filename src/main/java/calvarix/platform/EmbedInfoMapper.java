/*
 * Serialises the params through PlayerSettings.toJson, then copies each top-level key and value
 * into a map for the Dart side.
 */
package calvarix.platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.params.VdoParams;
import vdo.settings.PlayerSettings;

/**
 * The params as the Dart side's embed info: their plain fields by name.
 */
public final class EmbedInfoMapper {

    public static Map<String, Object> toMap(VdoParams params) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(PlayerSettings.toJson(params));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are kept as org.json returns them, so nested objects stay JSONObject or
                // JSONArray.
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            // Unparseable JSON surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return map;
    }
}
