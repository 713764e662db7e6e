// Stand-in for Flutter's PlatformViewRegistry: the view factories by view type, and the views the
// engine made from them.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** What the engine does when Dart creates a platform view of the type. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object creationParams) {
        return factories.get(viewTypeId).create(context, viewId, creationParams);
    }
}
