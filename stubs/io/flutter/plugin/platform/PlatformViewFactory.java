// Stand-in for Flutter's PlatformViewFactory.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {

    /**
     * Public codec field replaces Flutter's getCreateArgsCodec().
     */
    public final io.flutter.plugin.common.StandardMessageCodec codec;

    public PlatformViewFactory(io.flutter.plugin.common.StandardMessageCodec codec) {
        this.codec = codec;
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
