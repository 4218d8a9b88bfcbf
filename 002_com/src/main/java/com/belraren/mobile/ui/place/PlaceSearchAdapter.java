/*
 * Shows place search results in a list built on LoadMoreAdapter, whose data-row hooks are
 * implemented here. Each entry of places becomes a row: entries that are PlaceInfoSnapshot
 * instances get a remove row, and all others get a place row with name, vicinity and distance.
 * setPlaces and clearPlaces replace the list, refresh every row and then toggle the optional empty
 * view. Row taps reach the PlaceSearchListener given to the constructor.
 */
package com.belraren.mobile.ui.place;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.place.DistanceInfo;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchAdapter extends LoadMoreAdapter {
    /**
     * View type codes returned by getDataViewType and read back in createDataViewHolder and
     * bindDataViewHolder.
     */
    private static final int TYPE_REMOVE = 0;
    private static final int TYPE_PLACE = 1;

    /**
     * Remove rows call onRemoveSearchClick; place rows call onPlaceClick with the PlaceInfo bound
     * to that row.
     */
    public interface PlaceSearchListener {
        void onRemoveSearchClick();
        void onPlaceClick(PlaceInfo placeInfo);
    }
    /**
     * May be null; each click handler checks it before calling.
     */
    private PlaceSearchListener listener;
    /**
     * Owned by the adapter: setPlaces copies the given elements in, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<PlaceInfo> places = new ArrayList<>();
    /**
     * Optional view that is shown while the list is empty.
     */
    private View emptyView;

    public PlaceSearchAdapter(Context context, PlaceSearchListener listener) {
        super(context);
        this.listener = listener;
    }

    private void updateEmptyView() {
        // Without an empty view the adapter keeps working; only the visibility toggle is skipped.
        if (emptyView == null) {
            return;
        }
        if (StringUtils.isEmpty(places)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REMOVE) {
            return new RemoveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remove_search_place, parent, false));
        }
        return new PlaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_place, parent, false));
    }

    @Override
    protected int getDataViewType(int position) {
        // position indexes places directly, so it must lie in 0..size-1; the type depends on the
        // element's runtime class, not on any field.
        if (places.get(position) instanceof PlaceInfoSnapshot) {
            return TYPE_REMOVE;
        }
        return TYPE_PLACE;
    }

    @Override
    protected int getDataCount() {
        return places.size();
    }

    public void clearPlaces() {
        places.clear();
        notifyDataSetChanged();
        updateEmptyView();
    }

    public void setPlaces(List<PlaceInfo> data, int requestType) {
        places.clear();
        places.addAll(data);
        // Rows refresh first, then the empty view, so both reflect the same new list.
        notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Remove rows need no binding here, because their click handler is set once when the
        // holder is created.
        if (getDataViewType(position) == TYPE_PLACE) {
            PlaceViewHolder holder = (PlaceViewHolder) viewHolder;
            final PlaceInfo data = places.get(position);
            String name = data.name;
            if (!StringUtils.isEmpty(name)) {
                String query = data.query;
                if (!StringUtils.isEmpty(query)) {
                    // highlightQuery appends to the title, so a recycled row's old text must be
                    // cleared first or it would stay in front of the new name.
                    holder.titleView.setText("");
                    holder.highlightQuery(name, query);
                } else {
                    holder.titleView.setText(name);
                }
            } else {
                // Empty text here and in the branches below clears values that a recycled row
                // showed for an earlier place.
                holder.titleView.setText("");
            }
            String address = data.vicinity;
            if (!StringUtils.isEmpty(address)) {
                holder.addressView.setText(data.vicinity);
            } else {
                holder.addressView.setText("");
            }
            DistanceInfo distance = data.distance;
            if (distance != null && !StringUtils.isEmpty(distance.text)) {
                holder.distanceView.setText(data.distance.text);
            } else {
                holder.distanceView.setText("");
            }
            // The lambda captures this row's PlaceInfo, and each bind replaces the previous
            // handler, so a tap reports the place now shown.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlaceClick(data);
                }
            });
        }
    }

    private class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView addressView;
        TextView distanceView;
        public PlaceViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_title_item_place);
            addressView = (TextView)itemView.findViewById(R.id.tv_address_item_place);
            distanceView = (TextView)itemView.findViewById(R.id.tv_distance_item_place);
        }

        /**
         * Rebuilds name as appended spans: white for unmatched text, yellow for each match. For
         * example, name "Park Lane" with query "park" appends "" in white, "Park" in yellow, then "
         * Lane". query must be non-empty, or the loop would match at cursor forever; the caller
         * checks this.
         */
        public void highlightQuery(String name, String query) {
            // Matching runs on a lowercased copy while substrings come from name, so the shown
            // text keeps its case; query is compared as given, so it matches only text equal to
            // the lowercased name.
            String tempStr = name.toLowerCase();
            int cursor = 0;
            // highlight the query text to yellow
            while (true) {
                int foundIndex = tempStr.indexOf(query, cursor);
                if (foundIndex == -1) {
                    break;
                }
                Spannable spannable = new SpannableString(name.substring(cursor, foundIndex));
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.append(spannable);

                spannable = new SpannableString(name.substring(foundIndex, foundIndex+query.length()));
                span = new ForegroundColorSpan(Color.parseColor("#fff13f"));
                spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.append(spannable);

                // Skipping past the whole match keeps matches from overlapping: name "aaa" with
                // query "aa" highlights only the first two letters.
                cursor = foundIndex + query.length();
            }

            // The text after the last match, or the whole name when nothing matched, is appended
            // without a span.
            titleView.append(name.substring(cursor));
        }
    }

    private class RemoveViewHolder extends RecyclerView.ViewHolder {
        public RemoveViewHolder(View itemView) {
            super(itemView);
            // Set once per holder, since every remove row does the same thing.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRemoveSearchClick();
                }
            });
        }
    }

    /**
     * Visibility is not applied here; it first changes on the next setPlaces or clearPlaces call.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
