package meta;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a text resource over HTTP on its own thread and calls back from it, with the source the
 * caller gave. After cancel no callback comes.
 */
public class SessionEvents {

    public interface Callback {
        void onSuccess(Object source, int code, String response);

        /** code is the HTTP status, or -1 when no answer came. */
        void onFailure(Object source, int code, String response, Throwable error);
    }

    private volatile boolean cancelled;

    public void fetch(String url, Object source, Callback callback) {
        new Thread(() -> {
            int code = -1;
            String response = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        response = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                if (cancelled) return;
                if (code >= 200 && code < 300) {
                    callback.onSuccess(source, code, response);
                } else {
                    callback.onFailure(source, code, response, null);
                }
            } catch (IOException e) {
                if (!cancelled) callback.onFailure(source, code, response, e);
            }
        }, "VdoMeta").start();
    }

    public void cancel() {
        cancelled = true;
    }
}
