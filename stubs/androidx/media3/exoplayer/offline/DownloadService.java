// Stand-in for media3's DownloadService under its readable name: the same service as Y0.u_2.
package androidx.media3.exoplayer.offline;

public abstract class DownloadService extends Y0.u_2 {

    protected DownloadService(int foregroundNotificationId, long updateInterval, String channelId, int channelNameResourceId, int channelDescriptionResourceId) {
        super(foregroundNotificationId, updateInterval, channelId, channelNameResourceId, channelDescriptionResourceId);
    }
}
