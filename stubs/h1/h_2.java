// Stand-in for media3's TextOutput (androidx.media3.exoplayer.text), minified as h1.h_2.
package h1;

public interface h_2 {

    /** onCues. */
    void E(E0.d_2 cues);
}
