// Stand-in for media3's offline Download, minified as Y0.c_2; every one is an androidx.media3.exoplayer.offline.Download.
package Y0;

public class c_2 {

    /** request and state (0 queued, 1 stopped, 2 downloading, 3 completed, 4 failed, 5 removing). */
    public final t_2 a_4;
    public final int b;
    public final long bytesDownloaded;
    public final float percentDownloaded;

    public c_2(t_2 request, int state, long bytesDownloaded, float percentDownloaded) {
        this.a_4 = request;
        this.b = state;
        this.bytesDownloaded = bytesDownloaded;
        this.percentDownloaded = percentDownloaded;
    }
}
