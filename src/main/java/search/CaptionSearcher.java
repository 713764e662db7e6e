/*
 * Finds the cues of a caption file whose text contains a query, parsing each file once and caching
 * its track by URL. search hands the work to a new thread running searchCaptions, which loads and
 * filters the cues and posts either the matches or an error to the main looper; only the
 * no-caption case answers on the caller's thread.
 */
package search;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import vdo.captions.CaptionCue;
import vdo.captions.CaptionLoadListener;
import vdo.captions.SubtitleParser;
import vdo.media.CaptionEntry;
import vdo.subtitles.SubtitleTrack;
import vdo.support.VdoUtils;

/**
 * The caption search of the player and of the cast controls: the cues of a caption file whose text
 * contains the query, ignoring case, delivered on the main looper.
 */
public class CaptionSearcher {

    /**
     * Written from worker threads, hence concurrent; a track enters only after a successful parse,
     * so a failed file is fetched again on the next search.
     */
    private final Map<String, SubtitleTrack> subtitleCache = new ConcurrentHashMap<>();

    /** Searches the caption's file on a thread of its own; no caption gives CAPTION_NOT_SELECTED. */
    public void search(CaptionEntry caption, String query, CaptionLoadListener listener) {
        // Reported at once on the calling thread, not posted to the main looper.
        if (caption == null) {
            listener.onError(CaptionLoadListener.CaptionLoadError.CAPTION_NOT_SELECTED);
            return;
        }
        new Thread(() -> searchCaptions(subtitleCache, caption.getUrl(), listener, query)).start();
    }

    public static void searchCaptions(Map<String, SubtitleTrack> subtitleCache, String url, CaptionLoadListener listener, String lang) {
        InputStream in;
        List<CaptionCue> matchingCues = new ArrayList<>();
        
        if (!subtitleCache.containsKey(url)) {
            URL sourceUrl;
            SubtitleTrack track;
            try {
                if (url.contains("https://") || url.contains("http://")) {
                    sourceUrl = new URL(url);
                } else {
                    String fileUrl = "file://" + url;
                    sourceUrl = new URL(fileUrl);
                }

                in = sourceUrl.openStream();

                track = new SubtitleParser().parse(in);
            } catch (Exception e) {
                VdoUtils.logInfo("VdoExo", "Subtitle parser failed with msg:" + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> reportCaptionError(e, listener));
                return;
            }
            matchingCues.addAll(track.getCues());
            // Two searches of one uncached URL running at once may each parse it; the later put
            // wins.
            subtitleCache.put(url, track);
        } else {
            SubtitleTrack track = subtitleCache.get(url);
            if (track != null)
                matchingCues.addAll(track.getCues());
        }
        List<CaptionCue> list = new ArrayList<>();
        for (CaptionCue cue : matchingCues) {
            String captionLanguage = cue.getText();
            // Cues without text are skipped, and an empty query matches every other cue.
            if (cue.getText() != null && captionLanguage.toLowerCase().contains(lang.toLowerCase())) {
                list.add(new CaptionCue(cue));
            }
        }
        // An empty list is still delivered when nothing matches.
        new Handler(Looper.getMainLooper()).post(() -> deliverCaptions(listener, list));
    }

    private static void reportCaptionError(Exception e, CaptionLoadListener listener) {
        // Other failures, such as a missing file, map to UNABLE_TO_PARSE_CAPTION_FILE.
        if (e instanceof UnknownHostException) {
            listener.onError(CaptionLoadListener.CaptionLoadError.NETWORK_ERROR);
        } else if (e instanceof MalformedURLException) {
            listener.onError(CaptionLoadListener.CaptionLoadError.INVALID_FILE_URL);
        } else {
            listener.onError(CaptionLoadListener.CaptionLoadError.UNABLE_TO_PARSE_CAPTION_FILE);
        }
    }

    private static void deliverCaptions(CaptionLoadListener listener, List<CaptionCue> result) {
        listener.onCaptionsLoaded(result);
    }

}
