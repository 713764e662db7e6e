/*
 * Preloads the start of a DASH or HLS stream into a media cache as a WorkManager job, and
 * separately saves a poster image and metadata into a download database. buildRequest puts the
 * manifest URI, caption lists, poster and metadata strings into the work input, and stores the
 * cache data source factory, cache and clock in companion fields. doWork reads that input, picks a
 * MIME type from the URI's extension and hands everything to startPreload. startPreload builds the
 * media item, attaches captions, starts the poster and metadata save when a poster URL exists, and
 * runs a downloader that cancels itself at a byte limit. buildRequest must run in the same process
 * before the worker, because the worker reads the factory from a companion field.
 */
package com.ralronia.aegis.player.internal.cache

import C0.z_2
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.dash.offline.DashDownloader
import androidx.media3.exoplayer.hls.offline.HlsDownloader
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.download.DownloadTask
import app.download.FileDownloader
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vdo.media.ConfigProvider
import settings.Clock
import vdo.storage.DownloadDatabase
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

class VideoPreloadWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    private val TAG: String = "VideoPreloadWorker"

    /**
     * Holds the coroutine launched by startPreload; each call replaces the previous reference.
     */
    private var workJob: Job? = null

    /**
     * A null manifest URI returns failure directly. A missing media ID, metadata or meta URL
     * throws at the !! below, and the catch turns that into failure. Success comes back as soon as
     * startPreload returns, which is once the download coroutine is launched, not when the
     * download ends.
     */
    override fun doWork(): Result {
        try {
            val uri = inputData.getString(KEY_MANIFEST_URI)
            val captionUrls = inputData.getStringArray(KEY_CAPTION_URLS)
            val captionLabels = inputData.getStringArray(KEY_CAPTION_LABELS)
            val captionLanguages = inputData.getStringArray(KEY_CAPTION_LANGS)
            val posterUrl = inputData.getString(KEY_POSTER_URL)
            val metaData = inputData.getString(KEY_META_DATA)
            val metaUrl = inputData.getString(KEY_META_URL)
            val mediaId = inputData.getString(KEY_MEDIA_ID)
            val languageCode = inputData.getString(KEY_LANGUAGE_CODE)
            val isAudioOnly = inputData.getBoolean(KEY_AUDIO_ONLY, false)
            if (uri == null) {
                return Result.failure()
            }

            val mimeType = getMimeType(uri)

            // The clock's now() value becomes the preload limit, which startPreload treats as
            // megabytes.
            val limit = config.now()
            startPreload(
                limit,
                mediaId!!,
                metaData!!,
                metaUrl!!,
                languageCode,
                posterUrl,
                uri,
                captionUrls,
                captionLabels,
                captionLanguages,
                isAudioOnly,
                mimeType
            )
        } catch (e: Exception) {
            return Result.failure()
        }

        return Result.success()
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun launchMetadataSave(
        context: Context,
        posterUrl: String?,
        mediaId: String?,
        metaUrl: String?,
        languageCode: String?,
        metaData: String?
    ) {
        //run in background
        GlobalScope.launch {
            // The application context is used for the database and poster download, so the
            // coroutine does not hold on to the caller's context.
            val appContext = context.applicationContext
            val database = DownloadDatabase
                .getInstance(appContext)

            val localPosterPath = downloadPoster(appContext, posterUrl, mediaId)

            // Nothing is saved when there is no poster path, so every row written here has a local
            // poster path.
            if (localPosterPath == null) return@launch
            // With more than 10 entries, for example 11, evict runs once before the new row is
            // saved.
            if (database.size() > 10) {
                database.evict(appContext)
            }
            database.save(
                mediaId,
                posterUrl,
                localPosterPath,
                metaUrl,
                languageCode,
                metaData
            )
        }
    }

    /**
     * Pairs caption URL i with label i and language i, tags each one as WebVTT, and returns a
     * rebuilt copy of item that carries the list. A null labels or languages array gives null for
     * that field. An array shorter than urls makes get throw, and the catch then returns item
     * without captions.
     */
    private fun attachCaptions(
        urls: Array<String>?,
        labels: Array<String>?,
        languages: Array<String>?,
        item: z_2
    ): z_2 {
        return try {
            val configs = ArrayList<z_2.k_2>()
            if (urls != null) {
                for (i in urls.indices) {
                    val u = Uri.parse(urls[i])
                    val sc = z_2.k_2
                        .a(u)
                        .n("text/vtt")
                        .m(languages?.get(i))
                        .l(labels?.get(i))
                        .i()
                    configs.add(sc)
                }
            }
            item.a().k(configs).a()
        } catch (e: Exception) {
            item
        }
    }

    private suspend fun downloadPoster(
        context: Context,
        posterUrl: String?,
        mediaId: String?
    ): String? {
        // The path is built from the last path segment of posterUrl under "posters/<mediaId>/", so
        // other media's posters with the same file name map to other files.
        val filename = File(
            DownloadTask.getDownloadDir(context),
            "posters/" + mediaId + "/" + Uri.parse(posterUrl).lastPathSegment
        ).absolutePath

        // Blocks a Default dispatcher thread, polling every 100 ms, until the downloader's
        // listener sets complete, so the path is returned only after the download finishes.
        return withContext(Dispatchers.Default) {
            var complete = false
            val downloader = FileDownloader()
            downloader.setListener {
                complete = true
            }

            downloader.download(posterUrl, filename, mediaId)
            // wait until the downloader reports completion
            while (!complete) {
                Thread.sleep(100)
            }

            if (complete) filename else null
        }
    }

    // downloads the media into the cache until the preload byte limit is reached
    fun startPreload(
        limit: Long,
        mediaId: String,
        metaData: String,
        metaUrl: String,
        languageCode: String?,
        posterUrl: String?,
        uri: String?,
        captionUrls: Array<String>?,
        captionLabels: Array<String>?,
        captionLanguages: Array<String>?,
        audioOnly: Boolean,
        mimeType: String
    ) {
        // Converts megabytes to bytes in Long arithmetic: a limit of 5 gives 5 * 1024 * 1024 =
        // 5,242,880 bytes, which both download callbacks compare against.
        val preLoadLimit = limit * 1024 * 1024

        try {
            val manUri = Uri.parse(uri)
            // The download runs in a GlobalScope coroutine, so this method returns at once and its
            // caller does not wait for any bytes.
            workJob = GlobalScope.launch(Dispatchers.Default) {

                var mediaItem: z_2 = z_2.c_2()
                    .m(manUri)
                    .h(mimeType)
                    .a()
                // buildRequest always supplies an array, possibly empty, so the emptiness check is
                // what skips caption handling.
                if (captionUrls != null && captionUrls.isNotEmpty()) {
                    mediaItem =
                        attachCaptions(
                            captionUrls,
                            captionLabels,
                            captionLanguages,
                            mediaItem
                        )
                }

                // Only the exact DASH MIME string selects DashDownloader; HLS and
                // "video/x-unknown" both go to HlsDownloader.
                val isDash = (mimeType == "application/dash+xml")
                // This is the factory stored by buildRequest, so buildRequest must have run in
                // this process first.
                val dataSource = mCacheDataSource
                // The metadata save runs in its own coroutine, alongside the media download below,
                // and only when a poster URL is present.
                if (!posterUrl.isNullOrEmpty()) {
                    launchMetadataSave(
                        applicationContext, posterUrl,
                        mediaId, metaUrl, languageCode, metaData
                    )
                }
                if (isDash) {
                    val dashDownloader = DashDownloader(
                        mediaItem,
                        dataSource
                    )

                    try {
                        // The callback receives the bytes processed so far. Once that reaches
                        // preLoadLimit the downloader is cancelled, so only about the first
                        // preLoadLimit bytes end up in the cache.
                        dashDownloader.download { _: Long, processedLength: Long, _: Float ->
                            if (processedLength >= preLoadLimit) {
                                dashDownloader.cancel()
                            }
                        }
                    } catch (c: IOException) {
                        // An IO error or the cancellation ends the download. Either one is logged,
                        // and the coroutine finishes without rethrowing.
                        Log.e(TAG, Log.getStackTraceString(c))
                    } catch (c: CancellationException) {
                        Log.e(TAG, Log.getStackTraceString(c))
                    }
                } else {
                    val progressDownloader = HlsDownloader(
                        mediaItem,
                        dataSource
                    )
                    try {
                        progressDownloader.download { _: Long, processedLength: Long, _: Float ->
                            if (processedLength >= preLoadLimit) {
                                progressDownloader.cancel()
                            }
                        }
                    } catch (c: IOException) {
                        Log.e(TAG, Log.getStackTraceString(c))
                    } catch (c: CancellationException) {
                        Log.e(TAG, Log.getStackTraceString(c))
                    }
                }
            }

        } catch (e: Exception) {
            // Only failures raised before the coroutine starts, such as when parsing the URI,
            // reach this catch. They are logged at debug level and the method returns normally.
            Log.d(TAG, e.toString())
        }
    }

    // picks the MIME type from the manifest extension
    private fun getMimeType(url: String): String {
        // The match ignores case, so "clip.M3U8" gives "application/x-mpegURL". A URL with a query
        // string after the extension matches neither rule and yields "video/x-unknown".
        return when {
            url.endsWith(".mpd", ignoreCase = true) -> "application/dash+xml"
            url.endsWith(".m3u8", ignoreCase = true) -> "application/x-mpegURL"
            else -> "video/x-unknown"
        }
    }

    /**
     * The keys are shared by buildRequest and doWork. The stored fields are process-wide and each
     * buildRequest call overwrites them, so every worker uses the most recently passed factory,
     * cache and clock.
     */
    companion object {
        // data keys
        private const val KEY_MANIFEST_URI = "manifest_uri"
        private const val KEY_CAPTION_URLS = "caption_urls"
        private const val KEY_CAPTION_LABELS = "caption_labels"
        private const val KEY_CAPTION_LANGS = "caption_langs"
        private const val KEY_META_DATA = "meta_data"
        private const val KEY_META_URL = "meta_url"
        private const val KEY_MEDIA_ID = "media_id"
        private const val KEY_LANGUAGE_CODE = "language_code"
        private const val KEY_AUDIO_ONLY = "audio_only"
        private const val KEY_POSTER_URL = "poster_url"
        private lateinit var mCacheDataSource: CacheDataSource.Factory
        private var cache: SimpleCache? = null
        private var config: Clock = Clock()

        fun buildRequest(
            mCacheDataSource: CacheDataSource.Factory,
            cache: SimpleCache,
            mediaId: String,
            manifestUri: Uri,
            metaData: String,
            metaUrl: String,
            languageCode: String,
            playerOption: ConfigProvider,
            config: Clock
        ): OneTimeWorkRequest {
            VideoPreloadWorker.cache = cache
            VideoPreloadWorker.mCacheDataSource = mCacheDataSource
            VideoPreloadWorker.config = config

            // The captions are split into three parallel arrays that keep the same index for one
            // caption, which attachCaptions relies on.
            val captionUrlArray = ArrayList<String>()
            val labelsArray = ArrayList<String>()
            val languagesArray = ArrayList<String>()

            if (playerOption.captions != null) {
                for (caption in playerOption.captions!!) {
                    captionUrlArray.add(caption.url)
                    labelsArray.add(caption.label)
                    languagesArray.add(caption.language)
                }
            }

            // With no posters the URL stays an empty string, so startPreload skips the metadata
            // save.
            var posterUrl: String? = ""
            if (!playerOption.posters.isNullOrEmpty()) {
                posterUrl = playerOption.posters!![0].url
            }

            val inputData = Data.Builder()
                .putString(KEY_MANIFEST_URI, manifestUri.toString())
                .putStringArray(KEY_CAPTION_URLS, captionUrlArray.toTypedArray<String>())
                .putStringArray(KEY_CAPTION_LABELS, labelsArray.toTypedArray<String>())
                .putStringArray(KEY_CAPTION_LANGS, languagesArray.toTypedArray<String>())
                .putString(KEY_META_DATA, metaData)
                .putString(KEY_META_URL, metaUrl)
                .putString(KEY_MEDIA_ID, mediaId)
                .putString(KEY_LANGUAGE_CODE, languageCode)
                .putBoolean(KEY_AUDIO_ONLY, playerOption.isAudio)
                .putString(KEY_POSTER_URL, posterUrl)
                .build()

            // The request is built with only its input data set; the caller still has to enqueue
            // it.
            return OneTimeWorkRequest.Builder(VideoPreloadWorker::class.java)
                .setInputData(inputData)
                .build()
        }
    }
}
