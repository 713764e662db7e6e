// Stand-in for media3's NotificationUtil: posts a notification, or cancels it when null.
package androidx.media3.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtil {

    public static void setNotification(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null) manager.notify(id, notification);
        else manager.cancel(id);
    }
}
