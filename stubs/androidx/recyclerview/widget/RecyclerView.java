// Stand-in for androidx.recyclerview.widget.RecyclerView (served only as an AAR, on no class path):
// a plain ViewGroup; StyleHolder only counts and gets its children.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
