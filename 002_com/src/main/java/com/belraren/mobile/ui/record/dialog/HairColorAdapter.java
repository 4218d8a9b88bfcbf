/*
 * Horizontal list of hair color choices, built on the same item layout as the filter list and with
 * the same border and name highlighting. Each holder attaches its click handler once in its
 * constructor. The handler sets the shared selected position, redraws the list, and hands the
 * tapped HairColorItem to the listener. The first item is highlighted until a tap changes it.
 */
package com.belraren.mobile.ui.record.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.util.Pair2;

import java.util.ArrayList;
import java.util.List;

public class HairColorAdapter extends RecyclerView.Adapter<HairColorAdapter.HairColorViewHolder> {

  private Context context;
  private List<HairColorItem> colors;
  private OnHairColorSelectedListener colorListener;

  /**
   * Index into colors; starts at 0, so the first item is highlighted before any tap.
   */
  private int selectedPosition = 0;

  public HairColorAdapter(Context context) {
    this.context = context;
    colors = new ArrayList<>();
  }

  @Override
  public int getItemCount() {
    return colors != null ? colors.size() : 0;
  }

  /**
   * Replaces the list contents; selectedPosition is not reset.
   */
  public void setColors(List<HairColorItem> colors) {
    this.colors.clear();
    this.colors.addAll(colors);

    notifyDataSetChanged();
  }

  @Override
  public HairColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_effect_filter, viewGroup, false);

    return new HairColorViewHolder(view);
  }

  public void setOnHairColorSelectedListener(OnHairColorSelectedListener listener) {
    this.colorListener = listener;
  }

  @Override
  public void onBindViewHolder(@NonNull HairColorViewHolder hairColorViewHolder, int position) {
    HairColorItem item = colors.get(position);
    hairColorViewHolder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

    ImageLoaderHelper.getLoader().loadImage(item.imageUrl, hairColorViewHolder.image);
    // The tag is written but not read by the click handler, which uses getAdapterPosition instead.
    hairColorViewHolder.image.setTag("" + position);

    hairColorViewHolder.nameText.setText(item.name);
    hairColorViewHolder.nameText.setTextColor(
        position == selectedPosition ? 0xffffffff : 0xb3ffffff);
  }

  public static final class HairColorItem {
    public Pair2<Integer, Integer> colorPair;
    public String name;
    public int imageUrl;
    public int id;

    public HairColorItem(int id, int imageUrl, String name, Pair2 colorPair) {
      this.id = id;
      this.imageUrl = imageUrl;
      this.name = name;
      this.colorPair = colorPair;
    }
  }

  public interface OnHairColorSelectedListener {

    void onHairColorSelected(HairColorItem hairColorItem);
  }

  public final class HairColorViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView image;
    View border;
    TextView nameText;

    public HairColorViewHolder(View itemView) {
      super(itemView);

      image = itemView.findViewById(R.id.filter_image);
      border = itemView.findViewById(R.id.filter_border);
      nameText = itemView.findViewById(R.id.filter_name);

      // Attached once per holder, not per bind. The index comes from getAdapterPosition() at click time, so a
      // rebound holder reports its current item.
      image.setOnClickListener(view -> {
        selectedPosition = getAdapterPosition();
        // The list is redrawn before the listener is called; the listener runs only if one is set.
        notifyDataSetChanged();
        if (colorListener != null) {
          colorListener.onHairColorSelected(colors.get(selectedPosition));
        }
      });
    }
  }
}
