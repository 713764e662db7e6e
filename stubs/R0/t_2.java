// Stand-in for media3's DrmSessionEventListener, minified as R0.t_2.
package R0;

public interface t_2 {

    /** EventDispatcher. */
    class a {
    }
}
