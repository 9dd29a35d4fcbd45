package fontload;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import compat.FontCallback;

public final class FontResourceLoader {

    /**
     * Reads the font resource into value and returns it in the given style.
     */
    public static Typeface load(Context context, int resourceId, TypedValue value, int style, FontCallback callback, boolean resolve) {
        context.getResources().getValue(resourceId, value, resolve);
        return Typeface.create(context.getResources().getFont(resourceId), style);
    }
}
