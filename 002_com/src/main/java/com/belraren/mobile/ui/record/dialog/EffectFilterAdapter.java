/*
 * Horizontal list of filter thumbnails with names, where the selected position shows a border and
 * an opaque white name. The adapter itself is the click handler for every image. It reads the
 * position from the tag written at bind time, updates the highlight, notifies the selection
 * listener, and logs an analytics event. setSelectedPosition lets the owner move the highlight
 * without any listener call.
 */
package com.belraren.mobile.ui.record.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;

import java.util.ArrayList;
import java.util.List;

public class EffectFilterAdapter extends RecyclerView.Adapter<EffectFilterAdapter.FilterViewHolder> implements View.OnClickListener {

    /**
     * Highlighted item until setSelectedPosition or a click changes it. It starts at 0, the
     * dialog's starting index.
     */
    private int selectedPosition = 0;
    private Context context;
    private List<FilterItem> filters;

    public EffectFilterAdapter(Context context) {
        this.context = context;
        this.filters = new ArrayList<>();
    }

    /**
     * Replaces the whole list; the selected position is left as it was.
     */
    public void setFilters(List<FilterItem> filters) {
        this.filters.clear();
        this.filters.addAll(filters);

        notifyDataSetChanged();
    }

    /**
     * Changes only the highlight; no listener call and no analytics event.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored, so nothing is selected or logged.
        if (view.getTag() == null) {
            return;
        }

        // The tag is the position string written in onBindViewHolder; for example, "12" becomes
        // 12.
        selectedPosition = Integer.valueOf(String.valueOf(view.getTag()));
        // update view
        view.post(() -> notifyItemRangeChanged(0, getItemCount()));

        // The listener runs immediately, before the posted redraw has happened.
        if (filterListener != null) {
            filterListener.onFilterSelected(selectedPosition);
        }

        Bundle bundle = new Bundle();
        // Position 12 is logged with id "f12".
        bundle.putString("id", "f" + selectedPosition);
        AppAnalytics.logEvent(AnalyticsEvents.FILTER_CLICK, bundle);
    }

    public static final class FilterItem {

        public int imageUrl;
        public String name;

        public FilterItem(int imageUrl, String name) {
            this.imageUrl = imageUrl;
            this.name = name;
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_effect_filter, viewGroup, false);

        return new FilterViewHolder(view);
    }

    private OnFilterSelectedListener filterListener;

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        filterListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder viewHolder, int position) {

        FilterItem item = filters.get(position);
        // INVISIBLE rather than GONE keeps the border's space, so items do not change size when
        // selection moves.
        viewHolder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        ImageLoaderHelper.getLoader().loadImage(item.imageUrl, viewHolder.image);
        // The tag is rewritten on every bind, so a recycled view reports the position it now
        // shows.
        viewHolder.image.setTag("" + position);
        viewHolder.image.setOnClickListener(this);

        viewHolder.nameText.setText(item.name);
        // Opaque white for the selected name; a partly transparent white for the rest.
        viewHolder.nameText.setTextColor(position == selectedPosition ? 0xffffffff : 0xb3ffffff);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public static final class FilterViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        View border;
        TextView nameText;


        public FilterViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.filter_image);
            border = itemView.findViewById(R.id.filter_border);
            nameText = itemView.findViewById(R.id.filter_name);
        }
    }

    public interface OnFilterSelectedListener {

        void onFilterSelected(int position);
    }
}
