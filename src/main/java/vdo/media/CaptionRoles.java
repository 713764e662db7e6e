package vdo.media;

/**
 * Playback error codes a player recovers from by resuming: segment load failures and renderer
 * errors.
 */
public abstract class CaptionRoles {

    public static final Integer[] CODES = {5113, 5114, 6120, 6122};
}
