/*
 * Holds one mutable View reference, null until it is assigned.
 */
package childhelper;

import android.view.View;

public final class HiddenView {
    public View view;
}
