package params;

/**
 * Supplied by the app to the player controls, which keep it for the params of the media they
 * start.
 */
public interface VdoParamsGenerator {
}
