/*
 * Builds the download service's notifications on one channel fixed at construction. A private
 * builder sets the channel, small icon and text, and each public method adds a fixed heading. The
 * foreground notification joins every descriptor's title as its text and shows their mean percent
 * as an ongoing progress bar. The completed and failed notifications show one download's title.
 */
package notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.ralronia.aegis.R;

import java.util.List;

import downloads.DownloadDescriptor;

/**
 * Builds the download service's notifications on its channel.
 */
public class DownloadNotifier {

    private final String channelId;

    public DownloadNotifier(String channelId) {
        this.channelId = channelId;
    }

    private Notification.Builder builder(Context context, int icon, String text) {
        // Notification channels exist from API 26. Older systems take the constructor without a
        // channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        return builder.setSmallIcon(icon).setContentText(text);
    }

    /** The running downloads: their titles and overall progress. */
    public Notification buildForegroundNotification(Context context, List<DownloadDescriptor> downloads) {
        // The percents are summed as int and divided by the count, so integer division truncates:
        // downloads at 40 and 75 give 115 / 2 = 57.
        int percent = 0;
        StringBuilder titles = new StringBuilder();
        for (DownloadDescriptor d : downloads) {
            percent += d.percent;
            // The separator is added only once text exists, giving "A, B" rather than ", A, B".
            titles.append(titles.length() == 0 ? "" : ", ").append(d.title);
        }
        // An empty list shows progress 0 and empty text, which avoids dividing by zero. setOngoing
        // keeps the user from swiping the notification away while downloads run.
        return builder(context, android.R.drawable.stat_sys_download, titles.toString())
                .setContentTitle(context.getString(R.string.vdo_download_running))
                .setProgress(100, downloads.isEmpty() ? 0 : percent / downloads.size(), false)
                .setOngoing(true).build();
    }

    public Notification buildCompletedNotification(Context context, DownloadDescriptor download) {
        return builder(context, android.R.drawable.stat_sys_download_done, download.title)
                .setContentTitle(context.getString(R.string.vdo_download_completed)).build();
    }

    public Notification buildFailedNotification(Context context, DownloadDescriptor download) {
        return builder(context, android.R.drawable.stat_notify_error, download.title)
                .setContentTitle(context.getString(R.string.vdo_download_failed)).build();
    }
}
