/*
 * Shows a horizontal row of text options and highlights one selected option. Each option is sized
 * to an equal share of the screen width, but never narrower than 70dp. Tapping an option stores
 * its position in the adapter-level selectedPosition, which the holders share. It then passes the
 * option's text to the listener given at construction and redraws every row so only the new
 * selection is drawn in white.
 */
package com.belraren.mobile.ui.record.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class BeautyOptionAdapter extends RecyclerView.Adapter<BeautyOptionAdapter.OptionViewHolder> {

  /**
   * Lower bound on item width in dp; the constructor converts it to pixels once and keeps it in
   * minItemWidth.
   */
  private static final int MIN_ITEM_WIDTH_DP = 70;
  private Context context;
  private List<String> options;
  private OnOptionSelectedListener optionListener;

  private int screenWidth;

  private int minItemWidth;

  private int selectedPosition;

  public BeautyOptionAdapter(Context context, OnOptionSelectedListener listener) {
    this.context = context;
    options = new ArrayList<>();
    optionListener = listener;
    // The screen width is read once here, so item widths are computed against the width at
    // construction time.
    screenWidth = ScreenMetrics.getInstance().getScreenWidth();
    minItemWidth = DensityUtils.dpToPx(MIN_ITEM_WIDTH_DP, this.context);
  }

  @Override
  public int getItemCount() {
    return options != null ? options.size() : 0;
  }

  /**
   * Appends to the current list rather than replacing it, then moves the highlight back to the
   * first item and redraws. A null list returns early and leaves options and selection unchanged.
   */
  public void setOptions(List<String> options) {
    if (options == null) {
      return;
    }
    this.options.addAll(options);
    selectedPosition = 0;
    notifyDataSetChanged();
  }

  @Override
  public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_beauty_setting, viewGroup, false);
    // Equal split with a floor. A 1080px screen with 4 options gives 270px each. With 20 options,
    // 54px would be raised to minItemWidth. The height copies the parent's measured height.
    int width = screenWidth / options.size();
    if (width < minItemWidth) {
      width = minItemWidth;
    }

    int height = viewGroup.getMeasuredHeight();
    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
    view.setLayoutParams(lp);
    return new OptionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull OptionViewHolder optionViewHolder, int position) {
    optionViewHolder.bind(options.get(position), position);
  }

  public interface OnOptionSelectedListener {

    void onOptionSelected(String option);
  }

  public class OptionViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public OptionViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.text_view);
      textView.setOnClickListener(v -> {
        // The position is read at click time, so a recycled holder reports the item it currently
        // shows. The full refresh recolors both the old and the new selection.
        selectedPosition = getAdapterPosition();
        optionListener.onOptionSelected(options.get(selectedPosition));
        notifyDataSetChanged();
      });
    }

    public void bind(String option, int position) {
      textView.setText(option);
      // Only the row whose position matches selectedPosition gets the white color; every other row
      // gets the gray one.
      if (selectedPosition == position) {
        textView.setTextColor(context.getResources().getColor(R.color.color_white));
      } else {
        textView.setTextColor(context.getResources().getColor(R.color.record_beauty_dialog_gray));
      }
    }
  }
}
