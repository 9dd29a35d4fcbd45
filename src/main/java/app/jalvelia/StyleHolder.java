/*
 * Holds three Object slots, owner, data and extra, whose types depend on which constructor set
 * kind, so one class serves several separate helpers. Kind 2 wraps a RecyclerView host with a
 * HiddenIndex and a list of hidden views, and answers child index and count queries. Kind 7 wraps
 * a Context and a TypedArray to resolve drawables, color lists and fonts. Kind 8 measures and lays
 * out constraint children with one shared MeasureResult. Kind 1 returns hidden views to a
 * ViewPool, and kind 5 builds ValueSource objects. Methods assume their own kind's slot types, so
 * a holder of another kind typically fails at a cast.
 */
package app.jalvelia;

import proto.compare.ActivityHolder;

import checks.Preconditions;

import providers.Provider;

import descriptors.ClassifierDescriptor;
import descriptors.ScopeHolder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeHelper;

import values.SourceOwner;
import values.ValueSource;

import compat.FontCallback;

import metadata.MetadataHolder;

import fontload.FontResourceLoader;

import host.HostHolder;

import childhelper.HiddenIndex;
import childhelper.HiddenView;

import pool.ViewPool;

import constraint.ConstraintChild;
import constraint.ConstraintLayout;

import measuring.MeasureResult;

import measurer.Measurer;

import provision.LayoutProvider;

import items.ItemSource;

import arguments.ArgumentRange;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class StyleHolder implements LayoutProvider
{
    // selects which of the holder's roles this instance plays
    public final int kind;
    public Object owner;
    public Object data;
    public Object extra;
    // download paths (StubDownloadThread): file name, File and absolute path
    public Object fileName;
    public Object file;
    public Object filePath;

    /**
     * Kind 0 sets no slot, and toString falls back to Object's version.
     */
    public StyleHolder()
    {
        this.kind = 0;
    }
    /**
     * Builds a kind 7 holder around a fresh TypedArray. recycleAttributes must be called once
     * reading is done, and the holder's attribute reads must not run after that.
     */
    public static StyleHolder obtainStyled(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes)
    {
        return new StyleHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    /**
     * Checks every hidden entry from {@code fromIndex} on; {@code value} is returned unchanged.
     */
    public int adjustForHidden(int value, int fromIndex)
    {
        // Requires kind 2, where extra is the hidden-view list.
        ArrayList array = (ArrayList) extra;
        int size = array.size();
        // getClass() only forces a NullPointerException on a null entry. A fromIndex at or past the list
        // size skips the loop.
        for (int i = fromIndex; i < size; i++)
        {
            HiddenView hiddenView = (HiddenView) array.get(i);
            hiddenView.getClass();
        }
        return value;
    }

    /**
     * Gets the {@link View} at the given index from the attached RecyclerView.
     *
     * @param index the index of the wanted child
     * @return a view at that index or null if it doesn't exist
     */
    public View getChildViewAt(int index)
    {
        // A -1 from getChildIndex is passed straight to RecyclerView.getChildAt, which returns
        // null for an index out of range.
        int childIndex = getChildIndex(index);
        HostHolder hostHolder = (HostHolder)owner;
        return ((RecyclerView) hostHolder.recyclerView).getChildAt(childIndex);
    }

    /**
     * Maps a position counted among visible children to a raw RecyclerView child index. Starting
     * at i, each pass takes index minus hiddenBefore(index) as the visible position and jumps
     * forward by the shortfall until that position equals i, then steps past hidden entries.
     * Example: if hiddenBefore(2) is 1, step is 2 - (2 - 1) = 1, so index 3 is tried next; if
     * hiddenBefore(3) is also 1, step is 0 and 3 is returned unless isHidden(3). A negative i, or
     * running past the child count, gives -1.
     */
    public int getChildIndex(int i)
    {
        int step;

        if (i < 0) return -1;

        HostHolder hostHolder = (HostHolder)owner;
        int recyclerViewChildCount = ((RecyclerView) hostHolder.recyclerView).getChildCount();
        for (int index = i; index < recyclerViewChildCount; index += step)
        {
            HiddenIndex hiddenHelper = (HiddenIndex) data;
            step = i - (index - hiddenHelper.hiddenBefore(index));
            if (step == 0)
            {
                while (hiddenHelper.isHidden(index))
                {
                    index++;
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Gives raw access with no hidden-view translation, unlike getChildViewAt.
     */
    public View getChildAt2(int i)
    {
        HostHolder hostHolder = (HostHolder)owner;
        return ((RecyclerView) hostHolder.recyclerView).getChildAt(i);
    }
    /**
     * @return the number of children RecyclerView has minus the hidden children
     */
    public int getChildCount()
    {
        HostHolder hostHolder = (HostHolder)owner;
        return ((RecyclerView) hostHolder.recyclerView).getChildCount() - ((ArrayList)extra).size();
    }

    /**
     * Returns the raw count, hidden children included.
     */
    public int getChildCount2()
    {
        HostHolder hostHolder = (HostHolder)owner;
        return ((RecyclerView) hostHolder.recyclerView).getChildCount();
    }
    /**
     * Kind 7. A non-zero resource id is resolved through ThemeHelper with the owner context. An
     * inline value, such as a literal color, has resource id 0 and falls back to the TypedArray's
     * own getDrawable.
     */
    public Drawable getDrawable(int index)
    {
        TypedArray typedArray = (TypedArray)data;
        int resourceId;
        if (typedArray.hasValue(index) && (resourceId = typedArray.getResourceId(index, 0)) != 0)
        {
            Context context = (Context)owner;
            return ThemeHelper.getDrawable(context, resourceId);
        }
        return typedArray.getDrawable(index);
    }
    /**
     * Kind 7. A resource id is tried through the owner context first; a missing id or a null
     * result falls back to the TypedArray.
     */
    public ColorStateList getColorStateList2(int index)
    {
        TypedArray typedArray = (TypedArray)data;
        int resourceId;
        if (typedArray.hasValue(index) && (resourceId = typedArray.getResourceId(index, 0)) != 0)
        {
            Object themeHelper = ThemeHelper.instance;
            ColorStateList colorStateList = ((Context)owner).getColorStateList(resourceId);
            if (colorStateList != null)
            {
                return colorStateList;
            }
        }
        return typedArray.getColorStateList(index);
    }
    /**
     * Returns null when the attribute holds no resource id or when the context is restricted.
     * extra is created once as a TypedValue and reused by later calls on this holder.
     */
    public Typeface getFont(int index, int style, FontCallback fontCallback)
    {
        int resourceId = ((TypedArray)data).getResourceId(index, 0);
        if (resourceId == 0)
        {
            return null;
        }
        else
        {
            if (extra == null)
            {
                extra = new TypedValue();
            }
            return !((Context)owner).isRestricted() ? FontResourceLoader.load((Context)owner, resourceId, (TypedValue)extra, style, fontCallback, true) : null;
        }
    }

    /**
     * Kind 8. data is one MeasureResult reused for every child: the child's behaviours and size
     * are copied in, the flags are reset, measurer.measure fills the result fields, and those
     * fields are copied back to the child. The return value is the measured flag as the measurer
     * left it, starting from false.
     */
    public boolean measureChild(Measurer measurer, ConstraintChild constraintChild, boolean useCache)
    {
        MeasureResult result = (MeasureResult)data;
        result.horizontalBehavior = constraintChild.dimensions[0];
        result.verticalBehavior = constraintChild.dimensions[1];
        result.width = constraintChild.getWidth();
        result.height = constraintChild.getHeight();
        result.measured = false;
        result.useCache = useCache;
        boolean horizontalMatchConstraint = result.horizontalBehavior == 3;
        boolean verticalMatchConstraint = result.verticalBehavior == 3;
        boolean horizontalUseRatio = horizontalMatchConstraint && constraintChild.ratio > 0.0f;
        boolean verticalUseRatio = verticalMatchConstraint && constraintChild.ratio > 0.0f;
        int[] matchConstraints = constraintChild.matchConstraints;
        // For each axis on its own, a behaviour of 3 with a positive ratio and a matchConstraints
        // entry of 4 is passed to the measurer as 1. Example: dimensions {3, 2}, ratio 1.5 and
        // matchConstraints {4, 0} give horizontal 1 and vertical 2, while a ratio of 0 keeps 3.
        if (horizontalUseRatio && matchConstraints[0] == 4)
        {
            result.horizontalBehavior = 1;
        }
        if (verticalUseRatio && matchConstraints[1] == 4)
        {
            result.verticalBehavior = 1;
        }
        measurer.measure(constraintChild, result);
        constraintChild.setWidth(result.resultWidth);
        constraintChild.setHeight(result.resultHeight);
        constraintChild.hasBaseline = result.resultHasBaseline;
        // hasBaseline ends up true only when the reported baseline is positive; for example, a
        // baseline of 0 leaves it false.
        constraintChild.hasBaseline = (constraintChild.baseline = result.resultBaseline) > 0;
        // useCache is true only while measure runs on the shared result.
        result.useCache = false;
        return result.measured;
    }

    /**
     * Kind 7; the holder's TypedArray must not be read after this.
     */
    public void recycleAttributes()
    {
        ((TypedArray)data).recycle();
    }

    /**
     * Kind 1. Each HiddenView drops its view reference before going back to the owner ViewPool, so
     * pooled entries keep no view alive. The caller's list is then emptied.
     */
    public void recycleViews(ArrayList list)
    {
        for (int i = 0, size = list.size(); i < size; i++)
        {
            HiddenView hiddenView = (HiddenView) list.get(i);
            hiddenView.view = null;
            ((ViewPool) owner).release(hiddenView);
        }
        list.clear();
    }

    /**
     * Applies the new size with wrapWidth and wrapHeight zeroed, then restores the saved values
     * with negatives clamped to 0. For example, a saved wrapWidth of -5 comes back as 0, while 40
     * stays 40. updateHierarchy runs on the layout held in extra, which need not be the argument.
     */
    public void layoutWidget(ConstraintLayout constraintLayout, int width, int height)
    {
        int wrapWidth = constraintLayout.wrapWidth;
        int wrapHeight = constraintLayout.wrapHeight;
        constraintLayout.wrapWidth = 0;
        constraintLayout.wrapHeight = 0;
        constraintLayout.setWidth(width);
        constraintLayout.setHeight(height);
        if (wrapWidth < 0)
        {
            constraintLayout.wrapWidth = 0;
        }
        else
        {
            constraintLayout.wrapWidth = wrapWidth;
        }
        if (wrapHeight < 0)
        {
            constraintLayout.wrapHeight = 0;
        }
        else
        {
            constraintLayout.wrapHeight = wrapHeight;
        }
        ((ConstraintLayout) extra).updateHierarchy();
    }

    /**
     * Kind 5. Builds a new ValueSource from the three slots on every call; nothing is cached.
     */
    @Override
    public Object get()
    {
        return new ValueSource((SourceOwner) extra, (Provider) owner, (ScopeHolder) data);
    }
    @Override
    public String toString()
    {
        // Only kind 2 prints its HiddenIndex followed by ", hidden list:" and the hidden list
        // size.
        switch (kind)
        {
            case 2:
                StringBuilder builder = new StringBuilder();
                builder.append(((HiddenIndex) data).toString());
                builder.append(", hidden list:");
                builder.append(((ArrayList) extra).size());
                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 2 starts with an empty HiddenIndex and an empty hidden list.
     */
    public StyleHolder(HostHolder host)
    {
        this.kind = 2;
        this.owner = host;
        this.data = new HiddenIndex();
        this.extra = new ArrayList();
    }

    /**
     * Kind 1 has a ViewPool created with 30 as owner, and data and extra start as empty lists.
     */
    public StyleHolder(ItemSource itemSource)
    {
        this.kind = 1;
        this.owner = new ViewPool(30);
        this.data = new ArrayList();
        this.extra = new ArrayList();
    }

    /**
     * Kind 3. Only argumentRange is null-checked; arr and method are stored as given.
     */
    public StyleHolder(ArgumentRange argumentRange, List[] arr, Method method)
    {
        this.kind = 3;
        Preconditions.checkNotNullParameter(argumentRange, "argumentRange");
        this.owner = argumentRange;
        this.data = arr;
        this.extra = method;
    }

    /**
     * Kind 4. classifierDescriptor and arguments are null-checked, while the holder s is kept in
     * extra unchecked.
     */
    public StyleHolder(ClassifierDescriptor classifierDescriptor, List arguments, StyleHolder s)
    {
        this.kind = 4;
        Preconditions.checkNotNullParameter(classifierDescriptor, "classifierDescriptor");
        Preconditions.checkNotNullParameter(arguments, "arguments");
        this.owner = classifierDescriptor;
        this.data = arguments;
        this.extra = s;
    }

    /**
     * Kind 7. extra stays null until getFont needs a TypedValue.
     */
    public StyleHolder(Context context, TypedArray typedArray)
    {
        this.kind = 7;
        this.owner = context;
        this.data = typedArray;
    }

    /**
     * Kind 5. The slot order differs from the parameter order: sourceOwner goes in extra and
     * provider in owner, which is the layout get() reads.
     */
    public StyleHolder(SourceOwner sourceOwner, Provider provider, ScopeHolder scopeHolder)
    {
        this.kind = 5;
        this.extra = sourceOwner;
        this.owner = provider;
        this.data = scopeHolder;
    }

    /**
     * Kind 8. One MeasureResult is created here and reused by every measureChild call.
     */
    public StyleHolder(ConstraintLayout constraintLayout)
    {
        this.kind = 8;
        this.owner = new ArrayList();
        this.data = new MeasureResult();
        this.extra = constraintLayout;
    }

    /**
     * Kind 6. extra is a ConcurrentHashMap, which rejects null keys and null values.
     */
    public StyleHolder(MetadataHolder metadataHolder, ActivityHolder activityHolder)
    {
        this.kind = 6;
        this.owner = metadataHolder;
        this.data = activityHolder;
        this.extra = new ConcurrentHashMap();
    }


}
