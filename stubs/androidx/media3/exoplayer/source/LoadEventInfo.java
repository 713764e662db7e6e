// Stand-in for media3's LoadEventInfo: what a load was (opaque to the SDK).
package androidx.media3.exoplayer.source;

public final class LoadEventInfo {
}
