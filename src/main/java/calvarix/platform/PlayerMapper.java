/*
 * Static converters that turn the player's events, states, tracks and metadata into plain maps,
 * lists and strings under the key names the Dart side reads.
 */
package calvarix.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vdo.media.PlaybackEvent;
import vdo.media.TrackOption;
import vdo.params.PlayerMetadata;

/**
 * The player's values as the Dart side reads them.
 */
public final class PlayerMapper {

    public static Map<String, Object> mapErrorDescription(PlaybackEvent event) {
        Map<String, Object> error = new HashMap<>();
        // The event must not be null; its code, message and HTTP status are copied as they are.
        error.put("errorCode", event.errorCode);
        error.put("errorMsg", event.errorMsg);
        error.put("httpStatusCode", event.httpStatusCode);
        return error;
    }

    /** 1 idle, 2 buffering, 3 ready, 4 ended, as Dart's PlaybackState names. */
    public static String mapPlaybackState(int state) {
        // Any other value, including 1, maps to idle; for example, 7 gives "PlaybackState.idle".
        switch (state) {
            case 2:
                return "PlaybackState.buffering";
            case 3:
                return "PlaybackState.ready";
            case 4:
                return "PlaybackState.ended";
            default:
                return "PlaybackState.idle";
        }
    }

    public static List<Map<String, Object>> mapTracks(TrackOption[] tracks) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Produces one map per track in array order; an empty array gives an empty list and a null
        // array throws.
        for (TrackOption t : tracks) {
            Map<String, Object> track = new HashMap<>();
            track.put("id", t.id);
            track.put("type", t.type);
            track.put("language", t.language);
            track.put("label", t.label);
            track.put("bitrate", t.bitrate);
            track.put("width", t.width);
            track.put("height", t.height);
            list.add(track);
        }
        return list;
    }

    public static Map<String, Object> mapMetadata(PlayerMetadata metadata) {
        Map<String, Object> map = new HashMap<>();
        // Only duration and the live flag are passed, and the duration stays in milliseconds.
        map.put("duration", metadata.durationMs);
        map.put("isLive", metadata.isLive);
        return map;
    }
}
