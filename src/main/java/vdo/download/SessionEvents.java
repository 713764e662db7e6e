/*
 * Builds a read-only status in one of two ways. fromDownload translates a tracker download,
 * reading title, description, folder and poster from its stored request data. create builds a
 * failed status from values the caller supplies.
 */
package vdo.download;

import app.download.DownloadTask;

import org.json.JSONObject;

/**
 * A download's status as the app sees it. Its state: 1 queued, 2 downloading, 3 paused, 4 failed,
 * 5 completed, 6 removing; offline is true once the media can play offline.
 */
public class SessionEvents {

    public final MediaDetails request;
    public final String downloadLocation;
    public final int errorCode;
    public final String errorDescription;
    public final long bytesDownloaded;
    public final long lastUpdated;
    public final long contentLength;
    public final long startTime;
    public final int percent;
    public final String posterPath;
    public final boolean offline;
    public final int state;

    private SessionEvents(MediaDetails request, String downloadLocation, int errorCode, String errorDescription,
                          long bytesDownloaded, long lastUpdated, long contentLength, long startTime, int percent,
                          String posterPath, boolean offline, int state) {
        this.request = request;
        this.downloadLocation = downloadLocation;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.bytesDownloaded = bytesDownloaded;
        this.lastUpdated = lastUpdated;
        this.contentLength = contentLength;
        this.startTime = startTime;
        this.percent = percent;
        this.posterPath = posterPath;
        this.offline = offline;
        this.state = state;
    }

    /** A download that could not start: failed, with the error. */
    public static SessionEvents create(MediaDetails request, String downloadLocation, int errorCode, String errorDescription,
                                       long bytesDownloaded, long lastUpdated, long contentLength, long startTime,
                                       int percent, String posterPath, boolean offline) {
        // The state is always 4, failed, whatever offline the caller passes.
        return new SessionEvents(request, downloadLocation, errorCode, errorDescription, bytesDownloaded, lastUpdated,
                contentLength, startTime, percent, posterPath, offline, 4);
    }

    /** A media3 download's status, its details read from the request data the tracker wrote. */
    public static SessionEvents fromDownload(Y0.c_2 download) {
        JSONObject data = DownloadTask.getRequestData(download.a_4);
        // download.b indexes this table: 0→1, 1→3, 2→2, 3→5, 4→4, 5→6. Values past its end fall
        // back to 2.
        int[] states = {1, 3, 2, 5, 4, 6};
        // Missing keys give null, not empty strings. offline is true only for b of 3, the index
        // that maps to 5. contentLength is -1, startTime is 0 and lastUpdated is now. The int cast
        // drops any fraction of the percentage, so 99.9 becomes 99.
        return new SessionEvents(new MediaDetails(download.a_4.h, data.optString("title", null), data.optString("description", null)),
                data.optString("localStorageFolder", null), 0, null, download.bytesDownloaded, System.currentTimeMillis(),
                -1, 0, (int) download.percentDownloaded, data.optString("posterPath", null), download.b == 3,
                download.b < states.length ? states[download.b] : 2);
    }
}
