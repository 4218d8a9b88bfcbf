/*
 * Keeps the inflated view as rootView, so getRootView returns the same object that
 * RecyclerView.ViewHolder stores as itemView.
 */
package com.belraren.mobile.widgets.recycler.holder;

import android.view.View;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter;

public class RootViewHolder extends AdapterViewHolder {

    private View rootView;

    public RootViewHolder(final View view, final BaseRecyclerAdapter listener) {
        super(view, listener);
        this.rootView = view;
    }

    public View getRootView() {
        return rootView;
    }
}
