// Stand-in for media3-session's MediaLibraryService and MediaLibrarySession. A controller connects in
// this process: the stand-in plays the system's part, creating the service named by the token (once
// per application) and asking it for its session.
package androidx.media3.session;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.media3.common.Player;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaLibraryService extends Service {

    private static final Map<String, MediaLibraryService> RUNNING = new HashMap<>();

    public abstract MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo);

    @Override
    public void onCreate() {
        super.onCreate();
        RUNNING.put(getClass().getName(), this);
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(getClass().getName());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The running service for the component in this application, created when there is none. */
    static MediaLibraryService connect(Context context, ComponentName component) throws ReflectiveOperationException {
        MediaLibraryService service = RUNNING.get(component.getClassName());
        if (service == null || service.getApplicationContext() != context.getApplicationContext()) {
            service = (MediaLibraryService) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
        }
        return service;
    }

    public static class MediaLibrarySession extends MediaSession {

        MediaLibrarySession(Player player, Callback callback) {
            super(player, callback);
        }

        public interface Callback extends MediaSession.Callback {
        }

        public static final class Builder {
            private final Player player;
            private final Callback callback;

            public Builder(MediaLibraryService service, Player player, Callback callback) {
                this.player = player;
                this.callback = callback;
            }

            public MediaLibrarySession build() {
                return new MediaLibrarySession(player, callback);
            }
        }
    }
}
