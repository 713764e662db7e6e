// Stand-in for media3's ExoPlayer engine. It renders and decodes nothing: it fetches the media item's
// DASH manifest from its URI (through the media source factory's cache first), builds track groups
// from it (plus the side-loaded subtitles), selects tracks by the track selection parameters, keeps
// the state (1 idle, 2 buffering, 3 ready, 4 ended) and a position that advances while playing, and
// calls its listeners back on its looper. A protected
// stream first opens a DRM session through the factory's session manager: a refusal fails playback.
package androidx.media3.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import C0.J_2;
import C0.K_2;
import C0.V_2;
import C0.X_2;
import C0.Y_2;
import C0.a0_2;
import C0.e0_2;
import C0.i0_2;
import C0.t_2;
import C0.z_2;

public final class StandInPlayer implements ExoPlayer {

    private static final long TIME_UNSET = -9223372036854775807L;

    private final Handler handler;
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private final CopyOnWriteArraySet<d_2> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AnalyticsListener> analyticsListeners = new CopyOnWriteArraySet<>();
    private final Runnable endCheck = this::checkEnded;

    private z_2 mediaItem;
    private int state = 1;
    private boolean playWhenReady;
    private boolean loading;
    private int repeatMode;
    private K_2 parameters = K_2.d;
    private a0_2 selection = a0_2.a;
    private List<X_2> groups = new ArrayList<>();
    private e0_2 tracks = e0_2.a;
    private i0_2 videoSize = i0_2.e;
    private V_2 timeline = V_2.a;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long playingSince = -1;
    private int loadGeneration;
    private float volume = 1f;
    private boolean isPlaying;
    private android.view.Surface surface;

    StandInPlayer(Context context, Looper looper, DefaultMediaSourceFactory mediaSourceFactory) {
        handler = new Handler(looper);
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public void z0(d_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void s0(d_2 listener) {
        listeners.remove(listener);
    }

    @Override
    public int f() {
        return state;
    }

    @Override
    public boolean s() {
        return playWhenReady;
    }

    @Override
    public void v(boolean play) {
        if (play == playWhenReady) return;
        updatePosition();
        playWhenReady = play;
        schedule();
        for (d_2 l : listeners) l.k1(play, 1);
        updateIsPlaying();
    }

    @Override
    public i0_2 N() {
        return videoSize;
    }

    /**
     * The surface view is ignored and nothing is drawn to it, whereas ExoPlayer renders its video
     * into a surface view it is given.
     */
    @Override
    public void Z(SurfaceView surfaceView) {
    }

    @Override
    public void r(K_2 params) {
        updatePosition();
        parameters = params;
        schedule();
        for (d_2 l : listeners) l.F(params);
    }

    @Override
    public K_2 q() {
        return parameters;
    }

    @Override
    public e0_2 q0() {
        return tracks;
    }

    /** setTrackSelectionParameters: the tracks change, and are reported, from the looper. */
    @Override
    public void C0(a0_2 params) {
        selection = params;
        handler.post(() -> {
            if (!groups.isEmpty()) select();
        });
    }

    @Override
    public a0_2 K0() {
        return selection;
    }

    @Override
    public void i(int mode) {
        repeatMode = mode;
    }

    @Override
    public void w0(z_2 item) {
        mediaItem = item;
        positionMs = 0;
        playingSince = -1;
        for (d_2 l : listeners) {
            if (l instanceof Player.Listener) ((Player.Listener) l).onMediaItemTransition((MediaItem) item, 3);
        }
    }

    @Override
    public void j() {
        if (state != 1 || mediaItem == null || mediaItem.b == null) return;
        final z_2 item = mediaItem;
        final int generation = ++loadGeneration;
        setState(2);
        setLoading(true);
        new Thread(() -> {
            List<X_2> loaded = new ArrayList<>();
            long[] duration = {TIME_UNSET};
            boolean[] live = {false};
            Exception failure = null;
            try {
                if ("application/dash+xml".equals(item.b.b)) {
                    readManifest(item.b.a, loaded, duration, live, null, mediaSourceFactory.dataSourceFactory);
                } else if ("application/x-mpegURL".equals(item.b.b)) {
                    readPlaylist(item.b.a, loaded, duration, live, mediaSourceFactory.dataSourceFactory);
                } else {
                    // Any other MIME type is only opened and closed, so it gets no track groups,
                    // where ExoPlayer would extract the tracks from the stream itself.
                    open(item.b.a, mediaSourceFactory.dataSourceFactory).close();
                }
                byte[] initData = drmInitData(loaded);
                if (item.b.c != null && initData != null) {
                    mediaSourceFactory.drmSessionManagerProvider.get(item).acquireSession(initData);
                }
            } catch (Exception e) {
                failure = e;
            }
            for (z_2.k_2 sub : item.b.d) {
                t_2 format = new t_2();
                format.b = sub.label;
                format.d = sub.language;
                format.n = sub.mimeType;
                format.m = sub.mimeType;
                loaded.add(new X_2("sub:" + sub.uri, 3, format));
            }
            final Exception error = failure;
            handler.post(() -> {
                if (generation != loadGeneration) return;
                setLoading(false);
                if (error != null) {
                    setState(1);
                    J_2 playbackError = error instanceof R0.m_2.a ? new L0.i_2(1, error, 6004) : new L0.i_2(0, error);
                    for (d_2 l : listeners) l.R0(playbackError);
                    return;
                }
                groups = loaded;
                long clipEnd = item.g.endMs == Long.MIN_VALUE ? duration[0] : Math.min(item.g.endMs, duration[0]);
                durationMs = clipEnd == TIME_UNSET ? TIME_UNSET : clipEnd - item.g.startMs;
                timeline = new V_2(durationMs, live[0]);
                for (d_2 l : listeners) l.G0(timeline, 1);
                select();
                setState(3);
            });
        }, "StandInPlayerLoad").start();
    }

    @Override
    public void f0() {
        updatePosition();
        loadGeneration++;
        setLoading(false);
        handler.removeCallbacks(endCheck);
        setState(1);
    }

    @Override
    public void H() {
        f0();
        mediaItem = null;
        groups = new ArrayList<>();
        durationMs = TIME_UNSET;
        positionMs = 0;
        timeline = V_2.a;
        tracks = e0_2.a;
        for (d_2 l : listeners) {
            l.G0(timeline, 0);
            l.V(tracks);
            if (l instanceof Player.Listener) ((Player.Listener) l).onMediaItemTransition(null, 3);
        }
    }

    @Override
    public void k(long position) {
        for (AnalyticsListener l : analyticsListeners) l.onSeekStarted(eventTime());
        positionMs = Math.max(0, durationMs == TIME_UNSET ? position : Math.min(position, durationMs));
        playingSince = -1;
        if (state == 4) setState(3);
        schedule();
    }

    @Override
    public void t() {
        v(false);
    }

    @Override
    public int w() {
        return state == 3 || state == 4 ? 100 : 0;
    }

    @Override
    public long x() {
        return durationMs;
    }

    @Override
    public V_2 y() {
        return timeline;
    }

    @Override
    public boolean T0() {
        return loading;
    }

    @Override
    public long R0() {
        long position = positionMs;
        if (playingSince >= 0) {
            position += (long) ((SystemClock.uptimeMillis() - playingSince) * parameters.a_4);
        }
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long n0() {
        return state == 3 || state == 4 ? Math.max(durationMs, R0()) : R0();
    }

    @Override
    public z_2 U0() {
        return mediaItem;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        // The volume is stored as given, with no clamping and no listener callback; ExoPlayer
        // clamps it to the range 0 to 1 and reports the change.
        this.volume = volume;
    }

    @Override
    public void release() {
        f0();
        listeners.clear();
        analyticsListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        if (newState == state) return;
        updatePosition();
        state = newState;
        schedule();
        for (AnalyticsListener l : analyticsListeners) l.onPlaybackStateChanged(eventTime(), newState);
        for (d_2 l : listeners) l.e0(newState);
        updateIsPlaying();
    }

    private void updateIsPlaying() {
        boolean playing = state == 3 && playWhenReady;
        if (playing == isPlaying) return;
        isPlaying = playing;
        for (AnalyticsListener l : analyticsListeners) l.onIsPlayingChanged(eventTime(), playing);
        for (d_2 l : listeners) l.E1(playing);
    }

    private static AnalyticsListener.EventTime eventTime() {
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
    }

    @Override
    public void setVideoSurface(android.view.Surface surface) {
        // The surface is only kept and nothing is rendered to it, unlike ExoPlayer, which draws
        // video to the surface it is given.
        this.surface = surface;
    }

    @Override
    public void c(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    @Override
    public t_2 b() {
        t_2 playing = null;
        for (e0_2.a group : tracks.b()) {
            for (int i = 0; group.e() == 2 && i < group.a_4; i++) {
                if (group.h(i) && (playing == null || group.d(i).i > playing.i)) playing = group.d(i);
            }
        }
        return playing;
    }

    private void setLoading(boolean value) {
        if (value == loading) return;
        loading = value;
        for (d_2 l : listeners) l.R(value);
    }

    private void updatePosition() {
        positionMs = R0();
        playingSince = -1;
    }

    /** Starts the clock while ready and playing, and wakes up when the media would end. */
    private void schedule() {
        handler.removeCallbacks(endCheck);
        if (state != 3 || !playWhenReady) {
            updatePosition();
            return;
        }
        if (playingSince < 0) playingSince = SystemClock.uptimeMillis();
        if (durationMs != TIME_UNSET) {
            long left = (long) Math.ceil((durationMs - R0()) / parameters.a_4);
            handler.postDelayed(endCheck, Math.max(0, left));
        }
    }

    private void checkEnded() {
        if (state != 3 || R0() < durationMs) {
            schedule();
        } else if (repeatMode != 0) {
            k(0);
        } else {
            setState(4);
        }
    }

    /** Selects tracks the way the default track selector does, within the parameters. */
    private void select() {
        List<e0_2.a> selected = new ArrayList<>();
        boolean audioChosen = false;
        boolean textChosen = false;
        i0_2 size = i0_2.e;
        for (X_2 group : groups) {
            boolean[] picks = new boolean[group.a_4];
            Y_2 override = selection.overrides.get(group);
            if (selection.disabledTrackTypes.contains(group.c)) {
                // nothing of a disabled type plays
            } else if (override != null) {
                picks[override.trackIndex] = true;
            } else if (groups.stream().anyMatch(other -> other.c == group.c && selection.overrides.containsKey(other))) {
                // only the overridden group of a type plays
            } else if (group.c == 2) {
                pickVideo(group, picks);
            } else if (group.c == 1 && !audioChosen) {
                // Audio here is just the first track of the first eligible audio group, while
                // DefaultTrackSelector scores audio tracks by language, format support and its
                // other preferences.
                picks[0] = true;
            } else if (group.c == 3 && !textChosen && selection.preferredTextLanguage != null
                    && languageMatches(group.c(0).d, selection.preferredTextLanguage)) {
                picks[0] = true;
            }
            for (int i = 0; i < picks.length; i++) {
                if (!picks[i]) continue;
                audioChosen |= group.c == 1;
                textChosen |= group.c == 3;
                t_2 format = group.c(i);
                if (group.c == 2 && format.i > 0 && (size == i0_2.e || format.t * format.u > size.a * size.b)) {
                    size = new i0_2(format.t, format.u, 1f);
                }
            }
            selected.add(new e0_2.a(group, picks));
        }
        tracks = new e0_2(selected);
        for (d_2 l : listeners) l.V(tracks);
        if (size.a != videoSize.a || size.b != videoSize.b) {
            videoSize = size;
            for (d_2 l : listeners) l.B(size);
        }
    }

    private void pickVideo(X_2 group, boolean[] picks) {
        int lowest = 0;
        int highest = -1;
        for (int i = 0; i < group.a_4; i++) {
            int bitrate = group.c(i).i;
            if (bitrate < group.c(lowest).i) lowest = i;
            // Only the bitrate cap limits video here; DefaultTrackSelector also applies the
            // parameters' size limits and drops formats the device cannot decode.
            if (bitrate <= selection.maxVideoBitrate) {
                picks[i] = true;
                if (highest < 0 || bitrate > group.c(highest).i) highest = i;
            }
        }
        if (highest < 0 || selection.y || selection.z) {
            java.util.Arrays.fill(picks, false);
            picks[selection.y || highest < 0 ? lowest : highest] = true;
        }
    }

    /** The first PSSH of the stream's protected tracks; null for clear content, whose samples need no session. */
    private static byte[] drmInitData(List<X_2> groups) {
        for (X_2 group : groups) {
            C0.n_2 drm = group.c(0).r;
            if (drm != null) return drm.k > 0 && drm.f(0).c() ? drm.f(0).data : new byte[0];
        }
        return null;
    }

    private static boolean languageMatches(String language, String preferred) {
        return language != null && (language.equalsIgnoreCase(preferred)
                || language.split("-")[0].equalsIgnoreCase(preferred.split("-")[0]));
    }

    /**
     * Fetches and reads a DASH manifest: its duration, liveness and one track group per adaptation
     * set, with the set's PSSH as DRM data; urls, when given, gets each representation's file.
     */
    public static void readManifest(Uri uri, List<X_2> out, long[] duration, boolean[] live, java.util.Map<t_2, String> urls, CacheDataSource.Factory source) throws Exception {
        Document document;
        try (InputStream in = open(uri, source)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new C0.H_2("Unparsable manifest " + uri, e);
        }
        Element mpd = document.getDocumentElement();
        live[0] = "dynamic".equals(mpd.getAttribute("type"));
        duration[0] = parseDuration(mpd.getAttribute("mediaPresentationDuration"));
        NodeList sets = mpd.getElementsByTagName("AdaptationSet");
        for (int s = 0; s < sets.getLength(); s++) {
            Element set = (Element) sets.item(s);
            NodeList reps = set.getElementsByTagName("Representation");
            String setMime = set.getAttribute("mimeType");
            String contentType = set.getAttribute("contentType");
            NodeList labels = set.getElementsByTagName("Label");
            String label = labels.getLength() > 0 ? labels.item(0).getTextContent() : attr(set, "label");
            t_2[] formats = new t_2[reps.getLength()];
            NodeList pssh = set.getElementsByTagName("cenc:pssh");
            C0.n_2 drm = set.getElementsByTagName("ContentProtection").getLength() == 0 ? null
                    : new C0.n_2(new C0.n_2.b(pssh.getLength() == 0 ? null : android.util.Base64.decode(pssh.item(0).getTextContent().trim(), 0)));
            int type = -1;
            for (int r = 0; r < reps.getLength(); r++) {
                Element rep = (Element) reps.item(r);
                t_2 format = new t_2();
                format.a = rep.getAttribute("id");
                format.m = rep.hasAttribute("mimeType") ? rep.getAttribute("mimeType") : setMime;
                format.j = rep.hasAttribute("codecs") ? rep.getAttribute("codecs") : attr(set, "codecs");
                format.n = sampleMimeType(format.m, format.j);
                format.d = attr(set, "lang");
                format.b = label != null ? label : format.d;
                format.i = rep.hasAttribute("bandwidth") ? Integer.parseInt(rep.getAttribute("bandwidth")) : -1;
                format.t = rep.hasAttribute("width") ? Integer.parseInt(rep.getAttribute("width")) : -1;
                format.u = rep.hasAttribute("height") ? Integer.parseInt(rep.getAttribute("height")) : -1;
                format.r = drm;
                NodeList base = rep.getElementsByTagName("BaseURL");
                if (urls != null && base.getLength() > 0) {
                    urls.put(format, java.net.URI.create(uri.toString()).resolve(base.item(0).getTextContent().trim()).toString());
                }
                formats[r] = format;
                String kind = !contentType.isEmpty() ? contentType : format.m == null ? "" : format.m.split("/")[0];
                type = kind.equals("audio") ? 1 : kind.equals("video") ? 2 : kind.equals("text") ? 3 : type;
            }
            if (formats.length > 0) {
                out.add(new X_2(set.hasAttribute("id") ? set.getAttribute("id") : String.valueOf(s), type, formats));
            }
        }
    }

    /** Reads an HLS master playlist: one video group of its variants, and its audio and subtitle renditions. */
    private static void readPlaylist(Uri uri, List<X_2> out, long[] duration, boolean[] live, CacheDataSource.Factory source) throws IOException {
        String[] lines = read(uri, source).split("\\r?\\n");
        if (!lines[0].startsWith("#EXTM3U")) throw new C0.H_2("Not a playlist " + uri, null);
        List<t_2> variants = new ArrayList<>();
        Uri firstVariant = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                t_2 format = new t_2();
                format.i = Integer.parseInt(hlsAttr(line, "BANDWIDTH", "-1"));
                String[] size = hlsAttr(line, "RESOLUTION", "-1x-1").split("x");
                format.t = Integer.parseInt(size[0]);
                format.u = Integer.parseInt(size[1]);
                format.j = hlsAttr(line, "CODECS", null);
                format.n = sampleMimeType(null, format.j);
                format.a = String.valueOf(variants.size());
                variants.add(format);
                if (firstVariant == null) firstVariant = Uri.withAppendedPath(parent(uri), lines[i + 1].trim());
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String kind = hlsAttr(line, "TYPE", "");
                t_2 format = new t_2();
                format.d = hlsAttr(line, "LANGUAGE", null);
                format.b = hlsAttr(line, "NAME", null);
                format.n = kind.equals("SUBTITLES") ? "text/vtt" : "audio/mp4a-latm";
                out.add(new X_2(hlsAttr(line, "GROUP-ID", "") + ":" + format.b, kind.equals("SUBTITLES") ? 3 : 1, format));
            }
        }
        // A media playlist given directly has no variant lines, so it yields no video group and no
        // duration here, while media3 plays a media playlist on its own as a single variant.
        if (!variants.isEmpty()) out.add(0, new X_2("main", 2, variants.toArray(new t_2[0])));
        if (firstVariant != null) {
            String media = read(firstVariant, source);
            live[0] = !media.contains("#EXT-X-ENDLIST");
            double seconds = 0;
            for (String line : media.split("\\r?\\n")) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
            duration[0] = live[0] ? TIME_UNSET : Math.round(seconds * 1000);
        }
    }

    private static String hlsAttr(String line, String name, String fallback) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !m.find() ? fallback : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static Uri parent(Uri uri) {
        String path = uri.toString();
        return Uri.parse(path.substring(0, path.lastIndexOf('/')));
    }

    private static String read(Uri uri, CacheDataSource.Factory source) throws IOException {
        try (InputStream in = open(uri, source)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String attr(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static String sampleMimeType(String container, String codecs) {
        if (codecs == null) return container;
        String codec = codecs.split("[.,]")[0];
        switch (codec) {
            case "avc1":
            case "avc3":
                return "video/avc";
            case "hev1":
            case "hvc1":
                return "video/hevc";
            case "vp09":
                return "video/x-vnd.on2.vp9";
            case "av01":
                return "video/av01";
            case "mp4a":
                return "audio/mp4a-latm";
            case "wvtt":
                return "text/vtt";
            default:
                return container;
        }
    }

    /** ISO 8601 durations such as PT1M5.5S, in ms. */
    private static long parseDuration(String value) {
        // Only days, hours, minutes and seconds are read, so a duration with years or a sign gives
        // TIME_UNSET, and "P5M" comes out as 5 minutes (300000 ms), where media3's parser reads an
        // M before the T as months.
        Matcher m = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?").matcher(value);
        if (value.isEmpty() || !m.matches()) return TIME_UNSET;
        double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 86400)
                + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)
                + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60)
                + (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)));
        return Math.round(seconds * 1000);
    }

    /** Opens a URI through the source: its cache's copy first; none, or not cached, from where it points. */
    private static InputStream open(Uri uri, CacheDataSource.Factory source) throws IOException {
        File cached = source == null ? null : source.cache.fileFor(uri.toString());
        if (cached != null && cached.exists()) return new FileInputStream(cached);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status >= 400) {
                    connection.disconnect();
                    throw new I0.y_2(status, uri);
                }
                return connection.getInputStream();
            } catch (I0.y_2 e) {
                throw e;
            } catch (IOException e) {
                throw new I0.w_2(e.getMessage(), uri, e);
            }
        }
        try {
            return new FileInputStream(new File(uri.getPath()));
        } catch (IOException e) {
            throw new I0.t_2.c_2(e);
        }
    }
}
