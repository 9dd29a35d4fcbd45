/*
 * Forwards child add and remove events from a CoordinatorLayout to that layout's own
 * mOnHierarchyChangeListener, if it has one. On removal, it calls onChildViewsChanged(2) first, so
 * the layout reacts before the outer listener is told. Added children are only forwarded, with no
 * layout call.
 */
package coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
  public final CoordinatorLayout layout;

  public ChildChangeListener(CoordinatorLayout coordinatorLayout) {
    this.layout = coordinatorLayout;
  }

  @Override // android.view.ViewGroup.OnHierarchyChangeListener
  public final void onChildViewAdded(View view, View view2) {
    ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.layout.mOnHierarchyChangeListener;
    // The outer listener is optional, so a null one is skipped.
    if (onHierarchyChangeListener != null) {
      onHierarchyChangeListener.onChildViewAdded(view, view2);
    }
  }

  @Override // android.view.ViewGroup.OnHierarchyChangeListener
  public final void onChildViewRemoved(View view, View view2) {
    this.layout.onChildViewsChanged(2);
    ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.layout.mOnHierarchyChangeListener;
    if (onHierarchyChangeListener != null) {
      onHierarchyChangeListener.onChildViewRemoved(view, view2);
    }
  }
}
