// Stand-in for media3's DefaultRenderersFactory: the stand-in player renders nothing.
package androidx.media3.exoplayer;

import android.content.Context;

public final class DefaultRenderersFactory implements L0.G0_2 {

    public DefaultRenderersFactory(Context context) {
    }
}
