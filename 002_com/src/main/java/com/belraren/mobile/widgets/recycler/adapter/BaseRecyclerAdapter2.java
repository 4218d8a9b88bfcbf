package com.belraren.mobile.widgets.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list in three runs: header items, content items, footer items. Subclasses give the count and
 * the create and bind calls of each run; content items may have their own view types (0 and up),
 * headers and footers get reserved negative types.
 */
public abstract class BaseRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_HEADER = Integer.MIN_VALUE;
    protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    protected abstract int getHeaderItemCount();

    protected abstract int getContentItemCount();

    protected abstract int getFooterItemCount();

    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup container, int itemViewType);

    protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup container, int itemViewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup container, int itemViewType);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The view type of the content item at position (counted within the content run).
     */
    protected int getContentItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderItemCount();
        if (position < headers) {
            return TYPE_HEADER;
        }
        int contents = getContentItemCount();
        if (position < headers + contents) {
            return getContentItemViewType(position - headers);
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderItemCount();
        if (position < headers) {
            onBindHeaderViewHolder(holder, position);
            return;
        }
        int contents = getContentItemCount();
        if (position < headers + contents) {
            onBindContentViewHolder(holder, position - headers);
        } else {
            onBindFooterViewHolder(holder, position - headers - contents);
        }
    }
}
