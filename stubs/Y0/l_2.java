// Stand-in for media3's DownloadHelper, minified as Y0.l_2: reads a DASH manifest into track groups
// (one period, one renderer per track type), takes the track selection, and makes the download
// request naming the selected representations' files (all of them when nothing is selected).
package Y0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.StandInPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import C0.X_2;
import C0.Y_2;
import C0.e0_2;
import C0.t_2;
import C0.z_2;
import f1.m0_2;
import i1.B_2;
import i1.n_2;

public final class l_2 {

    /** Callback: onPrepared (a) and onPrepareError (c). */
    public interface a {
        void a(l_2 helper);

        void c(l_2 helper, IOException e);
    }

    /** LiveContentUnsupportedException. */
    public static final class d_2 extends IOException {
    }

    private final z_2 mediaItem;
    private final List<X_2> groups = new ArrayList<>();
    private final Map<t_2, String> urls = new HashMap<>();
    private final List<Y_2> overrides = new ArrayList<>();

    private l_2(z_2 mediaItem) {
        this.mediaItem = mediaItem;
    }

    /** forMediaItem. */
    public static l_2 n(Context context, z_2 mediaItem, L0.G0_2 renderersFactory, I0.v_2 dataSourceFactory) {
        // The context, renderers factory and data source factory are ignored; only the media item
        // is kept.
        return new l_2(mediaItem);
    }

    /** getDefaultTrackSelectorParameters. */
    public static n_2.e_2 o(Context context) {
        return new n_2.e_2();
    }

    /** prepare. */
    public void B(a callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                long[] duration = {0};
                boolean[] live = {false};
                StandInPlayer.readManifest(mediaItem.b.a, groups, duration, live, urls, null);
                if (live[0]) throw new d_2();
                main.post(() -> callback.a(this));
            } catch (IOException e) {
                main.post(() -> callback.c(this, e));
            } catch (Exception e) {
                main.post(() -> callback.c(this, new IOException(e)));
            }
        }, "StandInDownloadHelper").start();
    }

    /** getPeriodCount. */
    public int r() {
        // At most one period is reported, unlike media3, which counts the periods of the prepared
        // media.
        return groups.isEmpty() ? 0 : 1;
    }

    /** getMappedTrackInfo: renderers for video, audio and text. */
    public B_2.a q(int period) {
        m0_2[] renderers = new m0_2[3];
        int[] types = {2, 1, 3};
        for (int r = 0; r < 3; r++) {
            List<X_2> ofType = new ArrayList<>();
            for (X_2 group : groups) if (group.c == types[r]) ofType.add(group);
            renderers[r] = new m0_2(ofType.toArray(new X_2[0]));
        }
        return new B_2.a(renderers);
    }

    /** getTracks. */
    public e0_2 s(int period) {
        List<e0_2.a> list = new ArrayList<>();
        for (X_2 group : groups) list.add(new e0_2.a(group, new boolean[group.a_4]));
        return new e0_2(list);
    }

    /** clearTrackSelections. */
    public void k(int period) {
        // The period index is ignored, where media3 keeps track selections per period.
        overrides.clear();
    }

    /** addTrackSelection. */
    public void h(int period, n_2.e_2 parameters) {
        // The period index is ignored here too, so selections for every period share one list.
        overrides.addAll(parameters.overrides);
    }

    /** getDownloadRequest. */
    public Y0.t_2 p(String id, byte[] data) {
        List<String> files = new ArrayList<>();
        if (overrides.isEmpty()) {
            files.addAll(urls.values());
        }
        for (Y_2 override : overrides) {
            String url = urls.get(override.group.c(override.trackIndex));
            if (url != null) files.add(url);
        }
        String mimeType = groups.isEmpty() ? mediaItem.b.b : "application/dash+xml";
        return new Y0.t_2(id, mediaItem.b.a, mimeType, files, null, data);
    }

    /** release. */
    public void C() {
    }
}
