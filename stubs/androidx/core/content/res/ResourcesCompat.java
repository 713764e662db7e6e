// Stand-in for AndroidX core's ResourcesCompat.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Unlike AndroidX, this calls the framework's themed getDrawable on every API level.
 */
public final class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
