// Stand-in for the Cast SDK's CastButtonFactory, minified as I3.a.
package I3;

import android.content.Context;
import android.view.Menu;

public final class a {

    /** setUpMediaRouteButton: the menu must hold the route item. */
    public static void a(Context context, Menu menu, int menuResourceId) {
        if (menu.findItem(menuResourceId) == null) {
            throw new IllegalArgumentException("menu has no media route item");
        }
    }
}
