// Stand-in for media3's HttpMediaDrmCallback, minified as R0.J_2: where key requests would be sent.
package R0;

import I0.v_2;

public final class J_2 {

    public final String licenseUrl;
    public final boolean forceDefaultLicenseUrl;
    public final v_2 dataSourceFactory;

    public J_2(String licenseUrl, boolean forceDefaultLicenseUrl, v_2 dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
