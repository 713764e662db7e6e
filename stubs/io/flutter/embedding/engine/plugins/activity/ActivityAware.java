// Stand-in for Flutter's ActivityAware and its ActivityPluginBinding.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    /**
     * Lacks Flutter's detach and reattach callbacks for configuration changes.
     */
    void onDetachedFromActivity();

    final class ActivityPluginBinding {
        private final Activity activity;

        public ActivityPluginBinding(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
