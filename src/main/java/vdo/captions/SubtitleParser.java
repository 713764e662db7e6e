/*
 * The first line must start with WEBVTT once any byte order mark is removed, or an IOException is
 * thrown. After that, each line holding the arrow starts a cue, and its text runs to the next
 * blank line or the end of the stream.
 */
package vdo.captions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vdo.subtitles.SubtitleTrack;

/**
 * Reads a WebVTT file into cues. Blocks other than cues (NOTE, STYLE, REGION) are skipped, and
 * markup tags are removed from the cue text.
 */
public class SubtitleParser {

    private static final String ARROW = "-->";

    public SubtitleTrack parse(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String first = reader.readLine();
        if (first == null || !first.replace("\uFEFF", "").startsWith("WEBVTT")) {
            throw new IOException("Not a WebVTT file");
        }
        List<CaptionCue> cues = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.contains(ARROW)) {
                continue;
            }
            String[] times = line.split(ARROW);
            long start = parseTime(times[0].trim());
            // Only the first token after the arrow is the end time, so cue settings are dropped:
            // "00:04.500 line:90%" gives "00:04.500".
            long end = parseTime(times[1].trim().split("\\s+")[0]);
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                text.append(line.replaceAll("<[^>]*>", ""));
            }
            cues.add(new CaptionCue(start, end, text.toString()));
        }
        return new SubtitleTrack(cues);
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt", in ms. */
    private static long parseTime(String value) throws IOException {
        try {
            String[] parts = value.split(":");
            long ms = 0;
            for (int i = 0; i < parts.length - 1; i++) {
                ms = ms * 60 + Long.parseLong(parts[i]);
            }
            // Traced: "01:02:03.500" folds to 1×60+2 = 62 minutes, then 62×60000 + 3500 = 3723500.
            // "02:03.5" gives 2×60000 + 3500 = 123500.
            return ms * 60_000 + Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
        } catch (NumberFormatException e) {
            throw new IOException("Bad cue time " + value, e);
        }
    }
}
