/*
 * The text is fixed, but start and end can be moved with the setters. The copy constructor gives
 * an independent cue, so shifting a copy leaves the original unchanged.
 */
package vdo.captions;

/**
 * One caption cue: its text and its start and end in ms.
 */
public class CaptionCue {

    private long startTime;
    private long endTime;
    private final String text;

    public CaptionCue(long startTime, long endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    public CaptionCue(CaptionCue other) {
        this(other.startTime, other.endTime, other.text);
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
