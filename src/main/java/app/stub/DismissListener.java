/*
 * Dismiss listener with an empty callback, so dismissing a dialog it is set on triggers no action.
 */
package app.stub;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
  @Override // android.content.DialogInterface.OnDismissListener
  public final void onDismiss(DialogInterface dialogInterface) {
  }
}
