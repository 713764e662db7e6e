/*
 * Keeps an in-memory map of known downloads, filled from the download index on a background thread
 * at construction and then kept current by managerListener callbacks. Listeners get state changes,
 * removals, query results and start errors, and a main-thread poll re-sends every download's state
 * each second while at least one listener is registered. prepareDownload builds a DownloadStarter.
 * That starter checks the data-sync foreground permission, waits for its helper's callback,
 * optionally fetches an offline license through LicenseFetchTask, then writes JSON metadata,
 * selects tracks, sends the request to VdoDownloadService and fetches poster and caption files.
 * Pause, resume and remove requests go to the service or the download manager.
 */
package app.download;

import vdo.support.VdoUtils;

import C0.X_2;
import C0.Y_2;
import C0.e0_2;
import C0.z_2;

import F0.U_2;
import F0.a;

import vdo.settings.ErrorCatalog;
import vdo.settings.PlayerSettings;

import vdo.download.DownloadRequest;
import vdo.download.DownloadableMedia;
import vdo.download.SessionEvents;

import L0.G0_2;

import Y0.l_2;
import Y0.n_2;
import Y0.q_2;
import Y0.t_2;
import Y0.u_2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.common.base.Charsets;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import f1.m0_2;

import i1.B_2;

import com.ralronia.aegis.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import o6.EventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vdo.meta.ErrorMessage;

import vdo.storage.DownloadDatabase;
import vdo.storage.DownloadSpec;
import vdo.storage.LicenseError;
import vdo.storage.LicenseRequest;
import vdo.storage.LicenseRequestFactory;
import vdo.storage.OfflineLicense;
import vdo.storage.OfflineMediaInfo;

/** Tracks media that has been downloaded. */
public class DownloadTracker {

  public Class serviceClass;

  /** Listens for changes in the tracked downloads. */
  public interface DownloadListener {

    /**
     * Called with the media ids matched by a download query.
     */
    void onDownloadsQueried(Set mediaIds);

    /**
     * Called when the state of a download changes.
     */
    void onDownloadChanged(SessionEvents st, Exception ex);

    /**
     * Called when a download has been removed.
     */
    void onDownloadRemoved(SessionEvents st);

    /**
     * Called when the download of {@code mediaId} could not be started.
     */
    void onDownloadError(String mediaId, SessionEvents st);
  }

  public final Context appContext;
  public final I0.v_2 httpFactory;
  /**
   * A copy-on-write set is iterated over a snapshot, so a listener that removes itself inside a
   * callback does not break the loop that is calling it.
   */
  public final CopyOnWriteArraySet<DownloadListener> listeners;
  /**
   * Keyed by download.a_4.i. It is written from the AsyncTask load and from managerListener
   * callbacks while queries read it, which is why it is a concurrent map.
   */
  public final ConcurrentHashMap<String, Y0.c_2> downloads;
  public final n_2 downloadIndex;
  public final i1.n_2.e_2 cacheFactory;
  public final Handler mainHandler;

  public final EventReporter eventReporter;

  /**
   * Replaced on every prepareDownload. managerListener reads its mediaInfo when it reports a
   * change event, so events carry the most recently prepared request.
   */
  public DownloadStarter starter;
  /**
   * Overwritten by each prepareDownload. DownloadStarter reads it to decide whether a license is
   * fetched and attached. startDownload also passes it as offlineResponse, so the metadata's
   * saved_offline is its negation.
   */
  public boolean downloadAllowed = true;

  /**
   * True from startRefreshing until stopRefreshing. pollDownloadStates re-posts itself only while
   * this is set.
   */
  public boolean refreshing;

  @SuppressWarnings("unchecked")
  public DownloadTracker(
      Context context,
      I0.v_2 httpFactory,
      q_2 downloadManager) {
    this.appContext = context.getApplicationContext();
    this.httpFactory = httpFactory;
    listeners = new CopyOnWriteArraySet<>();
    downloads = new ConcurrentHashMap<>();
    downloadIndex = downloadManager.f();
    cacheFactory = l_2.o(context);
    // Bound to the main looper, so the polling in pollDownloadStates runs on the UI thread
    // whichever thread built the tracker.
    mainHandler = new Handler(Looper.getMainLooper());
    eventReporter = EventReporter.getInstance();

    // managerListener is a field initializer, and Java runs field initializers before the
    // constructor body, so it is already non-null here. Registering before the background load
    // means updates that arrive during loading land in the same map.
    downloadManager.d(managerListener);

    // Load the already known downloads off the main thread
    AsyncTask.execute(this::loadDownloadsFromIndex);
  }

  /**
   * Reads the download list from the manager returned by DownloadTask.getDownloadManager, not from
   * the downloads map. Each listener receives every download with a null exception.
   */
  public final void pollDownloadStates() {
    q_2 downloadManager = a.f(DownloadTask.getDownloadManager(appContext));
    List<Y0.c_2> downloads = downloadManager.e();
    for (Y0.c_2 download : downloads) {
      for (DownloadListener listener : listeners) {
        listener.onDownloadChanged(SessionEvents.fromDownload(download), null);
      }
    }
    // Keep polling every second while listeners are registered
    if (refreshing) {
      // Clearing every pending message first keeps a single poll chain alive even if
      // pollDownloadStates is entered again while a post is still queued.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler.postDelayed(this::pollDownloadStates, 1000);
    }
  }


  /**
   * Queries downloadIndex directly rather than the in-memory map. removeDownload treats a null
   * result as nothing to stop.
   */
  public Y0.c_2 getDownload(String mediaId) throws H0.a {
    return downloadIndex.f(mediaId);
  }

  /**
   * A null mediaIds matches every id; otherwise each entry's request id is checked against the
   * array. As a side effect, every listener receives the set of matched ids, even when that set is
   * empty.
   */
  public List getFilteredDownloads(String[] mediaIds, int[] filters) {
    ConcurrentHashMap<String, Y0.c_2> filteredDownloads = filterDownloadsByStatus(filters);
    List filteredDownloadsList = new ArrayList<>();
    Set filteredMediaIds = new HashSet<>();
    for (Map.Entry<String, Y0.c_2> download : filteredDownloads.entrySet()) {
      SessionEvents st = SessionEvents.fromDownload(download.getValue());
      if(mediaIds == null || Arrays.asList(mediaIds).contains(st.request.id)) {
        filteredDownloadsList.add(st);
        filteredMediaIds.add(st.request.id);
      }
    }
    if (listeners != null) {
    for (DownloadListener listener : listeners) {
      listener.onDownloadsQueried(filteredMediaIds);
      }
    }
    return filteredDownloadsList;
  }

  /**
   * Same as getFilteredDownloads, but an entry must also have offline equal to offlineFlag.
   * Entries are checked first against the status filter, then the flag, then the id list.
   */
  public List getFilteredDownloadsByFlag(String[] mediaIds, int[] filters, boolean offlineFlag) {
    ConcurrentHashMap<String, Y0.c_2> filteredDownloads = filterDownloadsByStatus(filters);
    List filteredDownloadsList = new ArrayList<>();
    Set filteredMediaIds = new HashSet<>();
    for (Map.Entry<String, Y0.c_2> download : filteredDownloads.entrySet()) {
      SessionEvents st = SessionEvents.fromDownload(download.getValue());
      if(st.offline == offlineFlag) {
        if (mediaIds == null || Arrays.asList(mediaIds).contains(st.request.id)) {
          filteredDownloadsList.add(st);
          filteredMediaIds.add(st.request.id);
        }
      }
    }
    if (listeners != null) {
      for (DownloadListener listener : listeners) {
        listener.onDownloadsQueried(filteredMediaIds);
      }
    }
    return filteredDownloadsList;
  }

  /**
   * A null or empty statuses array returns the live downloads map itself, not a copy, so callers
   * then iterate entries that can change under them. Otherwise each matching download is put under
   * its a_4.i key, so a status listed twice does not duplicate entries. For example, statuses {s1,
   * s2} keeps the entries whose state is s1 or s2.
   */
  public final ConcurrentHashMap<String, Y0.c_2> filterDownloadsByStatus(int[] statuses) {
    ConcurrentHashMap<String, Y0.c_2> filteredDownloads = new ConcurrentHashMap<>();
    if (statuses != null && statuses.length > 0) {
      for (int status : statuses) {
        for (Map.Entry<String, Y0.c_2> download : downloads.entrySet()) {
          Y0.c_2 downloadEntry = download.getValue();
          SessionEvents st = SessionEvents.fromDownload(downloadEntry);
          if (st.state == status) {
            filteredDownloads.put(downloadEntry.a_4.i, downloadEntry);
          }
        }
      }
    } else {
      filteredDownloads = downloads;
    }
    return filteredDownloads;
  }

  /**
   * Any tracked entry for this item whose b field is not 4 is removed before a new starter is
   * built, keyed by a_4.h. A removal IOException is only logged and preparation continues.
   * Building the starter runs its permission checks and registers it for the helper's callback.
   */
  public void prepareDownload(
          z_2 mediaItem,
          G0_2 rendererFactory,
          DownloadRequest request,
          boolean downloadAllowed) {
    this.downloadAllowed = downloadAllowed;
    Y0.c_2 download = downloads.get(mediaItem.a_4);
    if (download != null && download.b != 4) {
      try {
        removeDownload(download.a_4.h);
      } catch (IOException e) {
        VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
      }
    }

    starter =
        new DownloadStarter(
            l_2.n(
                appContext,
                mediaItem,
                rendererFactory,
                httpFactory),
            request);
  }

  /**
   * Holds the state for one download request: the spec, the license and the side-file downloader.
   * It receives the helper's success callback (a) and failure callback (c), plus per-file
   * completion from FileDownloader.
   */
  public final class DownloadStarter implements l_2.a, FileDownloader.Listener {
    public LicenseFetchTask metadataTask;
    public DownloadSpec downloadSpec;
    public OfflineLicense license;
    public FileDownloader sessionHelper = new FileDownloader();
    public final l_2 downloadHelper;
    public final DownloadRequest mediaInfo;

    /**
     * The permission checks run only when the app targets API 34 or later. On such a device the
     * runtime grant is checked first, then the manifest declaration is checked. A failure reports
     * 1007 and returns before downloadHelper.B(this), so no helper callback is registered and
     * nothing downloads. NameNotFoundException is only logged and setup continues.
     */
    public DownloadStarter(l_2 downloadHelper, DownloadRequest mediaInfo) {
      this.downloadHelper = downloadHelper;
      this.mediaInfo = mediaInfo;
      PackageManager pm = appContext.getPackageManager();
      if (appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        if (Build.VERSION.SDK_INT >= 34) {
          int permissionCheck = pm.checkPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC", appContext.getPackageName());
          if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            reportPermissionError(
                    1007,
                    appContext,
                    "VDO_DOWNLOAD_PERMISSION_REQUIRED",
                    R.string.vdo_download_premission_requested);
            return;
          }
        }
        PackageInfo info = null;
        try {
          info = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);
          String[] requestedPermissions = info.requestedPermissions;
          String permissionToCheck = "android.permission.FOREGROUND_SERVICE_DATA_SYNC";

          boolean hasPermission = Arrays.asList(requestedPermissions).contains(permissionToCheck);

          if (!hasPermission) {
            reportPermissionError(
                    1007,
                    appContext,
                    "VDO_DOWNLOAD_PERMISSION_REQUIRED",
                    R.string.vdo_download_premission_requested);
            return;
          }
        } catch (PackageManager.NameNotFoundException e) {
          VdoUtils.log("DownloadTracker", e.getMessage());
        }
      }
      downloadHelper.B(this);
      sessionHelper.setListener(this);

    }

    /**
     * Branches on whether findDrmFormat finds a format with a non-null r. Without one, the
     * download starts immediately. With one, it is refused when U_2.a_4 is below 18 or when
     * hasDrmSchemeData fails. Otherwise a license request is built and either fetched
     * asynchronously (downloadAllowed true) or skipped.
     */
    @Override
    @SuppressWarnings("nullness")
    public void a(l_2 helper) {
      C0.t_2 format = findDrmFormat(helper);
      if (format != null) {
        if (U_2.a_4 < 18) {
          String errorMsg = "Downloading DRM protected content is not supported on API versions below 18";
          Log.e("DownloadTracker", errorMsg);
          reportError(1001, -1, errorMsg);
        } else if (hasDrmSchemeData(format.r)) {
            try {
              downloadSpec = buildDownloadSpec(mediaInfo);
            } catch (JSONException e) {
              VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
            }
            // If buildDownloadSpec threw above, downloadSpec keeps its earlier value, which is
            // null on the first call. The factory's NullPointerException is therefore caught here
            // and reported as 1005.
            LicenseRequest requestSpec;
            try {
              requestSpec = new LicenseRequestFactory(downloadSpec, mediaInfo.selection.media.mediaId).create();
            } catch (JSONException | NullPointerException e) {
              VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
              reportError(
                  1005,
                  -1,
                  "Invalid spec: " + e.getClass().getSimpleName());
              return;
            }
            if (downloadAllowed) {
              metadataTask = new LicenseFetchTask(appContext, requestSpec, DownloadStarter.this, helper);
              metadataTask.execute();
            } else {
              try {
                startDownload(helper);
              } catch (JSONException e) {
                VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
              }
            }
          } else {
            String errorMsg = "Downloading content where DRM scheme data is not located in the manifest is not supported";
            Log.e("DownloadTracker", errorMsg);
            reportError(1001, -1, errorMsg);
          }
      } else {
        try {
          // Content without a DRM format gets its download spec but no license.
          downloadSpec = buildDownloadSpec(mediaInfo);
          startDownload(helper);
        } catch (JSONException e) {
          VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
        }
        return;
      }

    }

    /**
     * Called once per finished poster or caption file. The first tracked download whose
     * a_4.c().a_4 equals mediaId is re-announced to listeners and the event reporter. When no
     * entry matches, nothing is sent.
     */
    @Override
    public void onFileDownloaded(String mediaId) {
      Y0.c_2 foundDownload = null;
      for (Map.Entry<String, Y0.c_2> download : downloads.entrySet()) {
        if (download.getValue().a_4.c().a_4.equals(mediaId)) {
          foundDownload = download.getValue();
          break;
        }
      }
      if (foundDownload != null) {
        for (DownloadListener listener : listeners) {
          listener.onDownloadChanged(SessionEvents.fromDownload(foundDownload), null);
        }
        eventReporter.reportDownloadEvent(appContext, foundDownload, "downloadChanged", null);
      }
    }

    /**
     * Both messages are reported as code 1001 with status -1, so reportError omits the httpStatus
     * field.
     */
    @Override
    public void c(l_2 helper, IOException e) {
      String errorMessage =
          (e instanceof l_2.d_2)
              ? "Downloading live content unsupported"
              : "Failed to start download";
      VdoUtils.log("DownloadTracker", errorMessage);
      reportError(1001, -1, errorMessage);
    }

    /**
     * Scans i below helper.r(), then mapped track info j, track groups k and formats l. It returns
     * the first format whose r is non-null, or null when none has one.
     */
    public final C0.t_2 findDrmFormat(l_2 helper) {
      for (int i = 0; i < helper.r(); i++) {
        B_2.a mappedTrackInfo = helper.q(i);
        for (int j = 0; j < mappedTrackInfo.d(); j++) {
          m0_2 trackGroups = mappedTrackInfo.f(j);
          for (int k = 0; k < trackGroups.a; k++) {
            X_2 trackGroup = trackGroups.b(k);
            for (int l = 0; l < trackGroup.a_4; l++) {
              C0.t_2 format = trackGroup.c(l);
              if (format.r != null) {
                return format;
              }
            }
          }
        }
      }
      return null;
    }

    /**
     * The metadata travels as UTF-8 JSON bytes. deleteDownloadFiles later parses a JSON object
     * from download.n and reads posterPath, the key written by buildMetadataJson.
     */
    public final t_2 buildDownloadRequest(
            l_2 helper, String id, JSONObject metadata) {
      t_2 downloadRequest = helper.p(id, metadata.toString().getBytes(Charsets.UTF_8));
      if (downloadAllowed && license != null) {
        // When downloadAllowed is true, protected media has its license set first, as
        // startWithLicense does; clear media has none.
        return downloadRequest.a(license.getKeySetId());
      }

      return downloadRequest;
    }

    /**
     * This path is stored as localStorageFolder in the metadata and passed with error events.
     */
    public final String getDownloadDirectory() {
      return DownloadTask.getDownloadDir(appContext)
              + File.separator + "exoplayer";
    }

    /**
     * The file name is the URL's last path segment under the media's own folder, so a URL ending in
     * /subs/en.vtt?t=1 gives <dir>/captions/<mediaId>/en.vtt; other media never share the file.
     */
    public final String getCaptionPath(vdo.media.CaptionEntry caption) {
      return (DownloadTask.getDownloadDir(appContext))
              + File.separator
              + "captions"
              + File.separator
              + mediaInfo.selection.media.mediaId
              + File.separator
              + Uri.parse(caption.getUrl()).getLastPathSegment();
    }

    /**
     * downloadSpec must already be set, because toJsonString is called outside the try block. JSON
     * errors while building captions propagate to the caller, while errors in the main put block
     * are only logged, leaving a partial object. With offlineResponse false, saved_offline becomes
     * true. securityLevel and annotationCode are written only when the license supplies them.
     */
    public final JSONObject buildMetadataJson(
            DownloadRequest mediaInfo,
            String posterPath,
            String downloadDir,
            List<Pair> captionList,
            boolean offlineResponse,
            String scrubPath)
        throws JSONException {
      JSONObject metadata = new JSONObject();
      String dlspec = this.downloadSpec.toJsonString();
      JSONArray captionArray = new JSONArray();
      for (Pair captionDetails : captionList) {
        JSONObject caption = new JSONObject();
        caption.put("caption_path", captionDetails.first);
        caption.put(
                "caption_info",
            vdo.media.CaptionEntry.SERIALIZER.toJson(
                    (vdo.media.CaptionEntry) captionDetails.second));
        captionArray.put(caption);
      }
      try {
        metadata.put("title", mediaInfo.selection.media.mediaDetails.title);
        metadata.put("displayTitle", mediaInfo.displayTitle);
        metadata.put("description", mediaInfo.selection.media.mediaDetails.description);
        metadata.put("displayDescription", mediaInfo.displayDescription);
        metadata.put("posterPath", posterPath);
        metadata.put("dlspec", dlspec);
        metadata.put("localStorageFolder", downloadDir);
        metadata.put("saved_offline", !offlineResponse);
        metadata.put("scrub_path", scrubPath);
        metadata.put("captions", captionArray);
        if (license != null) {
          if (license.getSecurityLevel() != null) {
            metadata.put("securityLevel", license.getSecurityLevel());
          }
          if (license.getAnnotationCode() != null) {
            metadata.put("annotationCode", license.getAnnotationCode());
          }
        }
      } catch (JSONException e) {
        VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
      }

      return metadata;
    }

    /**
     * The media must be an OfflineMediaInfo, or the cast throws. Only track options of type 1 or 2
     * go into tids; type 3, which selectTracks still selects, is left out. The stitch path joins
     * storageFolder and mediaId, for example "/dl" and "m1" give "/dl/m1". The poster is added at
     * index 0.
     */
    public final DownloadSpec buildDownloadSpec(DownloadRequest downloadRequest) throws JSONException {
      OfflineMediaInfo mediaInfo = (OfflineMediaInfo) downloadRequest.selection.media;
      JSONObject metadata = new JSONObject();
      JSONArray tids = new JSONArray();

      for (int index : downloadRequest.selection.trackIndices) {
        vdo.media.TrackOption trackOpt = mediaInfo.trackOptions[index];
        if (trackOpt.type == 1) {
          tids.put(trackOpt.id);
        } else if (trackOpt.type == 2) {
          tids.put(trackOpt.id);
        }
      }
      metadata.put("tids", tids);
      String stitchPath = downloadRequest.storageFolder + File.separator + mediaInfo.mediaId;
      String licenseUrl = mediaInfo.licenseUrl;
      DownloadSpec.Builder dlspecBuilder =
              new DownloadSpec.Builder(
                  mediaInfo.mediaId, stitchPath, "dash",
                  mediaInfo.manifestUrl,
                mediaInfo.authToken,
                      mediaInfo.playbackParams, mediaInfo.playerConfig,
                      licenseUrl,
                  metadata.toString());
      dlspecBuilder.addPoster(0, mediaInfo.posterUrl);
      return dlspecBuilder.build();
    }

    /**
     * The detail JSON holds message only when it is non-empty and httpStatus only when it is
     * positive. For example, (1001, -1, "Failed to start download") gives {"message":"Failed to
     * start download"}, and an empty message with status 0 gives null. Catalog text for errorCode
     * takes precedence over that JSON. hasDownloadForMedia also fires onDownloadsQueried, so
     * listeners get that call before onDownloadError.
     */
    public final void reportError(int errorCode, int httpStatusCode, String message) {
      String errorJson;
      try {
        JSONObject errorDetails = new JSONObject();
        if (!VdoUtils.isNullOrEmpty(message)) {
            errorDetails.put("message", message);
        }
        if (httpStatusCode > 0) {
            errorDetails.put("httpStatus", httpStatusCode);
        }
        if (errorDetails.length() > 0) {
          errorJson = errorDetails.toString();
        } else {
          errorJson = null;
        }
      } catch (JSONException e) {
        VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
        errorJson = null;
      }

      Map vdoErrorsCatalog =
              ErrorCatalog.getInstance(
                      appContext).getMessages();
      String vdoErrorDescription;
      if (vdoErrorsCatalog.containsKey(errorCode)) {
        vdoErrorDescription = ((ErrorMessage) vdoErrorsCatalog.get(errorCode)).getText();
      } else {
        vdoErrorDescription = errorJson;
      }
      DownloadableMedia media = mediaInfo.selection.media;
      String mediaId = media.mediaId;
      boolean[] offlineFlag = new boolean[] {hasDownloadForMedia(mediaId)};
      SessionEvents st =
          SessionEvents.create(
              media.mediaDetails, null, errorCode, vdoErrorDescription, 0L, System.currentTimeMillis(), -1L, 0L, 0, null, offlineFlag[0]);

      for (DownloadListener listener : listeners) {
        listener.onDownloadError(mediaInfo.selection.media.mediaId, st);
      }

      eventReporter.reportErrorEvent(appContext, st, "downloadError", downloadSpec, mediaInfo, getDownloadDirectory());
    }

    /**
     * The log line uses the Localizer lookup by feature key, while the listeners get the plain
     * resource string. reportError may still replace it with catalog text for the code.
     */
    public final void reportPermissionError(int errorCode, Context context, String feature, int message) {
      VdoUtils.log("VdoDownloadManager", "Error : " + errorCode + ", "
              + PlayerSettings.Localizer.getString(context, feature, message));
      reportError(errorCode, -1, context.getResources().getString(message));
    }

    /**
     * The license is stored before startDownload, so buildMetadataJson and buildDownloadRequest
     * both see it.
     */
    public final void startWithLicense(l_2 helper, OfflineLicense license) {
      this.license = license;
      try {
          startDownload(helper);
      } catch (JSONException e) {
          VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
      }
    }

    /**
     * The fixed text is only logged. Listeners receive the license error's own code, HTTP status
     * and message.
     */
    public final void onLicenseError(LicenseError licenseError) {
      String message = "Failed to fetch offline DRM license";
      VdoUtils.log("DownloadTracker", message);
      reportError(licenseError.errorCode, licenseError.httpStatus, licenseError.message);
    }

    /**
     * A null argument returns false. Otherwise it returns true as soon as any of the k entries'
     * f(i).c() is true.
     */
    public final boolean hasDrmSchemeData(C0.n_2 drmInitData) {
      if (drmInitData == null) {
        return false;
      }
      for (int i = 0; i < drmInitData.k; i++) {
        if (drmInitData.f(i).c()) {
          return true;
        }
      }
      return false;
    }

    public final String getPosterPath(DownloadRequest downloadRequest) {
      OfflineMediaInfo mediaInfo = (OfflineMediaInfo) downloadRequest.selection.media;
      if (mediaInfo.posterUrl == null) {
        return null;
      }
      String localUrl = mediaInfo.posterUrl;
          String mediaPoster =
                  String.valueOf(DownloadTask.getDownloadDir(appContext))
                          + File.separator
                          + "posters"
                          + File.separator
                          + mediaInfo.mediaId
                          + File.separator
                          + Uri.parse(localUrl).getLastPathSegment();
      return mediaPoster;
    }

    /**
     * The caller passes only non-empty URLs. The result is <dir>/scrubs/<mediaId>/<last path
     * segment>.
     */
    public final String getScrubPath(String scrubUrl) {
      String mediaScrub =
              String.valueOf(DownloadTask.getDownloadDir(appContext))
                      + File.separator
                      + "scrubs"
                      + File.separator
                      + mediaInfo.selection.media.mediaId
                      + File.separator
                      + Uri.parse(scrubUrl).getLastPathSegment();

      return mediaScrub;
    }

    /**
     * The local mediaInfo shadows the starter's field with the cast media. All paths and the
     * metadata are built first. When helper.r() is 0, the request is sent without track selection
     * and without fetching poster or caption files. Otherwise tracks are selected before the
     * intent is sent, so the request reflects the overrides, and the side files are fetched
     * afterwards. mediaInfo.captions must be non-null.
     */
    public final void startDownload(l_2 helper) throws JSONException {
      DownloadRequest downloadRequest = mediaInfo;
      DownloadableMedia media = downloadRequest.selection.media;
      OfflineMediaInfo mediaInfo = (OfflineMediaInfo) media;
      String posterPath = getPosterPath(downloadRequest);
      String downloadDir = getDownloadDirectory();
      boolean isOffline = downloadAllowed;
      String scrubPath;
      if (mediaInfo.scrubUrl != null && !mediaInfo.scrubUrl.isEmpty()) {
        scrubPath = getScrubPath(mediaInfo.scrubUrl);
      } else {
         scrubPath = null;
      }
      List<Pair> captionList = new ArrayList<>();
      for (vdo.media.CaptionEntry caption : mediaInfo.captions) {
        String captionPath = getCaptionPath(caption);
        captionList.add(new Pair(captionPath, caption));
      }

      JSONObject metadata = buildMetadataJson(
              downloadRequest,
              posterPath,
              downloadDir,
              captionList, isOffline, scrubPath);
      if (helper.r() == 0) {
        VdoUtils.logInfo("DownloadTracker", "No periods found. Downloading entire stream.");
        sendDownloadIntent(helper, media.mediaId, metadata);
        return;
      }

      selectTracks(helper);
      sendDownloadIntent(helper, media.mediaId, metadata);
      if (mediaInfo.posterUrl != null && posterPath != null && !posterPath.isEmpty()) {
        sessionHelper.download(mediaInfo.posterUrl, posterPath, media.mediaId);
      }
      for (Pair caption : captionList) {
        sessionHelper.download(((vdo.media.CaptionEntry) caption.second).getUrl(), (String) caption.first, media.mediaId);
      }

    }

    /**
     * Whether to start in the foreground comes from isForegroundAllowed. A failure to start the
     * service is recorded in DownloadDatabase and reported to listeners as 1001. helper.C() runs
     * on both paths.
     */
    public final void sendDownloadIntent(
            l_2 helper, String mediaId, JSONObject metadata) {
      t_2 downloadRequest = buildDownloadRequest(helper, mediaId, metadata);
      try {
        boolean allowForegroundService = isForegroundAllowedFor(DownloadTracker.this);
        u_2.w(
                appContext,
                VdoDownloadService.class, downloadRequest,
            allowForegroundService);
      } catch (Exception e) {
        DownloadDatabase.getInstance(appContext).report(e, null, true);
        reportError(1001, -1, "Failed to start download");
      }
      helper.C();
    }

    /**
     * Each track id is split by VdoUtils into a group index into helper.s(0).b() and a track
     * index. A negative value aborts the method before helper.h, so none of the collected
     * overrides are applied. Only options of type 1, 2 or 3 become overrides.
     */
    public final void selectTracks(l_2 helper) {
      helper.k(0);
      i1.n_2.e_2.a parameters = cacheFactory.F();
      List list = helper.s(0).b();
      for (int index : mediaInfo.selection.trackIndices) {
        vdo.media.TrackOption trackOpt = mediaInfo.selection.media.trackOptions[index];
        int group = VdoUtils.getGroup(trackOpt.id);
        int track = VdoUtils.getLowBits(trackOpt.id);
        if (group < 0 || track < 0) {
          VdoUtils.log("DownloadTracker",
                  String.format(
                          Locale.US,"bad index + [%d, %d]",
                          group, track));
          return;
        }
        e0_2.a trackGroup = (e0_2.a) list.get(group);
        if (trackOpt.type == 2
            || trackOpt.type == 1
            || trackOpt.type == 3) {
          parameters.C(new Y_2(trackGroup.c(), track));
        }
      }
      helper.h(0, parameters.D());
    }

    /**
     * Matches any status (null filters) with offline set to true.
     */
    public final boolean hasDownloadForMedia(String mediaId) {
      return !getFilteredDownloadsByFlag(new String[] {mediaId}, null, true).isEmpty();
    }

  }

  /**
   * Being static, the task holds no implicit tracker reference, only the starter, the helper and a
   * weak context. doInBackground runs on a worker thread and its callbacks only store results.
   * onPostExecute then acts on them on the main thread.
   */
  public static final class LicenseFetchTask extends AsyncTask<Void, Void, Void> {

    public WeakReference<Context> contextRef;
    public final LicenseRequest requestSpec;
    public final DownloadStarter starter;
    public LicenseError licenseError = null;
    public OfflineLicense license;
    public final l_2 downloadHelper;

    public LicenseFetchTask(
            Context appContext, LicenseRequest drmSpec, DownloadStarter handle, l_2 helper) {
      this.contextRef = new WeakReference<>(appContext);
      this.requestSpec = drmSpec;
      this.starter = handle;
      this.downloadHelper = helper;

    }

    @Override
    @SuppressWarnings("nullness")
    public Void doInBackground(Void... voids) {
      LicenseClient licenseClient =
              new LicenseClient(
                      contextRef.get(),
                      requestSpec,
                      new LicenseClient.Callback() {
                        @Override
                        public void onError(LicenseError error) {
                          licenseError = error;
                        }

                        @Override
                        public void onLicense(OfflineLicense license) {
                          LicenseFetchTask.this.license = license;
                        }
                      });
      licenseClient.fetch();
      return null;
    }

    /**
     * An error takes precedence over a license. A result with no license, or a license with a null
     * keySetId, starts nothing and reports nothing. contextRef is cleared only on the non-error
     * path.
     */
    public final void dispatchResult() {
      if (licenseError != null) {
        starter.onLicenseError(licenseError);
        return;
      }
      if (license != null && license.getKeySetId() != null) {
        starter.startWithLicense(
                downloadHelper, license);
      }
      contextRef = null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
      dispatchResult();
    }
  }

  /**
   * A null listener throws. Adding the first listener starts polling, and adding a duplicate
   * leaves the set unchanged.
   */
  public void addListener(DownloadListener listener) {
    Objects.requireNonNull(listener);
    listeners.add(listener);
    if (!refreshing) {
      startRefreshing();
    }
  }

  /**
   * When the service is not running, the answer is the configured setting. When it is running, the
   * answer is whether it currently runs in the foreground. For example, service running but in the
   * background gives false even if the setting is enabled.
   */
  public final boolean isForegroundAllowed() {
    boolean allow = false;
    Pair<Boolean, Boolean> state = getServiceState(appContext);
    boolean isServiceRunning = state.first;
    boolean isInForeground = state.second;
    boolean configValue = PlayerSettings.INSTANCE.isForegroundServiceEnabled();
    if (!isServiceRunning) {
      allow = configValue;
    } else {
      allow = isInForeground;
    }
    return allow;
  }

  public static boolean isForegroundAllowedFor(DownloadTracker downloadTracker) {
    return downloadTracker.isForegroundAllowed();
  }

  /**
   * Returns (running, foreground) for the first running service whose class name matches
   * VdoDownloadService. Both branches stop at that match, and (false, false) means no match was
   * found.
   */
  public static Pair<Boolean, Boolean> getServiceState(Context appContext) {
    boolean isRunning = false;
    boolean inForeground = false;
    ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
    for (ActivityManager.RunningServiceInfo service : runningServices) {
      if (VdoDownloadService.class.getName().equals(service.service.getClassName())) {
        isRunning = true;
        if (service.foreground) {
          inForeground = true;
          break;
        } else {
          inForeground = false;
          break;
        }
      }
    }
    return new Pair<>(isRunning, inForeground);
  }

  public Class getServiceClass() {
    return serviceClass;
  }

  /**
   * Poster and caption files are deleted first, using the in-memory map, even when the index no
   * longer has the download. A download whose location lies inside the download directory is
   * removed through the app-wide manager right away. Any other download is removed on the main
   * thread through its request-specific manager.
   */
  @SuppressWarnings("nullness")
  public void removeDownload(String mediaId) throws H0.a {
    deleteDownloadFiles(mediaId);
    Y0.c_2 download = getDownload(mediaId);
    if (download == null) {
      return;
    }
    String downloadUrl = SessionEvents.fromDownload(download).downloadLocation;
    File downloadedDirectory = DownloadTask.getDownloadDir(appContext);
    if (downloadUrl != null && downloadUrl.contains(downloadedDirectory.getAbsolutePath())) {
      q_2 downloadManager = DownloadTask.getDownloadManager(appContext);
      downloadManager.v(mediaId);
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(() -> stopDownloadInManager(download, mediaId));
    }
  }

  /**
   * managerListener is registered first, so the removal callback from this manager updates the
   * downloads map and notifies listeners.
   */
  public final void stopDownloadInManager(Y0.c_2 download, String mediaId) {
    q_2 downloadManager = DownloadTask.getDownloadManagerForRequest(appContext, download.a_4);
    downloadManager.d(managerListener);
    downloadManager.v(mediaId);
  }

  /**
   * A null listener is ignored. Removing the last listener stops polling.
   */
  public void removeListener(DownloadListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
    if (refreshing && listeners.isEmpty()) {
      stopRefreshing();
    }
  }

  /**
   * Try-with-resources closes the cursor. An IOException is logged and leaves whatever entries
   * were already loaded.
   */
  public final void loadDownloadsFromIndex() {
    try (Y0.d_2 loadedDownloads = downloadIndex.b()) {
      while (loadedDownloads.moveToNext()) {
        Y0.c_2 download = loadedDownloads.d0();
        downloads.put(download.a_4.i, download);
      }
    } catch (IOException e) {
      Log.w("DownloadTracker", "Failed to refresh downloads", e);
    }
  }

  /**
   * Acts on the first entry whose a_4.c().a_4 equals mediaId. A missing posterPath key throws
   * JSONException, which is logged, and caption deletion still runs. Deletions that return false
   * are not logged.
   */
  public final void deleteDownloadFiles(String mediaId) {
    Set<Map.Entry<String, Y0.c_2>> downloadList = downloads.entrySet();
    for (Map.Entry<String, Y0.c_2> entry : downloadList) {
      t_2 download = entry.getValue().a_4;

      if (download.c().a_4.equals(mediaId)) {
        try {
          JSONObject metadata = new JSONObject(new String(download.n, Charsets.UTF_8));
          String posterPath = metadata.getString("posterPath");
          File poster = new File(posterPath);

          boolean posterRemoval = poster.delete();
          if (posterRemoval) {
            String posterLog = String.format("Poster for mediaId %s is deleted", mediaId);
            VdoUtils.logInfo("DownloadTracker", posterLog);
          }
        } catch (JSONException e) {
          VdoUtils.log("DownloadTracker", Log.getStackTraceString(e));
        }
        List<String> captionsList = DownloadTask.getCaptionPaths(download);
        for (String captionPath : captionsList) {
          File caption = new File(captionPath);

          boolean captionRemoval = caption.delete();
          if (captionRemoval) {
            String captionLog = String.format("Caption %s for mediaId %s is deleted", Uri.parse(captionPath).getLastPathSegment(), mediaId);
            VdoUtils.logInfo("DownloadTracker", captionLog);
          }
        }
        break;
      }
    }
  }

  /**
   * f inserts or replaces the entry under a_4.i and fans out the change with its final exception.
   * e drops the entry and announces the removal.
   */
  public final q_2.d_2 managerListener =
      new q_2.d_2() {

        @Override
        public void f(
            q_2 dManager,
            Y0.c_2 download,
            Exception finalException) {
          downloads.put(download.a_4.i, download);
          SessionEvents st = SessionEvents.fromDownload(download);

          for (DownloadListener listener : listeners) {
            listener.onDownloadChanged(st, finalException);
          }
          eventReporter.reportDownloadEvent(appContext, download, "downloadChanged", starter != null ? starter.mediaInfo : null);

        }

        @Override
        public void e(q_2 dManager, Y0.c_2 download) {
          downloads.remove(download.a_4.i);
          for (DownloadListener listener : listeners) {
            listener.onDownloadRemoved(SessionEvents.fromDownload(download));
          }
          eventReporter.reportDownloadEvent(appContext, download, "downloadRemoved", null);
        }
      };

  public final void startRefreshing() {
    refreshing = true;
    pollDownloadStates();
  }

  public final void stopRefreshing() {
    refreshing = false;
    mainHandler.removeCallbacksAndMessages(null);
  }


  /**
   * Differs from pauseDownload only in the int passed to u_2.x, 0 here and 1 there. Failures are
   * recorded in DownloadDatabase but not sent to listeners.
   */
  public void resumeDownload(String mediaId) {
    try {
      boolean allowForegroundService = isForegroundAllowed();
      u_2.x(
              appContext,
              VdoDownloadService.class, mediaId,
                      0,
            allowForegroundService);
    } catch (Exception e) {
      DownloadDatabase.getInstance(appContext).report(e, null, true);

    }
  }

  public void pauseDownload(String mediaId) {
    try {
      boolean allowForegroundService = isForegroundAllowed();
      u_2.x(
              appContext,
              VdoDownloadService.class, mediaId,
              1,
            allowForegroundService);
    } catch (Exception e) {
      DownloadDatabase.getInstance(appContext).report(e, null, true);
    }
  }

}
