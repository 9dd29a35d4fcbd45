/*
 * Before each draw, calls onChildViewsChanged(0) on the layout and returns true so the frame still
 * draws.
 */
package coordinator;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final CoordinatorLayout layout;

  public PreDrawListener(CoordinatorLayout coordinatorLayout) {
    this.layout = coordinatorLayout;
  }

  @Override // android.view.ViewTreeObserver.OnPreDrawListener
  public final boolean onPreDraw() {
    this.layout.onChildViewsChanged(0);
    return true;
  }
}
