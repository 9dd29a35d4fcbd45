/*
 * Label and icon for one ItemAdapter row; both fields can be changed.
 */
package app.stub;

import android.graphics.drawable.Drawable;

public final class ListItem {
  public String label;
  public Drawable icon;
}
