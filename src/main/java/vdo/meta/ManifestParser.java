package vdo.meta;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.media.CaptionEntry;
import vdo.media.ConfigProvider;

/**
 * Reads the media metadata the API server returns. Its format:
 * <pre>
 * {
 *   "title": "Sample", "subtitle": "Episode 1", "description": "...",
 *   "duration": "125",                              seconds
 *   "posters": ["https://cdn/poster.png"],
 *   "profiles": ["dash"],                           stream types offered, the first preferred
 *   "dash": {"url": "https://cdn/manifest.mpd", "enforceAL3": false},
 *   "hlse": {"url": "..."}, "h6": {"url": "..."}, "url": {"url": "..."}, "live-01": {"url": "..."},
 *   "captions": [{"url": "...", "lang": "en", "label": "English", "kind": "subtitles",
 *                 "id": "c1", "default": true}],
 *   "defaultBitrateKbps": 800,
 *   "retryErrorCodes": [6001],                      codes retried once at DRM level L3
 *   "licenseUrl": "https://licence/api/wv",         the wrapped licence URL
 *   "fallbackLicenseServers": ["https://..."],
 *   "audioOnly": false,
 *   "features": {"rememberCaptionLanguage": true, "rememberBitrate": false, "rememberPosition": true},
 *   "extraMetadata": {"overlay": true, "seek": true, "speed": true, "rewind": true, "play": true,
 *                     "subtitle": true, "search": true, "title": true, "tintColor": -1,
 *                     "speeds": [0.5, 1.0, 1.5]},       expanded cast controls; a false hides one
 *   "timeMarkers": [{"time": "30", "title": "Intro"}], seconds
 *   "resume": {"position": 30000, "age": 60000}        where the server has the viewer, and how
 *                                                     many ms ago it stored that
 * }
 * </pre>
 * Missing required keys make the getters throw JSONException.
 */
public class ManifestParser {

    private final String json;

    public ManifestParser(String json) {
        this.json = json;
    }

    private JSONObject root() throws JSONException {
        if (json == null) {
            throw new JSONException("No metadata");
        }
        return new JSONObject(json);
    }

    private static String[] strings(JSONArray array) throws JSONException {
        String[] out = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.getString(i);
        }
        return out;
    }

    public String getTitle() throws JSONException {
        return root().getString("title");
    }

    public String getSubtitle() throws JSONException {
        JSONObject root = root();
        return root.has("subtitle") ? root.getString("subtitle") : null;
    }

    public String[] getArtworkUrls() throws JSONException {
        return strings(root().optJSONArray("posters"));
    }

    public String[] getProfiles() throws JSONException {
        return strings(root().getJSONArray("profiles"));
    }

    /** The stream types offered (the profiles), none when the metadata is unreadable. */
    public String[] getProtocols() {
        try {
            return getProfiles();
        } catch (JSONException e) {
            return new String[0];
        }
    }

    /** The DASH stream and its licence URL, or null when the media has no DASH stream. */
    public JSONObject getDashInfo() throws JSONException {
        JSONObject dash = root().optJSONObject("dash");
        return dash == null ? null
                : new JSONObject().put("url", dash.getString("url")).putOpt("licenseUrl", root().optString("licenseUrl", null));
    }

    public int getDefaultBitrateKbps() throws JSONException {
        return root().optInt("defaultBitrateKbps", 0);
    }

    public List<Integer> getRetryErrorCodes() throws JSONException {
        List<Integer> codes = new ArrayList<>();
        JSONArray array = root().optJSONArray("retryErrorCodes");
        for (int i = 0; array != null && i < array.length(); i++) {
            codes.add(array.getInt(i));
        }
        return codes;
    }

    /** Adds the media's caption files to the list. */
    public void fillCaptions(List<CaptionEntry> captions) throws JSONException {
        JSONArray array = root().optJSONArray("captions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            CaptionEntry entry = new CaptionEntry(c.getString("url"), c.getString("lang"),
                    c.optString("label", c.getString("lang")), c.optString("kind", "subtitles"), c.optString("id", null));
            entry.isDefault = c.optBoolean("default");
            captions.add(entry);
        }
    }

    /** The stream URL for a stream type, or null when the media has none. */
    public String getSourceUrl(String type) throws JSONException {
        JSONObject stream = root().optJSONObject(type);
        return stream == null ? null : stream.getString("url");
    }

    public String getWrappedLicenseUrl() throws JSONException {
        return root().getString("licenseUrl");
    }

    /** The fallback licence servers as a JSON array, or null when there are none. */
    public String getFallbackLicenseServers() throws JSONException {
        JSONArray array = root().optJSONArray("fallbackLicenseServers");
        return array == null ? null : array.toString();
    }

    /** The media's configuration; the app's player config may override its features. */
    public ConfigProvider buildSettings(String videoId, String playerConfig, String deviceId) throws JSONException {
        JSONObject root = root();
        JSONObject features = root.optJSONObject("features");
        if (playerConfig != null && new JSONObject(playerConfig).has("features")) {
            features = new JSONObject(playerConfig).getJSONObject("features");
        }
        if (features == null) {
            features = new JSONObject();
        }
        List<CaptionEntry> captions = new ArrayList<>();
        fillCaptions(captions);
        List<ConfigProvider.Poster> posters = new ArrayList<>();
        for (String url : strings(root.optJSONArray("posters"))) {
            posters.add(new ConfigProvider.Poster(url));
        }
        ConfigProvider config = new ConfigProvider(new ConfigProvider.Features(features.optBoolean("rememberCaptionLanguage"),
                features.has("rememberBitrate") ? features.getBoolean("rememberBitrate") : null,
                features.has("rememberPosition") ? features.getBoolean("rememberPosition") : null),
                root.optBoolean("audioOnly"), captions, posters);
        JSONObject extra = root.optJSONObject("extraMetadata");
        if (extra != null) {
            ConfigProvider.ExtraMetadata controls = new ConfigProvider.ExtraMetadata();
            controls.overlay = flag(extra, "overlay");
            controls.seek = flag(extra, "seek");
            controls.speed = flag(extra, "speed");
            controls.rewind = flag(extra, "rewind");
            controls.play = flag(extra, "play");
            controls.subtitle = flag(extra, "subtitle");
            controls.search = flag(extra, "search");
            controls.title = flag(extra, "title");
            controls.tintColor = extra.has("tintColor") ? extra.getInt("tintColor") : null;
            JSONArray speeds = extra.optJSONArray("speeds");
            if (speeds != null) {
                controls.speeds = new ArrayList<>();
                for (int i = 0; i < speeds.length(); i++) controls.speeds.add(speeds.getDouble(i));
            }
            config.getSettingsHolder().setExtraMetadata(controls);
        }
        ArrayList<timeline.TimelineMarker> markers = new ArrayList<>();
        JSONArray marks = root.optJSONArray("timeMarkers");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            markers.add(new timeline.TimelineMarker(marks.getJSONObject(i).getString("time"), marks.getJSONObject(i).optString("title")));
        }
        config.setTimeMarkers(markers);
        return config;
    }

    private static Boolean flag(JSONObject object, String name) throws JSONException {
        return object.has(name) ? object.getBoolean(name) : null;
    }

    /** buildSettings, or the default configuration when the metadata is unreadable. */
    public ConfigProvider parse(String videoId, String playerConfig) {
        try {
            return buildSettings(videoId, playerConfig, null);
        } catch (JSONException e) {
            return new ConfigProvider();
        }
    }

    /** fillCaptions, adding none when the metadata is unreadable. */
    public void collectTracks(List<CaptionEntry> captions) {
        try {
            fillCaptions(captions);
        } catch (JSONException e) {
            // unreadable metadata: no captions
        }
    }

    /** buildSettings with the player configuration given as a map. */
    public ConfigProvider parse(String videoId, Map<String, Object> extraParams, String deviceId) throws JSONException {
        return buildSettings(videoId, extraParams == null ? null : new JSONObject(extraParams).toString(), deviceId);
    }

    /** parse, with the keys of the extra config's JSON (data) laid over the map's. */
    public ConfigProvider parseWithData(String videoId, Map<String, Object> extraParams, String deviceId, byte[] data) throws JSONException {
        JSONObject config = extraParams == null ? new JSONObject() : new JSONObject(extraParams);
        JSONObject extra = new JSONObject(new String(data, StandardCharsets.UTF_8));
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, extra.get(key));
        }
        return buildSettings(videoId, config.toString(), deviceId);
    }
}
