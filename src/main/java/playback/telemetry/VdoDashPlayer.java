/*
 * Plays DASH video for a playback request, either online from a manifest URL or offline from a
 * saved manifest or a stored download, and sends DRM license requests for it. prepareSource parses
 * the request's metadata into the stream URL, license URL, cache key, key set and settings, then
 * posts message 2. createMediaSource later reads those fields to build the media item, its DRM
 * configuration and its subtitles. toErrorEvent turns player errors into numeric codes and
 * messages, and toErrorPair unpacks failures in the DRM session. stop clears the per-request
 * fields, so prepareSource must run again before the next media source; one static cookie manager
 * is shared by all instances.
 */
package playback.telemetry;

import C0.H_2;
import C0.J_2;

import I0.q_2;

import R0.K_2;
import R0.M_2;
import R0.T_2;
import R0.m_2;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import vdo.meta.ErrorCodes;
import vdo.meta.ManifestParser;

import app.download.DownloadTask;

import vdo.media.CaptionEntry;
import vdo.media.ConfigProvider;
import vdo.media.TrackInfo;

import offline.DownloadLicenses;

import session.ErrorReporter;

import vdo.settings.PlayerSettings;

import vdo.storage.DownloadDatabase;

import vdo.analytics.Analytics;

import vdo.support.VdoUrlUtils;
import vdo.support.VdoUtils;

public class VdoDashPlayer extends AbstractCalvaRix {
    /**
     * Shared by every instance. installCookieHandler makes it the JVM default only when no default
     * exists. ACCEPT_ORIGINAL_SERVER keeps cookies only from the host that set them.
     */
    public static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Set by prepareSource: the manifest URL when online, the "ext_manf" path from the offline
     * JSON in plain offline mode, and an empty string when the offline mode uses a download
     * request.
     */
    public String dashUrl;      // or offline path
    /**
     * The "/wv" tail and everything after it are stripped, except in offline mode without a
     * download request, where the wrapped URL is kept unchanged.
     */
    public String licenseUrl;
    /**
     * Decoded from Base64 "ext_k" in the offline JSON, and set only in offline mode without a
     * download request. It is passed as application data in buildOfflineDrmRequest and to the
     * duration query in ensureOfflineMedia.
     */
    public byte[] keySetId;
    public Y0.t_2 drmInfo;   // non-null if this is a Media3 Download

    /**
     * Any crypto error code not listed here falls through to 6196.
     */
    public static int cryptoErrorCode(android.media.MediaCodec.CryptoException cryptoException) {
        switch (cryptoException.getErrorCode()) {
            case android.media.MediaCodec.CryptoException.ERROR_NO_KEY:
                return 6190;
            case android.media.MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                return 6191;
            case android.media.MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                return 6192;
            case android.media.MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                return 6193;
            case android.media.MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                return 6194;
            default:
                return 6196;
        }
    }

    /**
     * Classifies the direct cause by type, and goes two levels deeper only under M_2; an M_2 is
     * tested before the platform DRM exceptions. Example: a KEY-type CallbackException wrapping an
     * I0.y_2 whose k is 403 gives 2005, while the same failure under any other request type gives
     * 6178.
     */
    public static Pair toErrorPair(m_2.a drmExc) {
        Throwable cause = drmExc.getCause();

        // With no cause there is nothing to classify, so the generic 1250 is used.
        if (cause == null) {
            return createErrorPair(1250);
        }

        if (cause instanceof android.media.NotProvisionedException) {
            return createErrorPair(1253);
        }

        if (cause instanceof android.media.ResourceBusyException) {
            return createErrorPair(6161);
        }

        if (cause instanceof M_2) {
            final Throwable cause2 = cause.getCause();

            if (cause2 instanceof K_2) {
                return createErrorPair(6187);
            }

            // licReq separates license (KEY) requests from other request types, so each class of
            // failure gets a different code for each kind.
            if (cause2 instanceof DrmRequestErrors.CallbackException) {
                final boolean licReq =
                        ((DrmRequestErrors.CallbackException) cause2).requestType ==
                                DrmRequestErrors.RequestType.KEY;

                final Throwable cause3 = cause2.getCause();
                // Transport failures are checked before the callback's own fields: first the HTTP
                // status read from k, then a TLS handshake failure, then any other IOException.
                if (cause3 instanceof I0.y_2) {
                    final int status = ((I0.y_2) cause3).k;

                    if (status >= 400 && status < 500) {
                        return licReq ? createErrorPair(2005) :
                                createErrorPair(6178);
                    } else if (status >= 500 && status < 600) {
                        return licReq ? createErrorPair(5152) :
                                createErrorPair(6179);
                    } else {
                        return licReq ? createErrorPair(5153) :
                                createErrorPair(6197);
                    }

                } else if (cause3 instanceof SSLHandshakeException) {
                    // Handshake failures are split only by whether a certificate check caused
                    // them; the request type plays no part.
                    if (cause3.getCause() instanceof CertificateException) {
                        return createErrorPair(5154);
                    } else {
                        return createErrorPair(5156);
                    }

                } else if (cause3 instanceof IOException) {
                    return licReq ? createErrorPair(5151) :
                            createErrorPair(6198);
                } else if (((DrmRequestErrors.CallbackException) cause2).errorCode > 0) {
                    return Pair.create(((DrmRequestErrors.CallbackException) cause2).errorCode,
                            ((DrmRequestErrors.CallbackException) cause2).errorMessage);
                } else {
                    // Otherwise the callback's httpStatus decides. A status outside 400–599, such
                    // as 0 or 200, gives 5150 for license requests or 6177 for others.
                    final int status = ((DrmRequestErrors.CallbackException) cause2).httpStatus;

                    if (status >= 400 && status < 500) {
                        return licReq ? createErrorPair(2005) :
                                createErrorPair(6178);
                    } else if (status >= 500 && status < 600) {
                        return licReq ? createErrorPair(5152) :
                                createErrorPair(6179);
                    } else {
                        return licReq ? createErrorPair(5150) :
                                createErrorPair(6177);
                    }
                }
            }

            // An M_2 with any other inner cause falls back to 1250.
            return createErrorPair(1250);
        }

        if (cause instanceof android.media.MediaCryptoException) {
            return createErrorPair(6163);
        }

        if (cause instanceof android.media.DeniedByServerException) {
            return createErrorPair(6164);
        }

        // The message is matched against these substrings in this order; a null message, or one
        // that matches none of them, gives 6156.
        if (cause instanceof android.media.MediaDrm.MediaDrmStateException) {
            final String msg = cause.getMessage();
            if (msg != null && msg.contains("Failed to get provision request")) {
                return createErrorPair(6176);
            }
            if (msg != null && msg.contains("Failed to handle provision response")) {
                return createErrorPair(6181);
            }
            if (msg != null && msg.contains("Failed to get key request")) {
                return createErrorPair(6166);
            }
            if (msg != null && msg.contains("Failed to handle key response")) {
                return createErrorPair(6172);
            }
            if (msg != null && msg.contains("Failed to restore keys")) {
                return createErrorPair(6186);
            }

            return createErrorPair(6156);
        }

        if (cause instanceof android.media.MediaDrmResetException) {
            return createErrorPair(6157);
        }

        // Gives 6155 unless the message mentions "Media does not support uuid"; in that case it
        // drops through to the generic 1250 below.
        if (cause instanceof IllegalStateException) {
            final String msg = cause.getMessage();
            if (msg == null || !msg.contains("Media does not support uuid")) {
                return createErrorPair(6155);
            }
        }

        return createErrorPair(1250);
    }

    /**
     * The pair's first element is a boxed Integer, which toErrorEvent unboxes with an int cast.
     */
    public static Pair createErrorPair(int code) {
        return Pair.create(code, ErrorCodes.getMessage(code));
    }

    /**
     * Cuts at the first "/wv", so "abc/wv/key" becomes "abc". With no "/wv" it throws
     * IllegalArgumentException, which prepareSource reports as 4101.
     */
    public static String stripWvSuffix(String json) {
        final int tail = json.indexOf("/wv");
        if (tail < 0) throw new IllegalArgumentException();
        return json.substring(0, tail);
    }

    public VdoDashPlayer(Context context,
                         C0.L_2 nativePlayer,
                         SurfaceView playerView,
                         Analytics analytics) {
        super(context, nativePlayer, playerView, analytics);
    }

    /** The metadata's stream entry this player plays, and its MIME type. */
    public String streamType() {
        return StreamType.DASH.value;
    }

    /**
     * Used as the MIME type of the online media item.
     */
    public String mimeType() {
        return "application/dash+xml";
    }

    @Override
    public ConfigProvider getConfig() {
        // Returns the provider built in prepareSource, or the default one when building it failed.
        return settingsProvider;
    }

    /**
     * Every failure path posts message 1 with an ErrorEvent and returns early, so message 2 goes
     * out only once the URLs and cache key are set. A failure while building settings is not
     * fatal.
     */
    @Override
    public void prepareSource(PlaybackRequest playbackRequest) {
        String wrappedLicenseUrl;
        try {
            // A missing key or a non-numeric duration thrown here is caught below and reported as
            // 3100.
            parseMetadata(playbackRequest.metaData);
            final ManifestParser parser = new ManifestParser(playbackRequest.metaData);
            try {
                // The caption list is cleared on every call and refilled from metadata only when
                // online; offline captions come from the download in createMediaSource. Caption
                // parse errors are logged and playback continues without captions.
                captionList.clear();
                if (playbackRequest.mode.isOnline()) {
                    parser.fillCaptions(captionList);
                }
            } catch (JSONException ignore) {
                VdoUtils.log("VdoDash", Log.getStackTraceString(ignore));
            }
            if (playbackRequest.mode.isOnline()) {
                dashUrl = parser.getSourceUrl(streamType());
            }
            wrappedLicenseUrl = parser.getWrappedLicenseUrl();

        } catch (JSONException | NumberFormatException invalidResErr) {
            VdoUtils.log("VdoDash", Log.getStackTraceString(invalidResErr));
            mainHandler.obtainMessage(1, new ErrorEvent(
                    3100,
                    ErrorCodes.getMessage(3100),
                    new PlaybackErrorInfo(invalidResErr.getClass().getSimpleName(),
                            -1,
                            null,
                            invalidResErr.getMessage())
            )).sendToTarget();
            return;
        }
        // Offline: the cache key is the video id. The manifest path and key set are read from the
        // offline JSON, except when the mode uses a download request; then dashUrl is left empty
        // and no key set is read.
        if (playbackRequest.mode.isOffline()) {
            try {
                cacheKey = playbackRequest.params.videoId;
                licenseUrl = playbackRequest.mode.usesDownloadRequest() ?
                        stripWvSuffix(wrappedLicenseUrl) : wrappedLicenseUrl;
                dashUrl = playbackRequest.mode.usesDownloadRequest() ?
                        "" : new JSONObject(playbackRequest.offlineJson).getString("ext_manf");

                if (playbackRequest.download != null) {
                    drmInfo = playbackRequest.download.a_4;
                }
                // Bad Base64 here throws IllegalArgumentException, and a null offlineJson throws
                // NullPointerException; both are caught as 4101.
                if (!playbackRequest.mode.usesDownloadRequest()) {
                    keySetId = Base64.decode(
                            new JSONObject(playbackRequest.offlineJson).getString("ext_k"),
                            Base64.DEFAULT);
                }

            } catch (JSONException | IllegalArgumentException | NullPointerException parseErr) {
                VdoUtils.log("VdoDash", Log.getStackTraceString(parseErr));
                mainHandler.obtainMessage(1, new ErrorEvent(
                        4101,
                        ErrorCodes.getMessage(4101),
                        new PlaybackErrorInfo(parseErr.getClass().getSimpleName(),
                                -1,
                                null,
                                parseErr.getMessage())
                )).sendToTarget();
                return;
            }
        } else {
            // Online: the cache key is decoded from playbackInfo, and the license URL always has
            // its "/wv" tail stripped.
            try {
                cacheKey = VdoUtils.decodeVideoId(playbackRequest.params.playbackInfo);
                licenseUrl = stripWvSuffix(wrappedLicenseUrl);
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException parseErr) {
                VdoUtils.log("VdoDash", Log.getStackTraceString(parseErr));
                mainHandler.obtainMessage(1, new ErrorEvent(
                        4101,
                        ErrorCodes.getMessage(4101),
                        new PlaybackErrorInfo(parseErr.getClass().getSimpleName(),
                                -1,
                                null,
                                parseErr.getMessage())
                )).sendToTarget();
                return;
            }
        }
        VdoUtils.logInfo("VdoDash", "[" + dashUrl + ", " + licenseUrl + "]");
        // TrackInfo receives 2 for offline and 1 for online.
        final int sourceType = playbackRequest.mode.isOffline() ? 2 : 1;

        // lastUrl, lastSessionKey and durationMs were set by parseMetadata at the start.
        mediaInfo = new TrackInfo(sourceType, cacheKey, lastUrl, lastSessionKey, durationMs);

        // Installed before the media source is built, so later HTTP connections that use the
        // default cookie handler share the static manager.
        installCookieHandler();

        try {
            final ManifestParser parser = new ManifestParser(playbackRequest.metaData);
            // A device id is derived only when the request carries a download.
            final String deviceId = playbackRequest.download != null ?
                    DownloadLicenses.fromInitData(playbackRequest.download) : "";
            settingsProvider = parser.buildSettings(playbackRequest.params.videoId,
                    playbackRequest.params.playerConfig, deviceId);

        } catch (Exception invalidJsonErr) {
            VdoUtils.log("VdoDash", Log.getStackTraceString(invalidJsonErr));
            settingsProvider = new ConfigProvider();
        }
        mainHandler.obtainMessage(2).sendToTarget();
    }

    @Override
    public C0.z_2 createMediaSource(Handler mainHandler,
                                    String userAgent,
                                    PlayerSettings.PlaybackMode mode) {
        // Offline dashUrl is a file path; online it is a URL.
        Uri dashUri = playbackRequest.mode.isOffline() ? Uri.fromFile(new File(dashUrl))
                : Uri.parse(dashUrl);

        final C0.z_2.f_2 drmConfig =
                buildDrmRequest(userAgent, mode);

        final C0.z_2 media;

        // With a stored download, the item is built from drmInfo with the video id and drmConfig
        // applied, and dashUri is not used.
        if (playbackRequest.mode.isOffline() && playbackRequest.download != null) {
            media = drmInfo.c()
                    .a()
                    .f(playbackRequest.params.videoId)
                    .d(drmConfig)
                    .a();
            // Each download caption is rebuilt with the pair's first element, a file path, in
            // place of its original first field. It is kept only if that file exists.
            List<Pair> offlineSubs = DownloadTask.getCaptions(drmInfo);
            for (Pair nameUrlPair : offlineSubs) {
                CaptionEntry oldEntry = (CaptionEntry) nameUrlPair.second;
                CaptionEntry newEntry = new CaptionEntry(
                        (String) nameUrlPair.first, oldEntry.getLanguage(),
                        oldEntry.getLabel(), oldEntry.getKind(), oldEntry.getTrackId());
                if (new File((String) nameUrlPair.first).exists()) {
                    captionList.add(newEntry);
                }
            }
        } else {
            try {
                // buildUri may supply a different URI. A null result keeps dashUri, and an
                // exception is reported to DownloadDatabase and also keeps it.
                Uri resolvedUri = VdoUrlUtils.buildUri(context, cacheKey, playbackRequest.metaData,
                        playbackRequest.params.urlParams);
                if (resolvedUri != null) {
                    dashUri = resolvedUri;
                }
            } catch (Exception e) {
                DownloadDatabase.getInstance(context).report(e, null, true);
            }
            media = new C0.z_2.c_2()
                    .f(playbackRequest.mode.getMediaId())
                    .m(dashUri)
                    .h(mimeType())
                    .d(drmConfig)
                    .a();
        }

        // With no captions the built item is returned unchanged.
        if (captionList.isEmpty()) {
            return media;
        }

        try {
            final List<C0.z_2.k_2> subtitles = new ArrayList<>();

            // Each caption becomes a text/vtt subtitle with its language and label; its URL is
            // parsed exactly as stored.
            for (CaptionEntry caption : captionList) {
                final Uri captionUri = Uri.parse(caption.getUrl());
                final C0.z_2.k_2 subtitle =
                        new C0.z_2.k_2.a(captionUri)
                                .n("text/vtt")
                                .m(caption.getLanguage())
                                .l(caption.getLabel())
                                .i();

                subtitles.add(subtitle);
            }
            // Subtitles are attached by rebuilding the item. Any failure returns the item without
            // them rather than failing playback.
            return media.a().k(subtitles).a();

        } catch (Exception ex) {
            VdoUtils.log("VdoDash", Log.getStackTraceString(ex));
            return media;
        }
    }

    /**
     * Reads the error type from q: 0 is source, 1 is renderer, anything else is unexpected, and
     * each type fetches its cause through a different accessor. The event carries the category,
     * the HTTP status (-1 when there is none), the failing URI and the cause's stack trace.
     */
    @Override
    public ErrorEvent toErrorEvent(J_2 error) {
        final L0.i_2 playbackError = (L0.i_2) error;
        final int errorType = playbackError.q;
        Exception cause;
        String causedByUri = null;
        int causedByHttpStatus = -1;
        int code;
        String customMsg = null;

        final String epCategory = errorType == 0 ? "source" :
                errorType == 1 ? "renderer" : "unexpected";

        if (errorType == 0) {
            cause = playbackError.n();
            if (cause instanceof m_2.a) {
                Pair errPair = toErrorPair(((m_2.a) cause));
                code = (int) errPair.first;
                customMsg = (String) errPair.second;

            } else if (cause instanceof I0.w_2) {

                // If any link in this field chain is null, causedByUri just stays null.
                try {
                    causedByUri = ((I0.w_2) cause).i.a_4.toString();
                } catch (NullPointerException npe) {
                    // the failing request carries no uri
                }
                if (cause instanceof I0.y_2) {
                    causedByHttpStatus = ((I0.y_2) cause).k;
                }

                // Requests whose URI contains "mpd" count as manifest failures. For example, a 503
                // on a URI containing "mpd" gives 5133, a 404 on any other URI gives 5112, and a
                // failure with no HTTP status on such a URI gives 5114.
                if (causedByUri != null && causedByUri.contains("mpd")) {
                    if (causedByHttpStatus >= 400 && causedByHttpStatus < 500) {
                        code = 5132;
                    } else if (causedByHttpStatus >= 500 && causedByHttpStatus < 600) {
                        code = 5133;
                    } else {
                        code = 5130;
                    }
                } else {
                    if (causedByHttpStatus >= 400 && causedByHttpStatus < 500) {
                        code = 5112;
                    } else if (causedByHttpStatus >= 500 && causedByHttpStatus < 600) {
                        code = 5113;
                    } else {
                        code = 5114;
                    }
                }
            } else if (cause instanceof H_2) {
                code = 6130;
            } else if (playbackRequest.mode.isOffline()) {
                code = getSourceErrorCode(cause);
            } else {
                code = 5110;
            }

        } else if (errorType == 1) {
            cause = playbackError.m();
            if (cause instanceof m_2.a) {
                Pair errPair = toErrorPair(((m_2.a) cause));
                code = (int) errPair.first;
                customMsg = (String) errPair.second;

            } else if (cause instanceof MediaCodec.CryptoException) {
                code = cryptoErrorCode(((MediaCodec.CryptoException) cause));
            } else if (cause instanceof W0.u_2.d_2) {
                code = 6122;
            } else {
                code = 6120;
            }

        } else {
            cause = playbackError.o();
            code = isSurfaceError(cause) ? 6121 : 6101;
        }

        final PlaybackErrorInfo errorInfo = new PlaybackErrorInfo(epCategory, causedByHttpStatus,
                causedByUri, cause != null ? Log.getStackTraceString(cause) : null);

        VdoUtils.log("VdoDash", "epError: " + errorInfo.toString() + "--" + Log.getStackTraceString(error));

        // Clears the reporter's session for these two codes, which can only arrive as pass-through
        // callback codes from toErrorPair.
        if (code == 2036 || code == 2039) {
            ErrorReporter.getInstance(context).clearSession();
        }

        // A message from toErrorPair, including a callback's own message, takes precedence over
        // the table lookup.
        if (customMsg == null) {
            customMsg = ErrorCodes.getMessage(code);
        }
        return new ErrorEvent(code, customMsg, errorInfo);
    }

    /**
     * Returns null when "href" was never stored; buildOnlineDrmRequest then leaves it out.
     */
    public final String getSavedHref() {
        return context.getSharedPreferences("VdoZenPlayerSharedPreference",
                Context.MODE_PRIVATE).getString("href", null);
    }

    /**
     * For an I0.t_2.c_2, the whole cause chain is searched for FileNotFoundException, which gives
     * 5161. Other exceptions give 5161 only for the exact placeholder message; everything else
     * gives 5160.
     */
    public final int getSourceErrorCode(Exception sourceError) {
        if (sourceError instanceof I0.t_2.c_2) {
            for (Throwable cause = sourceError; cause != null; cause = cause.getCause()) {
                if (cause instanceof FileNotFoundException) {
                    return 5161;
                }
            }
        } else if ("PlaceholderDataSource cannot be opened".equals(sourceError.getMessage())) {
            return 5161;
        }
        return 5160;
    }

    /**
     * Only offline playback without a download request uses the stored key set. Online playback
     * and offline downloads both send the online-style request.
     */
    public final C0.z_2.f_2 buildDrmRequest(String userAgent,
                                            PlayerSettings.PlaybackMode playbackMode) {
        return playbackRequest.mode.isOffline() && !playbackRequest.mode.usesDownloadRequest() ?
                buildOfflineDrmRequest(keySetId, licenseUrl, playbackMode) :
                buildOnlineDrmRequest(userAgent,
                        licenseUrl, playbackRequest, playbackMode);
    }

    /**
     * Duration is a string of whole seconds, so "120" becomes 120000 ms. A value above 2147483
     * overflows int, and a missing "description" becomes "NA".
     */
    public final void parseMetadata(String metdataJson) throws JSONException {
        final JSONObject mdata = new JSONObject(metdataJson);

        lastUrl = mdata.getString("title");
        lastSessionKey = mdata.has("description") ? mdata.getString("description") : "NA";
        durationMs = Integer.parseInt(mdata.getString("duration")) * 1000;

    }

    /**
     * Optional values are added only when non-null; "wrapped" and l3EnforcementValue are always
     * present. L3 mode forces "true", otherwise the metadata decides, and null metadata gives
     * "false".
     */
    public final C0.z_2.f_2 buildOnlineDrmRequest(String userAgent,
                                                  String licenseServer,
                                                  PlaybackRequest playbackRequest,
                                                  PlayerSettings.PlaybackMode playbackMode) {
        final String packageName = VdoUtils.getPackageName2(context);
        final String href = getSavedHref();
        final boolean enforceAl3 = playbackMode == PlayerSettings.PlaybackMode.L3 ? true :
                (playbackRequest.metaData == null ? false :
                        VdoUtils.isAl3Enforced(playbackRequest.metaData));

        String fallbacks = null;
        if (playbackRequest != null) {
            try {
                // Fallback servers are optional: parse errors are logged and the parameter is left
                // out.
                fallbacks = new ManifestParser(playbackRequest.metaData).getFallbackLicenseServers();
            } catch (JSONException jex) {
                VdoUtils.log("VdoDash", Log.getStackTraceString(jex));
            }
        }

        final HashMap<String, String> params = new HashMap<>();

        if (packageName != null) {
            params.put("packageName", packageName);
        }
        params.put("wrapped", "wrapped");
        if (playbackRequest.params.otp != null) {
            params.put("otp", playbackRequest.params.otp);
        }
        if (playbackRequest.params.playbackInfo != null) {
            params.put("playbackInfo", playbackRequest.params.playbackInfo);
        }
        if (playbackRequest.playerViewId != null) {
            params.put("playerViewId", playbackRequest.playerViewId);
        }
        if (playbackRequest.params.videoId != null) {
            params.put("videoId", playbackRequest.params.videoId);
        }

        params.put("l3EnforcementValue", enforceAl3 ? "true" : "false");

        if (playbackRequest.integrityCloudId != null) {
            params.put("integrityCloudId", playbackRequest.integrityCloudId);
        }
        if (href != null) {
            params.put("href", href);
        }

        if (userAgent != null) {
            params.put("userAgent", userAgent);
        }

        if (fallbacks != null) {
            params.put("fallbackLicenseServerArray", fallbacks);
        }

        return new C0.z_2.f_2.a(C0.h_2.d)
                .o(licenseServer)
                .m(params)
                .i();
    }

    /**
     * Differs from the online request: no href and no fallbacks, a fixed "VdoDash" user agent, two
     * extra flag parameters, and the key set passed as application data.
     */
    public final C0.z_2.f_2 buildOfflineDrmRequest(byte[] applicationData,
                                                   String licenseServer,
                                                   PlayerSettings.PlaybackMode playbackMode) {
        final UUID uuid = C0.h_2.d;
        final String packageName = VdoUtils.getPackageName2(context);
        final boolean enforceAl3 = playbackMode == PlayerSettings.PlaybackMode.L3 ? true :
                (playbackRequest.metaData == null ? false : VdoUtils.isAl3Enforced(playbackRequest.metaData));

        final HashMap<String, String> params = new HashMap<>();

        if (packageName != null) {
            params.put("packageName", packageName);
        }
        params.put("failOnKeyRequestWithExpiry", "failOnKeyRequestWithExpiry");
        params.put("wrapped", "wrapped");
        if (playbackRequest.params.otp != null) {
            params.put("otp", playbackRequest.params.otp);
        }
        if (playbackRequest.params.playbackInfo != null) {
            params.put("playbackInfo", playbackRequest.params.playbackInfo);
        }
        if (playbackRequest.playerViewId != null) {
            params.put("playerViewId", playbackRequest.playerViewId);
        }
        if (playbackRequest.params.videoId != null) {
            params.put("videoId", playbackRequest.params.videoId);
        }

        params.put("l3EnforcementValue", enforceAl3 ? "true" : "false");
        params.put("userAgent", "VdoDash");
        params.put("offlinePlayback", "offlinePlayback");

        return new C0.z_2.f_2.a(uuid)
                .o(licenseServer)
                .m(params)
                .l(applicationData)
                .i();
    }

    /**
     * Queries the license held for keySetId for its license and playback durations, then reports
     * both to analytics. If the query fails both values stay -1 and are still reported; errors
     * while reporting are only logged.
     */
    @Override
    public void ensureOfflineMedia() {
        long licenseDuration = -1, playbackRemain = -1;
        T_2 offlineLicenseHelper = null;
        try {
            // Obtain license duration and remaining playback duration
            Pair<Long, Long> licenseDurationRemainingSec;

            offlineLicenseHelper = T_2.p(
                    licenseUrl, new q_2.b_2().e("VdoDash"),
                    new R0.t_2.a());
            // The first value is the license duration and the second the remaining playback
            // duration.
            licenseDurationRemainingSec = offlineLicenseHelper.j(keySetId);
            licenseDuration = licenseDurationRemainingSec.first;
            playbackRemain = licenseDurationRemainingSec.second;
            VdoUtils.logInfo("VdoDash", "lic rem " + licenseDuration +
                    ", playback " + playbackRemain);

        } catch (Exception ex) {
            VdoUtils.log("VdoDash", Log.getStackTraceString(ex));
        } finally {
            // The helper is released whether or not the query worked.
            if (offlineLicenseHelper != null) offlineLicenseHelper.s();
        }

        try {
            PlaybackEvents.reportLicenseDuration(analytics, licenseDuration, playbackRemain);
        } catch (Exception ex) {
            VdoUtils.log("VdoDash", Log.getStackTraceString(ex));
        }
    }

    /**
     * Leaves any default handler already in place, so calls after the first change nothing.
     */
    public final void installCookieHandler() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Clears the per-request fields after the parent stops, so createMediaSource needs a fresh
     * prepareSource before it can run again.
     */
    @Override
    public void stop() {
        super.stop();
        dashUrl = null;
        licenseUrl = null;
        keySetId = null;
        drmInfo = null;
    }
}
