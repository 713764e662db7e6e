package vdo.cues;

/**
 * One watermark overlay ("rtext") of the metadata: its text, colour, opacity, size, how often it
 * moves (ms), how many moves it skips, and its x and y placement.
 */
public class SubtitleCue {

    public final String text;
    public final int color;
    public final double alpha;
    public final int fontSize;
    public final int interval;
    public final int skip;
    public final String x;
    public final String y;

    public SubtitleCue(String text, int color, double alpha, int fontSize, int interval, int skip, String x, String y) {
        this.text = text;
        this.color = color;
        this.alpha = alpha;
        this.fontSize = fontSize;
        this.interval = interval;
        this.skip = skip;
        this.x = x;
        this.y = y;
    }
}
