// Stand-in for media3's RenderersFactory, minified as L0.G0_2: the stand-in player renders nothing,
// so it only names the type.
package L0;

public interface G0_2 {
}
