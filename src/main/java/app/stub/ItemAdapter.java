/*
 * Backs a list view with ListItem entries, each shown as a row with an icon and a label. getView
 * inflates a listicon_item row only when no recycled view is passed in. It stores the row's two
 * child views in an ItemViewHolder tag, then rebinds the icon and label from the item at that
 * position on every call.
 */
package app.stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.watchmanagerstub.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends BaseAdapter {
  public final List items;
  public final Activity activity;

  public ItemAdapter(Activity activity, ArrayList items) {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    // Returns the item's label string rather than the ListItem itself, so callers of getItem
    // receive text.
    return ((ListItem) this.items.get(position)).label;
  }

  @Override
  public final long getItemId(int position) {
    // The position doubles as the row id.
    return position;
  }

  @Override
  public final View getView(int position, View view, ViewGroup viewGroup) {
    if (view == null) {
      // With a null root, the layout params declared on the row's XML root are not applied during
      // inflation.
      view = this.activity.getLayoutInflater().inflate(R.layout.listicon_item, (ViewGroup) null);
      ItemViewHolder itemViewHolder = new ItemViewHolder();
      itemViewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
      itemViewHolder.title = (TextView) view.findViewById(R.id.app_name);
      view.setTag(itemViewHolder);
    }
    // Recycled and new rows both reach this point with a holder tag, so one rebinding path serves
    // both.
    ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
    itemViewHolder.icon.setImageDrawable(((ListItem) this.items.get(position)).icon);
    itemViewHolder.title.setText(((ListItem) this.items.get(position)).label);
    return view;
  }
}
