package vdo.settings;

/**
 * Where the platform's API lives. The system property "calvarix.api" points the SDK at another
 * server (the stand-in on this machine); by default it is the address the SDK names.
 */
public final class ServerSettings {

    private ServerSettings() {
    }

    /** The API's base address, ending in "/". */
    public static String apiUrl() {
        return System.getProperty("calvarix.api", "https://dev.example/api/");
    }

    /** Where analytics reports are posted. */
    public static String analyticsUrl() {
        return apiUrl() + "analytics";
    }

    /** Where a media's metadata is fetched: this address plus its path. */
    public static String metaUrl() {
        return apiUrl() + "meta/";
    }
}
