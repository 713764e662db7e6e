// Stand-in for Flutter's PlatformViewFactory, minified as l_2.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class l_2 {

    public final m7.o_2 codec;

    public l_2(m7.o_2 codec) {
        this.codec = codec;
    }

    /** create. */
    public abstract k_2 a(Context context, int viewId, Object args);
}
