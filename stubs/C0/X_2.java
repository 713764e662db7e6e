// Stand-in for media3's TrackGroup (androidx.media3.common.TrackGroup), minified as C0.X_2.
package C0;

public class X_2 {

    /** length, id and track type (1 audio, 2 video, 3 text). */
    public final int a_4;
    public final String b;
    public final int c;
    private final t_2[] formats;

    public X_2(String id, int type, t_2... formats) {
        this.a_4 = formats.length;
        this.b = id;
        this.c = type;
        this.formats = formats;
    }

    /** getFormat. */
    public t_2 c(int index) {
        return formats[index];
    }
}
