// Stand-in for media3's offline Download, minified as Y0.c_2.
package Y0;

public final class c_2 {

    /** request and state. */
    public final t_2 a_4;
    public final int b;

    public c_2(t_2 request, int state) {
        this.a_4 = request;
        this.b = state;
    }
}
