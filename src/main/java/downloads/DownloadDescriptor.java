package downloads;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import offline.Download;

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
        String title = download.a_4.h;
        try {
            JSONObject data = new JSONObject(new String(download.a_4.n, StandardCharsets.UTF_8));
            title = data.optString("displayTitle", data.optString("title", title));
        } catch (JSONException | NullPointerException e) {
            // no data: the id stands for the title
        }
        return new DownloadDescriptor(download.a_4.h, title, download.state, (int) download.percentDownloaded);
    }
}
