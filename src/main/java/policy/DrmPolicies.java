package policy;

/**
 * Load-error policies for DRM sessions.
 */
public abstract class DrmPolicies {

    /** The library's default handling. */
    public static class Default {
    }
}
