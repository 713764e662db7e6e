// Stand-in for the Cast SDK's ExpandedControllerActivity: a fragment activity with
// its UI media controller, its lifecycle, and the cast route item in its options menu.
package com.google.android.gms.cast.framework.media.widget;

import android.view.Menu;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class ExpandedControllerActivity extends androidx.fragment.app.FragmentActivity {

    private UIMediaController controller;
    private final Lifecycle lifecycle = new Lifecycle();

    public UIMediaController getUIMediaController() {
        if (controller == null) controller = new UIMediaController(this);
        return controller;
    }

    public Lifecycle getLifecycle() {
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
