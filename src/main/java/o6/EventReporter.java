/*
 * Sends download analytics through one shared instance. reportDownloadEvent opens an Analytics
 * session keyed by the download's id, reports the event with the request's display title, then
 * sends the state, percent and bytes as JSON. reportErrorEvent builds JSON of the error code,
 * message and download directory, and logs it under the request id with the spec's JSON. Neither
 * method reads the Context it receives.
 */
package o6;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.analytics.Analytics;
import vdo.download.DownloadRequest;
import vdo.download.SessionEvents;
import vdo.storage.DownloadSpec;

/**
 * Reports downloads to the analytics endpoint: each change of a download as a session of its own,
 * and each download error at once.
 */
public class EventReporter {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportDownloadEvent(Context context, Y0.c_2 download, String event, DownloadRequest request) {
        try {
            Analytics analytics = new Analytics(download.a_4.h, true);
            analytics.report(event, request == null ? null : request.displayTitle);
            analytics.sendSession(new JSONObject().put("state", download.b)
                    .put("percent", download.percentDownloaded).put("bytes", download.bytesDownloaded).toString());
        } catch (JSONException e) {
            // put throws JSONException for a NaN or infinite number, such as a non-finite
            // percentDownloaded. That checked exception is rethrown unchecked to the caller.
            throw new IllegalArgumentException(e);
        }
    }

    public void reportErrorEvent(Context context, SessionEvents status, String event, DownloadSpec spec,
                                 DownloadRequest request, String downloadDir) {
        try {
            // putOpt leaves out "message" when the description is null, while errorCode is always
            // written.
            JSONObject error = new JSONObject().put("errorCode", status.errorCode)
                    .putOpt("message", status.errorDescription).put("downloadDir", downloadDir);
            new Analytics(status.request.id, true).logError(error, event, spec == null ? null : spec.toJsonString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
