/*
 * Per-child layout data for a CoordinatorLayout: gravity, anchor, keyline, inset edges, an
 * optional behavior, and per-pass state such as blocking flags and the resolved anchor view. The
 * XML constructor reads attributes by index from CoordinatorStyleable.layoutParams. When a
 * behavior name is given, it resolves the name to a class, caches the matching constructor per
 * thread and creates an instance, then calls onAttachedToLayoutParams on it. The other
 * constructors copy only the base margin params and leave behavior unset.
 */
package coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import styleable.CoordinatorStyleable;

public final class LayoutParams extends ViewGroup.MarginLayoutParams {
    public LayoutBehavior behavior;
    public boolean didBlockInteraction;
    public View dependentView;
    public boolean hasBehavior = false;
    public int offsetX;
    public int offsetY;
    public int gravity = 0;
    public int anchorGravity = 0;
    /**
     * Stays -1 when no keyline attribute is given.
     */
    public int keylineIndex = -1;
    /**
     * Stays -1 when no anchor id is given.
     */
    public int anchorId = -1;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    public boolean touchBlocked;
    public boolean nestedScrollBlocked;
    public View anchorView;
    public final Rect tempRect = new Rect();

    public LayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
    }

    public LayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, CoordinatorStyleable.layoutParams);
        this.gravity = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.anchorGravity = obtainStyledAttributes.getInteger(2, 0);
        this.keylineIndex = obtainStyledAttributes.getInteger(6, -1);
        this.insetEdge = obtainStyledAttributes.getInt(5, 0);
        this.dodgeInsetEdges = obtainStyledAttributes.getInt(4, 0);
        // Index 3 holds the behavior class name. hasBehavior records that the attribute is present
        // even when it is empty and no behavior is created.
        boolean hasValue = obtainStyledAttributes.hasValue(3);
        this.hasBehavior = hasValue;
        if (hasValue) {
            String string = obtainStyledAttributes.getString(3);
            LayoutBehavior inflateBehavior;
            if (string == null || string.isEmpty()) {
                inflateBehavior = null;
            } else {
                // Relative names are resolved against the app package or the widget package
                if (string.startsWith(".")) {
                    // For example, ".MyBehavior" in app a.b becomes "a.b.MyBehavior". A bare
                    // "MyBehavior" gets the widget package prefix, and a name with a dot elsewhere
                    // is used unchanged.
                    string = context.getPackageName() + string;
                } else if (string.indexOf('.') < 0) {
                    String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        string = widgetPackage + "." + string;
                    }
                }
                try {
                    // Constructors are cached in a per-thread map keyed by the resolved name, so
                    // inflating the same behavior again skips the reflective lookup.
                    ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // Passing false loads the class without running its static initializer;
                        // newInstance triggers that later.
                        constructor = Class.forName(string, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    inflateBehavior = (LayoutBehavior) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    // Any failure, such as a missing class, no matching constructor, or an
                    // exception thrown by the constructor, becomes a RuntimeException naming the
                    // class, and inflation of the layout fails.
                    throw new RuntimeException("Could not inflate Behavior subclass " + string, e);
                }
            }
            this.behavior = inflateBehavior;
        }
        // The TypedArray is recycled before the behavior callback and must not be read after this
        // line.
        obtainStyledAttributes.recycle();
        LayoutBehavior layoutBehavior = this.behavior;
        if (layoutBehavior != null) {
            layoutBehavior.onAttachedToLayoutParams(this);
        }
    }

    /**
     * Copies only the margin fields. Gravity, anchor, keyline and inset values go back to their
     * defaults, and behavior is not copied.
     */
    public LayoutParams(LayoutParams layoutParams) {
        super((ViewGroup.MarginLayoutParams) layoutParams);
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keylineIndex = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
    }

    public LayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public LayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }

    /**
     * Type 0 reads touchBlocked and type 1 reads nestedScrollBlocked; any other value returns
     * false.
     */
    public final boolean isBlocking(int i8) {
        if (i8 == 0) {
            return this.touchBlocked;
        }
        if (i8 != 1) {
            return false;
        }
        return this.nestedScrollBlocked;
    }
}
