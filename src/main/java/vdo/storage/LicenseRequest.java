package vdo.storage;

/**
 * A request for an offline licence: where it goes and the JSON it sends.
 */
public class LicenseRequest {

    public final String url;
    public final String body;

    public LicenseRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
