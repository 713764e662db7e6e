/*
 * Mutable per-session flags plus a session id. The public fields can be written directly as well
 * as through the setters.
 */
package playback.telemetry;

public class SessionState
{
    public String sessionId;
    public boolean buffering;
    public boolean playing;
    public boolean seeking;

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sId) {
        this.sessionId = sId;
    }

    public void setBuffering(boolean b) {
        this.buffering = b;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /**
     * Waiting means buffering or seeking while not playing. seeking=true with playing=false gives
     * true, but playing=true gives false whatever the other two flags are.
     */
    public boolean isWaiting() {
        return (buffering || seeking) && !playing;
    }

    public boolean isNotWaiting() {
        return !isWaiting();
    }

    public boolean isSeeking() {
        return seeking;
    }
}
