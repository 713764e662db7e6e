// Stand-in for media3's offline Downloader: caches what a media item needs, reporting progress.
package androidx.media3.exoplayer.offline;

public interface Downloader {

    interface ProgressListener {
        void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded);
    }

    /** Blocks until done or cancelled. */
    void download(ProgressListener listener) throws java.io.IOException;

    void cancel();
}
