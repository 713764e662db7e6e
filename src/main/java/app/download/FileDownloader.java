package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches a side file (poster, caption, scrub image) to a path on its own thread, then tells the
 * listener on the main thread, whether or not the fetch worked.
 */
public class FileDownloader {

    public interface Listener {
        void onFileDownloaded(String mediaId);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download(String url, String path, String mediaId) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                File file = new File(path);
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | RuntimeException e) {
                new File(path).delete();
            }
            if (listener != null) mainHandler.post(() -> listener.onFileDownloaded(mediaId));
        }, "VdoFile").start();
    }
}
