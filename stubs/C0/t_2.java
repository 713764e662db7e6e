// Stand-in for media3's Format (androidx.media3.common.Format), minified as C0.t_2: the fields the SDK reads.
package C0;

public class t_2 {

    /** id. */
    public String a;
    /** label. */
    public String b;
    /** language. */
    public String d;
    /** bitrate in bit/s, -1 when unknown. */
    public int i = -1;
    /** codecs. */
    public String j;
    /** containerMimeType and sampleMimeType. */
    public String m;
    public String n;
    /** width and height in pixels, -1 when unknown. */
    public int t = -1;
    public int u = -1;
    /** drmInitData, null for clear content. */
    public n_2 r;
}
