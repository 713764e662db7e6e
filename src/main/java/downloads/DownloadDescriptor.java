package downloads;

import app.download.DownloadTask;

import org.json.JSONObject;

import androidx.media3.exoplayer.offline.Download;

/**
 * What a download notification shows of a download: its id, title, state and progress.
 */
public class DownloadDescriptor {

    public final String id;
    public final String title;
    public final int state;
    public final int percent;

    public DownloadDescriptor(String id, String title, int state, int percent) {
        this.id = id;
        this.title = title;
        this.state = state;
        this.percent = percent;
    }

    /** The title is the request's displayTitle, else its title, else its id. */
    public static DownloadDescriptor fromDownload(Download download) {
        JSONObject data = DownloadTask.getRequestData(download.a_4);
        String title = data.optString("displayTitle", data.optString("title", download.a_4.h));
        return new DownloadDescriptor(download.a_4.h, title, download.state, (int) download.percentDownloaded);
    }
}
