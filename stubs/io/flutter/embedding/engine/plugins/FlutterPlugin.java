// Stand-in for Flutter's FlutterPlugin and its binding.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    final class FlutterPluginBinding {
        private final Context context;
        private final m7.b_2 messenger;
        private final PlatformViewRegistry registry;

        public FlutterPluginBinding(Context context, m7.b_2 messenger, PlatformViewRegistry registry) {
            this.context = context;
            this.messenger = messenger;
            this.registry = registry;
        }

        public Context getApplicationContext() {
            return context;
        }

        public m7.b_2 getBinaryMessenger() {
            return messenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return registry;
        }
    }
}
