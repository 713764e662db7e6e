// Stand-in for media3's DownloadService, minified as Y0.u_2. The static senders play the system's part
// in this process: they create the service once per application and hand it the command. While
// downloads run, the foreground notification is posted at each update interval.
package Y0;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.media3.common.util.NotificationUtil;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

public abstract class u_2 extends Service {

    private static final Map<String, u_2> RUNNING = new HashMap<>();

    private final int foregroundNotificationId;
    private final long updateInterval;
    private final String channelId;
    private final int channelNameResourceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadManager downloadManager;

    /**
     * The channel description resource is dropped, where media3 gives the notification channel
     * that description.
     */
    protected u_2(int foregroundNotificationId, long updateInterval, String channelId, int channelNameResourceId, int channelDescriptionResourceId) {
        this.foregroundNotificationId = foregroundNotificationId;
        this.updateInterval = updateInterval;
        this.channelId = channelId;
        this.channelNameResourceId = channelNameResourceId;
    }

    public abstract DownloadManager getDownloadManager();

    public abstract PlatformScheduler getScheduler();

    public abstract android.app.Notification getForegroundNotification(List<Download> downloads, int notMetRequirements);

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel(channelId, getString(channelNameResourceId), NotificationManager.IMPORTANCE_LOW));
        downloadManager = getDownloadManager();
        // The scheduler is fetched but not used, while media3 uses it to restart downloads when
        // requirements are met.
        getScheduler();
        RUNNING.put(getClass().getName(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** sendAddDownload. */
    public static void w(Context context, Class<? extends u_2> service, t_2 request, boolean foreground) {
        u_2 running = running(context, service);
        // The foreground flag is ignored and the command runs at once in this process, where
        // media3 sends an intent for the system to start the service.
        running.downloadManager.addDownload(request);
        running.updateNotification();
    }

    /** sendSetStopReason. */
    public static void x(Context context, Class<? extends u_2> service, String id, int stopReason, boolean foreground) {
        u_2 running = running(context, service);
        running.downloadManager.setStopReason(id, stopReason);
        running.updateNotification();
    }

    private static u_2 running(Context context, Class<? extends u_2> service) {
        u_2 running = RUNNING.get(service.getName());
        if (running == null || running.getApplicationContext() != context.getApplicationContext()) {
            try {
                running = service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            running.attachBaseContext(context.getApplicationContext());
            running.onCreate();
        }
        return running;
    }

    private void updateNotification() {
        handler.removeCallbacksAndMessages(null);
        List<Download> current = new ArrayList<>();
        for (c_2 download : downloadManager.e()) current.add((Download) download);
        if (foregroundNotificationId == 0 || current.isEmpty()) return;
        // Requirements are passed as all met (0), unlike media3, which passes the ones not met.
        NotificationUtil.setNotification(this, foregroundNotificationId, getForegroundNotification(current, 0));
        handler.postDelayed(this::updateNotification, updateInterval);
    }
}
