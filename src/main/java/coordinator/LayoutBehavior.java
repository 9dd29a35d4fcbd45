/*
 * Base class for per-child behaviors attached through LayoutParams. Every hook has a neutral
 * default, so subclasses override only the hooks they use and must implement onLayoutChild.
 * Boolean hooks return false by default, meaning not handled, not intercepted or not blocking.
 * Saved state defaults to EMPTY_STATE.
 */
package coordinator;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class LayoutBehavior {
  public boolean blocksDependents(View view) {
    return false;
  }

  public abstract boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int i8);

  public void onAttachedToLayoutParams(LayoutParams layoutParams) {
  }

  public void onDetachedFromLayoutParams(View view) {
  }

  public boolean dependsOn(View view, View view2) {
    return false;
  }

  public void resetTouchBehaviorTracking() {
  }

  public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
    return false;
  }

  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View view2, int i8, int i9, int[] iArr, int i10) {
  }

  public void onNestedScroll(CoordinatorLayout coordinatorLayout, View view, int i8, int i9, int i10, int[] iArr) {
    // Adds i9 and i10 into the first two slots, e.g. iArr {1,2} with i9=5 and i10=-3 becomes
    // {6,-1}. iArr must hold at least two entries.
    iArr[0] = iArr[0] + i9;
    iArr[1] = iArr[1] + i10;
  }

  public void onNestedScrollAccepted(View view, View view2, int i8) {
  }

  public boolean onStartNestedScroll(View view, int i8, int i9) {
    return false;
  }

  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View view) {
  }

  public void onRestoreInstanceState(View view, Parcelable parcelable) {
  }

  public Parcelable onSaveInstanceState(View view) {
    // Returning EMPTY_STATE rather than null gives callers a non-null state even when a behavior
    // saves nothing.
    return View.BaseSavedState.EMPTY_STATE;
  }

  public boolean onTouchEvent(View view, MotionEvent motionEvent) {
    return false;
  }

  public boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view) {
    return false;
  }

  public boolean handlesView(View view) {
    return false;
  }
}
