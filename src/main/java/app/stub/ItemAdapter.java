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

  /**
   * The list is kept rather than copied, and every entry must be a ListItem or the casts fail.
   */
  public ItemAdapter(Activity activity, ArrayList arrayList) {
    this.activity = activity;
    this.items = arrayList;
  }

  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int i8) {
    // Returns the label, not the ListItem itself.
    return ((ListItem) this.items.get(i8)).label;
  }

  @Override
  public final long getItemId(int i8) {
    // The position doubles as the id, so ids do not follow items when the list changes.
    return i8;
  }

  @Override
  public final View getView(int i8, View view, ViewGroup viewGroup) {
    // Only a new row inflates and looks up its child views. Recycled rows reuse the holder in
    // their tag.
    if (view == null) {
      view = this.activity.getLayoutInflater().inflate(R.layout.listicon_item, (ViewGroup) null);
      ItemViewHolder itemViewHolder = new ItemViewHolder();
      itemViewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
      itemViewHolder.title = (TextView) view.findViewById(R.id.app_name);
      view.setTag(itemViewHolder);
    }
    ItemViewHolder itemViewHolder2 = (ItemViewHolder) view.getTag();
    itemViewHolder2.icon.setImageDrawable(((ListItem) this.items.get(i8)).icon);
    itemViewHolder2.title.setText(((ListItem) this.items.get(i8)).label);
    return view;
  }
}
