// Stand-in for media3's TrackSelectionOverride, minified as C0.Y_2.
package C0;

public final class Y_2 {

    public final X_2 group;
    public final int trackIndex;

    public Y_2(X_2 group, int trackIndex) {
        this.group = group;
        this.trackIndex = trackIndex;
    }
}
