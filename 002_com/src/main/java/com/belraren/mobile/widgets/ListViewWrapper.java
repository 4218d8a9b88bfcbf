package com.belraren.mobile.widgets;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fills a plain ViewGroup (a LinearLayout inside a scroll view) from an adapter, one child per
 * item, for short lists that don't need recycling. Every data change rebuilds all rows.
 */
public class ListViewWrapper {

    private final ViewGroup container;
    private ListAdapterBase adapter;

    public ListViewWrapper(ViewGroup container) {
        this.container = container;
    }

    public void setAdapter(ListAdapterBase adapter) {
        this.adapter = adapter;
        adapter.wrapper = this;
        refresh();
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ItemViewHolderBase holder = adapter.createViewHolder(container, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            container.addView(holder.itemView);
        }
    }

    /**
     * Data for the rows. Subclasses give the count and either createViewHolder/bindViewHolder or
     * onCreateViewHolder/onBindViewHolder.
     */
    public abstract static class ListAdapterBase<VH extends ItemViewHolderBase> {

        ListViewWrapper wrapper;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public VH createViewHolder(ViewGroup parent, int type) {
            return onCreateViewHolder(parent, type);
        }

        public VH onCreateViewHolder(ViewGroup parent, int type) {
            throw new UnsupportedOperationException("createViewHolder not implemented");
        }

        public void bindViewHolder(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        public void onBindViewHolder(VH holder, int position) {
        }

        /**
         * Rebuilds the rows of the list this adapter is set on.
         */
        public void notifyDataChanged() {
            if (wrapper != null) {
                wrapper.refresh();
            }
        }

        public void notifyDataSetChanged() {
            notifyDataChanged();
        }
    }

    /**
     * Holds one row's view.
     */
    public static class ItemViewHolderBase {
        public final View itemView;

        public ItemViewHolderBase(View itemView) {
            this.itemView = itemView;
        }
    }
}
