// Stand-in for media3's offline Download under its readable name: the same download as Y0.c_2.
package androidx.media3.exoplayer.offline;

import Y0.c_2;
import Y0.t_2;

public final class Download extends c_2 {

    public final int state;

    public Download(t_2 request, int state, long bytesDownloaded, float percentDownloaded) {
        super(request, state, bytesDownloaded, percentDownloaded);
        this.state = state;
    }
}
