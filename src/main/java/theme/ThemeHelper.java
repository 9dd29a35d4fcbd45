/*
 * Returns a drawable by resource id straight from the given context; the shared instance holds no
 * state of its own.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ThemeHelper {
    public static final ThemeHelper instance = new ThemeHelper();

    public static Drawable getDrawable(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }
}
