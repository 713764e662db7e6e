// Stand-in for media3's DummyExoMediaDrm, minified as R0.y_2: a DRM that holds nothing.
package R0;

public final class y_2 implements A_2 {
}
