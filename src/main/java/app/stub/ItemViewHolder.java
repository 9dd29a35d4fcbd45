/*
 * Caches a list row's icon and title views so ItemAdapter can rebind them.
 */
package app.stub;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
  public ImageView icon;
  public TextView title;
}
