// Stand-in for media3's PlaybackParameters, minified as C0.K_2.
package C0;

public final class K_2 {

    /** DEFAULT. */
    public static final K_2 d = new K_2(1f, 1f);

    /** speed and pitch. */
    public final float a_4;
    public final float b;

    public K_2(float speed, float pitch) {
        this.a_4 = speed;
        this.b = pitch;
    }
}
