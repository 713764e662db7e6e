/*
 * Maps the SDK's numeric error codes to default English messages. A static block fills the map
 * once, and nothing changes it afterwards. getMessage looks a code up, and codes() lets
 * ErrorCatalog check each known code for an app string resource that overrides the default. The
 * messages group by code: 12xx for device and version blocks, 2xxx for licence sessions, 51xx for
 * loading failures, and 61xx for playback and DRM failures.
 */
package vdo.meta;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's error codes and their default messages.
 */
public abstract class ErrorCodes {

    /**
     * A TreeMap keeps the codes in ascending numeric order, so codes() and anything looping over
     * it see them sorted.
     */
    private static final Map<Integer, String> MESSAGES = new TreeMap<>();

    static {
        MESSAGES.put(1202, "Playback blocked: USB debugging is enabled");
        MESSAGES.put(1203, "Playback blocked on this device");
        MESSAGES.put(1220, "Unsupported player version");
        MESSAGES.put(1250, "DRM session error");
        MESSAGES.put(1251, "DRM scheme not supported on this device");
        MESSAGES.put(1253, "DRM not provisioned on this device");
        MESSAGES.put(2005, "Licence request rejected");
        MESSAGES.put(2036, "Licence session expired");
        MESSAGES.put(2039, "Licence session replaced");
        MESSAGES.put(3100, "Invalid media metadata");
        MESSAGES.put(4101, "Invalid playback parameters");
        // This loading block includes 5113 and 5114, which CaptionRoles.CODES lists as errors a
        // player recovers from by resuming.
        MESSAGES.put(5110, "Media source error");
        MESSAGES.put(5112, "Media segment not found");
        MESSAGES.put(5113, "Media server error");
        MESSAGES.put(5114, "Network error while loading media");
        MESSAGES.put(5120, "Media metadata could not be loaded");
        MESSAGES.put(5122, "Media metadata not found");
        MESSAGES.put(5123, "Media metadata server error");
        MESSAGES.put(5124, "Network error while loading the media metadata");
        MESSAGES.put(5130, "Network error while loading the manifest");
        MESSAGES.put(5132, "Manifest not found");
        MESSAGES.put(5133, "Manifest server error");
        MESSAGES.put(5150, "Licence request failed");
        MESSAGES.put(5151, "Network error during the licence request");
        MESSAGES.put(5152, "Licence server error");
        MESSAGES.put(5153, "Unexpected licence response");
        MESSAGES.put(5154, "Licence server certificate error");
        MESSAGES.put(5156, "Secure connection to the licence server failed");
        MESSAGES.put(5160, "Offline media could not be read");
        MESSAGES.put(5161, "Offline media file missing");
        // The 61xx block includes 6120 and 6122, the renderer codes also listed in
        // CaptionRoles.CODES.
        MESSAGES.put(6101, "Unexpected playback error");
        MESSAGES.put(6120, "Renderer error");
        MESSAGES.put(6121, "Video surface error");
        MESSAGES.put(6122, "Decoder could not be initialised");
        MESSAGES.put(6130, "Media could not be parsed");
        MESSAGES.put(6151, "DRM could not be created");
        MESSAGES.put(6155, "DRM state error");
        MESSAGES.put(6156, "DRM platform error");
        MESSAGES.put(6157, "DRM reset");
        MESSAGES.put(6161, "DRM resources busy");
        MESSAGES.put(6163, "Media crypto error");
        MESSAGES.put(6164, "Denied by the licence server");
        MESSAGES.put(6166, "Key request could not be made");
        MESSAGES.put(6172, "Key response could not be handled");
        MESSAGES.put(6176, "Provisioning request could not be made");
        MESSAGES.put(6177, "DRM request failed");
        MESSAGES.put(6178, "DRM request rejected");
        MESSAGES.put(6179, "DRM server error");
        MESSAGES.put(6181, "Provisioning response could not be handled");
        MESSAGES.put(6186, "Offline keys could not be restored");
        MESSAGES.put(6187, "Licence keys expired");
        MESSAGES.put(6190, "No decryption key");
        MESSAGES.put(6191, "Decryption key expired");
        MESSAGES.put(6192, "Decryption resources busy");
        MESSAGES.put(6193, "Insufficient output protection");
        MESSAGES.put(6194, "Decryption session not opened");
        MESSAGES.put(6196, "Decryption error");
        MESSAGES.put(6197, "Unexpected DRM response");
        MESSAGES.put(6198, "Network error during a DRM request");
    }

    /**
     * Never returns null: an unknown code gets a generic text built from its number.
     */
    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        // For example, code 7000 has no entry, so the result is "Error 7000".
        return message != null ? message : "Error " + code;
    }

    /** Every code that has a default message. */
    public static Iterable<Integer> codes() {
        // Returns the map's key view in ascending order; because nothing adds to the map after
        // class load, the view is fixed.
        return MESSAGES.keySet();
    }
}
