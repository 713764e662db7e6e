package calvarix.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates one player view per Flutter view id, all sharing one messenger.
 */
public class CalvaRixViewFactory extends PlatformViewFactory {

    public final BinaryMessenger messenger;
    public Activity activity;

    public CalvaRixViewFactory(BinaryMessenger messenger, View containerView) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    // creates the platform view for the given view id
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map<String, Object> creationParams = (Map<String, Object>) args;
        return new CalvaRixPlatformView(context, viewId, messenger, creationParams, activity);
    }

    /**
     * Must be called before create() makes a view, because each view reads the activity in its
     * constructor.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
