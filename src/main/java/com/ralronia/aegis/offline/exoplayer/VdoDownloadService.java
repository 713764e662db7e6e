/*
 * Runs media3 offline downloads as a service. The constructor checks process importance once and
 * gives the service a foreground notification only if the app is in the foreground at that moment.
 * getDownloadManager takes the shared manager from DownloadTask and attaches a listener that posts
 * a notification when a download completes or fails. getForegroundNotification turns the current
 * downloads into descriptors, and the same notifier builds the ongoing notification from them.
 */
package com.ralronia.aegis.offline.exoplayer;

import androidx.media3.common.util.NotificationUtil;
import androidx.media3.common.util.Util;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;

import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import com.ralronia.aegis.R;
import app.download.DownloadTask;

import downloads.DownloadDescriptor;

import notifications.DownloadNotifier;

import java.util.ArrayList;
import java.util.List;

public class VdoDownloadService extends DownloadService {
    public VdoDownloadService() {
        // Foreground notification id 1 is used only when the process is in the foreground when the
        // service is built; 0 makes the service run without one. Progress updates every 1000 ms on
        // the "download_channel" channel, and 0 means no channel description resource.
        super(
                isInForeground() ? 1 : 0,
                1000L,
                "download_channel",
                R.string.download_channel_name,
                0
        );
    }

    /**
     * Fills a process-info object for this process and checks it against IMPORTANCE_FOREGROUND, so
     * visible, service or cached importance all give false.
     */
    public static boolean isInForeground() {
        final ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @Override
    public PlatformScheduler getScheduler() {
        // On API 21 and above a PlatformScheduler with job id 1 is returned; below that no
        // scheduler is used.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this,1) : null;
    }


    // manually set download listener here
    @Override
    public DownloadManager getDownloadManager() {
        DownloadManager downloadManager = DownloadTask.getDownloadManager(this);
        DownloadNotifier notificationHelper = DownloadTask.getDownloadNotifier(this);
        // Listener notification ids start at 2, above the foreground notification id 1, so
        // completion and failure notices do not replace the ongoing one.
        downloadManager.addListener(new DownloadChangeListener(this,
                notificationHelper, 2));
        return downloadManager;
    }

    @Override
    public Notification getForegroundNotification(List<Download> downloads, int notMetReason) {
        List<DownloadDescriptor> descriptors = new ArrayList<>();
        for (Download d : downloads) {
            descriptors.add(DownloadDescriptor.fromDownload(d));
        }
        // Descriptors keep the same order as the downloads list.
        return DownloadTask.getDownloadNotifier(this).buildForegroundNotification(this, descriptors);
    }

    public static final class DownloadChangeListener implements DownloadManager.Listener {
        public final Context appContext;
        public final DownloadNotifier notificationHelper;
        /**
         * Next id to post; it rises after every notification, so each finished download gets its
         * own entry instead of replacing the last.
         */
        public int notificationId;

        public DownloadChangeListener(Context context, DownloadNotifier notificationHelper,
                                      int initialNotificationId) {
            // The application context is held rather than the passed context, so the listener does
            // not keep the service alive.
            appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = initialNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager,
                                      Download download,
                                      Exception finalException) {
            DownloadDescriptor descriptor = DownloadDescriptor.fromDownload(download);
            Notification notification;
            // In media3, 3 is Download.STATE_COMPLETED and 4 is Download.STATE_FAILED; queued,
            // downloading, stopped and removing changes post nothing.
            switch (download.state) {
                case 3:
                    notification = notificationHelper.buildCompletedNotification(appContext, descriptor);
                    break;
                case 4:
                    notification = notificationHelper.buildFailedNotification(appContext, descriptor);
                    break;
                default:
                    // this is not terminal/final state for the download
                    return;
            }
            // Example: a first completion posts with id 2, and a later failure posts with id 3.
            NotificationUtil.setNotification(appContext, notificationId++, notification);
        }
    }
}
