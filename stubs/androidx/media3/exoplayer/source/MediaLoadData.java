// Stand-in for media3's MediaLoadData: what a load was for (opaque to the SDK).
package androidx.media3.exoplayer.source;

public final class MediaLoadData {
}
