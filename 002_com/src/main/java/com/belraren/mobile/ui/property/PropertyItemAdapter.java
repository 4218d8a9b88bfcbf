/*
 * Pager adapter that inflates one grid page for each list of items. For every item it adds a
 * PropertyItemView at row index/4 and column index%4, with equal column weights. It selects the
 * first cell of page 0 once per adapter, and through PropertyItemView.setSelected that selection
 * notifies PropertySelectionManager.
 */
package com.belraren.mobile.ui.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belraren.mobile.model.property.Property;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyItemAdapter extends PagerAdapter {

  private Context context;
  private final int columns = 4;
  private List<List<Property.PropertyItem>> pages = new ArrayList<>();
  /**
   * Set once the default cell has been selected, so page 0 being instantiated again after the
   * pager drops it does not select that cell a second time.
   */
  private boolean hasSelectedDefault;

  public PropertyItemAdapter(Context context) {
    this.context = context;
  }

  /**
   * Copies the pages into the adapter's own list; an argument that StringUtils.isEmpty reports as
   * empty leaves zero pages.
   */
  public void setPages(List<List<Property.PropertyItem>> pages) {
    this.pages.clear();
    if (!StringUtils.isEmpty(pages)) {
      this.pages.addAll(pages);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View root = LayoutInflater.from(context).inflate(R.layout.layout_property_grid, null);
    List<Property.PropertyItem> items = pages.get(position);

    GridLayout gridLayout = root.findViewById(R.id.property_grid);

    for (int index = 0; index < items.size(); ++index) {
      Property.PropertyItem item = items.get(index);
      PropertyItemView itemView = new PropertyItemView(context);
      itemView.setData(item);
      // A tap toggles selection; the cell's setSelected reports to the manager, which then unmarks
      // the other cells.
      itemView.setOnClickListener(v -> itemView.setSelected(!itemView.isSelected()));
      // For example, item 5 on a page goes to row 1, column 1.
      int rowIndex = index / columns;
      int columnIndex = index % columns;
      itemView.setPosition(position, rowIndex, columnIndex);
      GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(rowIndex),
          GridLayout.spec(columnIndex, 1f));
      lp.width = 0; // the columns share the grid equally (weight 1), however wide a cell's texts
      itemView.setLayoutParams(lp);
      if (!hasSelectedDefault && rowIndex == 0 && columnIndex == 0 && position == 0) {
        hasSelectedDefault = true;
        itemView.setSelected(true);
      }
      gridLayout.addView(itemView);
    }
    // The page root is both added to the container and returned as the key; isViewFromObject
    // compares it by identity and destroyItem removes it.
    container.addView(root);
    return root;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return (view == object);
  }
}
