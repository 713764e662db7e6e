/*
 * Creates the platform view factory when the engine attaches and registers it under VIEW_TYPE,
 * then passes the activity to it as the activity attaches and detaches. The factory is set to null
 * on engine detach, so the activity callbacks depend on the engine attach having come first.
 */
package calvarix.platform;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

/**
 * The Flutter plug-in: registers the player view factory with the engine and hands it the activity.
 */
public class CalvaRixPlugin implements FlutterPlugin, ActivityAware {

    public static final String VIEW_TYPE = "com.ralronia.flutter.calvarix";

    public CalvaRixViewFactory factory;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        factory = new CalvaRixViewFactory(binding.getBinaryMessenger(), null);
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, factory);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        factory = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        factory.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        factory.setActivity(null);
    }
}
