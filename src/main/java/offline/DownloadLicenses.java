package offline;

import app.download.DownloadTask;

/**
 * Licence details stored with a download.
 */
public abstract class DownloadLicenses {

    /** The DRM security level the download's licence was made for, or "" when none is stored. */
    public static String fromInitData(Y0.c_2 download) {
        return DownloadTask.getRequestData(download.a_4).optString("securityLevel");
    }
}
