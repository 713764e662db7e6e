/*
 * load first asks the download tracker for the video. A finished download takes the offline path,
 * which builds metadata from what the download stored. Otherwise the params' playback info is
 * encoded into a path and fetched from the metadata server. Every outcome of load reaches the
 * listener through post, on the main thread. There prepared or preparedOffline build a
 * PlaybackRequest and call onConfigReceived then onPrepared, or they call onPrepareFailed. cancel
 * sets the volatile aborted flag, which post checks when the result runs, so results already
 * queued do nothing.
 */
package playback.telemetry;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.download.DownloadTask;

import meta.ManifestUtils;
import meta.SessionEvents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.SessionRegistry;

import params.PlaybackSnapshot;

import vdo.analytics.Analytics;
import vdo.media.PlaybackEvent;
import vdo.meta.ErrorCodes;
import vdo.meta.ManifestParser;
import vdo.params.VdoParams;
import vdo.settings.ServerSettings;
import vdo.storage.DownloadDatabase;

/**
 * Prepares one session: fetches the media's metadata from the API, picks its stream type and builds
 * the playback request from the params and any snapshot. A video whose download has completed
 * plays offline from it instead. Results come back on the main thread, unless cancel ran first.
 */
public class SessionLoader {

    public interface LoaderListener {
        void onPrepared(Object session, PlaybackRequest request, StreamType type, Analytics analytics);

        void onPrepareFailed(Object session, PlaybackEvent event);

        void onConfigReceived(String metadata);
    }

    public final Context context;
    public final String mediaId;
    public final VdoParams source;
    public final PlaybackSnapshot cachedState;
    public final boolean playingSame;
    public final DownloadDatabase db;
    public final LoaderListener listener;
    /**
     * Bound to the main looper whatever thread builds the loader, so posted results always run on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SessionEvents metaLoader = new SessionEvents();
    public volatile boolean aborted;

    public SessionLoader(Context context, String mediaId, VdoParams source, PlaybackSnapshot cachedState,
                         boolean playingSame, DownloadDatabase db, LoaderListener listener) {
        this.context = context;
        this.mediaId = mediaId;
        this.source = source;
        this.cachedState = cachedState;
        this.playingSame = playingSame;
        this.db = db;
        this.listener = listener;
    }

    public void load(Context context, Object session) {
        try {
            Y0.c_2 download = DownloadTask.getDownloadTracker(context).getDownload(source.videoId);
            // A b of 3 is the value that SessionEvents.fromDownload maps to state 5, completed,
            // and the only value for which it marks a download offline.
            if (download != null && download.b == 3) {
                post(() -> preparedOffline(session, download));
                return;
            }
        } catch (IOException e) {
            // A failed tracker read is reported, and load falls through to the online fetch
            // instead of failing.
            db.report(e, null, true);
        }
        String path;
        try {
            path = ManifestUtils.encodeMetaPath(source.playbackInfo);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // A path that can't be encoded fails with 4101 before any request is made, passing -1
            // where fetch failures pass the HTTP code.
            post(() -> listener.onPrepareFailed(session, new PlaybackEvent(4101, ErrorCodes.getMessage(4101), -1)));
            return;
        }
        metaLoader.fetch(ServerSettings.metaUrl() + path, session, new SessionEvents.Callback() {
            @Override
            public void onSuccess(Object source, int code, String response) {
                post(() -> prepared(session, response));
            }

            @Override
            public void onFailure(Object source, int code, String response, Throwable error) {
                // The same codes as the cast player's metadata fetch.
                int errorCode = code >= 400 && code < 500 ? 5122 : code >= 500 && code < 600 ? 5123
                        : error instanceof IOException ? 5124 : 5120;
                // Traced: a 404 gives 5122 and a 503 gives 5123. No HTTP code with an IOException
                // gives 5124, and anything else, such as a 302 with no exception, gives 5120. The
                // code goes into the event as received.
                post(() -> listener.onPrepareFailed(session, new PlaybackEvent(errorCode, ErrorCodes.getMessage(errorCode), code)));
            }
        });
    }

    public final void prepared(Object session, String metadata) {
        StreamType type = null;
        try {
            String[] profiles = new ManifestParser(metadata).getProfiles();
            // Only the first profile decides the type; if several StreamType values equal it, the
            // last one wins. With no profiles or no match, type stays null and isLive ends up
            // false.
            for (StreamType candidate : StreamType.all()) {
                if (profiles.length > 0 && candidate.value.equals(profiles[0])) type = candidate;
            }
        } catch (JSONException e) {
            // When reached from load this already runs on the main thread through post, so the
            // listener is called directly.
            listener.onPrepareFailed(session, new PlaybackEvent(3100, ErrorCodes.getMessage(3100), -1));
            return;
        }
        // The raw metadata goes out before onPrepared, and only once the profiles have parsed.
        listener.onConfigReceived(metadata);
        // The media item takes the loaded video's id.
        String itemId = source.videoId;
        PlaybackRequest request = new PlaybackRequest();
        request.params = source;
        request.mode = new PlaybackRequest.MediaMode(false, false, itemId);
        request.metaData = metadata;
        request.isLive = type == StreamType.LIVE01;
        request.prepared = playingSame;
        request.playWhenReady = source.autoPlay;
        // A snapshot restores position, tracks and caption language; positionMs is narrowed to
        // int. Without one, the request keeps its own defaults.
        if (cachedState != null) {
            request.startPositionMs = (int) cachedState.positionMs;
            request.tracks = cachedState.tracks;
            request.captionLanguage = cachedState.captionLanguage;
        }
        listener.onPrepared(session, request, type, SessionRegistry.getInstance().getOrCreate(itemId, false));
    }

    /**
     * The metadata of a completed download, from what the download stored: its title, description,
     * and the licence URL of its spec. The duration comes from the stream.
     */
    public final void preparedOffline(Object session, Y0.c_2 download) {
        String metadata;
        try {
            JSONObject data = DownloadTask.getRequestData(download.a_4);
            // dlspec holds JSON as a string, so it is parsed a second time. A missing dlspec or
            // licenseUrl throws JSONException and fails with 4101, while a missing title or
            // description becomes an empty string.
            JSONObject spec = new JSONObject(data.getString("dlspec"));
            metadata = new JSONObject().put("title", data.optString("title")).put("description", data.optString("description"))
                    .put("duration", "0").put("profiles", new JSONArray().put(StreamType.DASH.value))
                    .put("licenseUrl", spec.getString("licenseUrl")).toString();
        } catch (JSONException e) {
            listener.onPrepareFailed(session, new PlaybackEvent(4101, ErrorCodes.getMessage(4101), -1));
            return;
        }
        listener.onConfigReceived(metadata);
        PlaybackRequest request = new PlaybackRequest();
        request.params = source;
        request.metaData = metadata;
        request.mode = new PlaybackRequest.MediaMode(true, true, source.videoId);
        request.download = download;
        request.prepared = playingSame;
        request.playWhenReady = source.autoPlay;
        // profiles lists only DASH, so the type passed matches the metadata built above. Unlike
        // prepared, no snapshot is copied here, and the registry is asked with true.
        listener.onPrepared(session, request, StreamType.DASH, SessionRegistry.getInstance().getOrCreate(source.videoId, true));
    }

    public void cancel() {
        // aborted is set before the fetch is cancelled, so any callback that still posts finds it
        // set when its result runs.
        aborted = true;
        metaLoader.cancel();
    }

    private void post(Runnable result) {
        mainHandler.post(() -> {
            if (!aborted) result.run();
        });
    }
}
