// Stand-in for media3's CueGroup (androidx.media3.common.text), minified as E0.d_2.
package E0;

import java.util.List;

public final class d_2 {

    /** The cue texts and their presentation time. */
    public final List<CharSequence> a;
    public final long b;

    public d_2(List<CharSequence> cues, long presentationTimeUs) {
        this.a = cues;
        this.b = presentationTimeUs;
    }
}
