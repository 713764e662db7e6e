package app.download;

import android.content.Context;
import android.util.Pair;

import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import notifications.DownloadNotifier;
import androidx.media3.exoplayer.offline.DownloadManager;
import playback.telemetry.PlaybackSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.media.CaptionEntry;

/**
 * The downloads' shared helpers and the one download manager, tracker and notifier of the
 * application.
 */
public abstract class DownloadTask {

    private static Context owner;
    private static SimpleCache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadTracker downloadTracker;
    private static DownloadNotifier downloadNotifier;
    private static final Map<String, DownloadManager> otherManagers = new HashMap<>();

    /** The application's own pieces, made again when another application asks. */
    private static synchronized void ensure(Context context) {
        Context app = context.getApplicationContext();
        if (owner == app) return;
        owner = app;
        otherManagers.clear();
        downloadCache = new SimpleCache(new File(getDownloadDir(app), "exoplayer"));
        downloadManager = new DownloadManager(downloadCache);
        downloadNotifier = new DownloadNotifier("download_channel");
        downloadTracker = new DownloadTracker(app, new I0.q_2.b_2(), downloadManager);
    }

    /** The download location the app set through PlaybackSettings, else the app's files folder. */
    public static File getDownloadDir(Context context) {
        String location = PlaybackSettings.getDownloadLocation(context);
        return location != null ? new File(location) : new File(context.getFilesDir(), "vdo_downloads");
    }

    /** The cache the download manager fills, which the player reads downloads from. */
    public static SimpleCache getDownloadCache(Context context) {
        ensure(context);
        return downloadCache;
    }

    public static DownloadManager getDownloadManager(Context context) {
        ensure(context);
        return downloadManager;
    }

    /** The manager of a download kept in another folder (its "localStorageFolder"). */
    public static synchronized DownloadManager getDownloadManagerForRequest(Context context, Y0.t_2 request) {
        ensure(context);
        String folder = getRequestData(request).optString("localStorageFolder", null);
        if (folder == null) return downloadManager;
        DownloadManager manager = otherManagers.get(folder);
        if (manager == null) {
            manager = new DownloadManager(new SimpleCache(new File(folder)));
            otherManagers.put(folder, manager);
        }
        return manager;
    }

    public static DownloadTracker getDownloadTracker(Context context) {
        ensure(context);
        return downloadTracker;
    }

    public static DownloadNotifier getDownloadNotifier(Context context) {
        ensure(context);
        return downloadNotifier;
    }

    public static DefaultRenderersFactory createRenderersFactory(Context context) {
        return new DefaultRenderersFactory(context);
    }

    /** The local paths of the captions stored with a download. */
    public static List<String> getCaptionPaths(Y0.t_2 request) {
        List<String> paths = new ArrayList<>();
        for (Pair caption : getCaptions(request)) paths.add((String) caption.first);
        return paths;
    }

    /** The captions stored with a download: (local file path, caption) pairs. */
    public static List<Pair> getCaptions(Y0.t_2 request) {
        List<Pair> captions = new ArrayList<>();
        try {
            JSONArray array = getRequestData(request).optJSONArray("captions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject caption = array.getJSONObject(i);
                captions.add(Pair.create(caption.getString("caption_path"),
                        CaptionEntry.SERIALIZER.fromJson(caption.getJSONObject("caption_info"))));
            }
        } catch (JSONException e) {
            return captions;
        }
        return captions;
    }

    /** The data the tracker stored with a download request; empty when there is none or it is unreadable. */
    public static JSONObject getRequestData(Y0.t_2 request) {
        try {
            return new JSONObject(new String(request.n, StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
