/*
 * Shows video cover thumbnails with at most one selected. DefaultVideoCoverInfo entries are shown
 * as loading rows, and every other entry is a tappable thumbnail. A tap goes through selectItem,
 * which moves selectedPosition, redraws the new and old rows, and reports the selected item to
 * onItemSelected before onItemClicked gets the position. The list is replaced wholesale by
 * setItems or addLoadingPlaceholders, or grown at either end by addItems. Binding reads
 * selectedPosition, so the highlight follows whatever row sits at that index.
 */
package com.belraren.mobile.ui.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.video.cover.DefaultVideoCoverInfo;
import com.belraren.mobile.ui.video.cover.VideoCoverInfo;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RightNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private static final int LOADING_COUNT = 10;

    /**
     * -1 means nothing is selected. It equals RecyclerView.NO_POSITION, which selectItem checks
     * before redrawing the old row.
     */
    private int selectedPosition = -1;
    private List<VideoCoverInfo> items;
    private ThumbnailListener listener;

    RightNavAdapter(ThumbnailListener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Redraws the new row first, then reports it. The report is dropped for out-of-range indices
     * or loading placeholders, but the index is stored anyway.
     */
    private void selectPosition(int position) {
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition);
        notifySelectedItem();
    }

    private boolean isSelected(int position) {
        return position == selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_nav_thumbnail_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_nav_thumbnail, parent, false);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(view);
        viewHolder.itemView.setOnClickListener((v) -> {
            // The holder may have left the adapter since the tap; it then has no position and the
            // tap is ignored.
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Goes on only when AnimationHelper.isDoubleClick() returns false, so a tap it flags
            // neither reselects nor reaches the listener.
            if (!AnimationHelper.isDoubleClick()) {
                selectItem(position);
                listener.onItemClicked(position);
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list with LOADING_COUNT (10) DefaultVideoCoverInfo entries, which
     * getItemViewType turns into loading rows. selectedPosition is left as it was.
     */
    public void addLoadingPlaceholders() {
        List<VideoCoverInfo> temp = new ArrayList<>();
        for (int i = 0; i < LOADING_COUNT; i++) {
            temp.add(new DefaultVideoCoverInfo());
        }
        setItems(temp);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is not an instance, so it counts as VIEW_TYPE_ITEM; the null check in
        // onBindViewHolder covers that case.
        if (items.get(position) instanceof DefaultVideoCoverInfo) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    private void notifySelectedItem() {
        if (selectedPosition < 0 || this.selectedPosition >= this.items.size()) {
            return;
        }
        if (getItemViewType(selectedPosition) != VIEW_TYPE_ITEM) {
            return;
        }
        VideoCoverInfo info = items.get(selectedPosition);
        listener.onItemSelected(info);
    }

    /**
     * Example: moving from 2 to 5 redraws and reports row 5, then redraws row 2 without its
     * highlight. Selecting the current row redraws it twice.
     */
    void selectItem(int index) {
        int lastPosition = this.selectedPosition;
        selectPosition(index);
        if (lastPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(lastPosition);
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later adds or removes on the caller's
     * list don't show. The full refresh rebinds every row.
     */
    void setItems(List<VideoCoverInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != VIEW_TYPE_ITEM) {
            return;
        }
        ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
        if (items.get(position) == null) {
            return;
        }
        viewHolder.bind(position, items.get(position));
    }

    /**
     * Returns early when StringUtils.isEmpty reports no items. With 10 rows shown and 5 new ones,
     * load-more inserts at 0..4 and shifts the old rows to 5..14, while the other branch appends
     * at 10..14.
     */
    void addItems(List<VideoCoverInfo> items, boolean isLoadMore) {
        if (StringUtils.isEmpty(items)) {
            return;
        }
        if (isLoadMore) {
            // Prepends the new items in front of the current ones
            this.items.addAll(0, items);
            notifyItemRangeInserted(0, items.size());
        } else {
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }

    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private View highlightView;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_cover_profile_right_nav);
            highlightView = itemView.findViewById(R.id.view_highlight_item_profile_right_nav);
        }

        void bind(int pos, VideoCoverInfo info) {
            // Sets the highlight from the current selection on every bind, so a recycled holder
            // drops a highlight left from its previous row.
            ImageLoaderHelper.getLoader().displayImage(info.getCoverUrl(), coverImage);
            setHighlighted(isSelected(pos));
        }

        void setHighlighted(boolean highlighted) {
            // The highlight view is looked up by id at construction and may be null if the layout
            // lacks it.
            if (highlightView == null) {
                return;
            }
            highlightView.setVisibility(highlighted ? View.VISIBLE : View.GONE);
        }
    }

    public interface ThumbnailListener {
        void onItemSelected(VideoCoverInfo info);

        void onItemClicked(int position);
    }
}
