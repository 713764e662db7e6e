// Stand-in for Flutter's PlatformView, minified as k_2.
package io.flutter.plugin.platform;

import android.view.View;

public interface k_2 {
    View getView();

    /** dispose. */
    void b();
}
