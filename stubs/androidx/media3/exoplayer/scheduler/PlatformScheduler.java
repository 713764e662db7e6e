// Stand-in for media3's PlatformScheduler: names the job that would restart downloads; the stand-in
// download service runs downloads at once, so nothing is scheduled.
package androidx.media3.exoplayer.scheduler;

import android.content.Context;

public final class PlatformScheduler {

    public PlatformScheduler(Context context, int jobId) {
    }
}
