package integrity;

/**
 * The outcome of a device integrity check sent with a licence request: a token, or a skip with the
 * reason and error details.
 */
public class IntegrityInfo {

    private final String token;
    private final boolean skipped;
    public final String errorJson;
    public final String failReason;

    public IntegrityInfo(String token, boolean skipped, String errorJson, String failReason) {
        this.token = token;
        this.skipped = skipped;
        this.errorJson = errorJson;
        this.failReason = failReason;
    }

    public boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public boolean isSkipped() {
        return skipped;
    }
}
