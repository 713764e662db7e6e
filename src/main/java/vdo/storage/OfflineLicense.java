package vdo.storage;

/**
 * An offline licence: the key set id the device keeps it under, and what the licence server said
 * of it.
 */
public class OfflineLicense {

    private final byte[] keySetId;
    private final String securityLevel;
    private final String annotationCode;

    public OfflineLicense(byte[] keySetId, String securityLevel, String annotationCode) {
        this.keySetId = keySetId;
        this.securityLevel = securityLevel;
        this.annotationCode = annotationCode;
    }

    public byte[] getKeySetId() {
        return keySetId;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public String getAnnotationCode() {
        return annotationCode;
    }
}
