// Stand-in for the Cast SDK's ExpandedControllerActivity, minified as M3.a: a fragment activity with
// its UI media controller, its lifecycle, and the cast route item in its options menu.
package M3;

import android.view.Menu;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class a extends androidx.fragment.app.FragmentActivity {

    private UIMediaController controller;
    private final Lifecycle lifecycle = new Lifecycle();

    /** getUIMediaController. */
    public UIMediaController d1() {
        if (controller == null) controller = new UIMediaController(this);
        return controller;
    }

    /** getLifecycle. */
    public Lifecycle a() {
        return lifecycle;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int routeItem = getResources().getIdentifier("media_route_menu_item", "id", getPackageName());
        menu.add(Menu.NONE, routeItem, Menu.NONE, "Cast");
        return true;
    }

    @Override
    protected void onDestroy() {
        lifecycle.destroy();
        super.onDestroy();
    }
}
