package calvarix.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.k_2;
import io.flutter.plugin.platform.l_2;

import java.util.Map;

import m7.o_2;

/**
 * Creates one player view per Flutter view id, all sharing one messenger.
 */
public class CalvaRixViewFactory extends l_2 {

    public final m7.b_2 messenger;
    public Activity activity;

    public CalvaRixViewFactory(m7.b_2 messenger, View containerView) {
        super(o_2.a_4);
        this.messenger = messenger;
    }

    // creates the platform view for the given view id
    @Override
    public k_2 a(Context context, int viewId, Object args) {
        Map<String, Object> creationParams = (Map<String, Object>) args;
        return new CalvaRixPlatformView(context, viewId, messenger, creationParams, activity);
    }

    /**
     * Must be called before a() creates a view, because each view reads the activity in its
     * constructor.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
