/*
 * Ties a RecyclerView holder to the adapter that created it. getListener returns that adapter, and
 * FooterViewHolder.setState does nothing while it is null.
 */
package com.belraren.mobile.widgets.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter;

public class AdapterViewHolder extends RecyclerView.ViewHolder {

    private BaseRecyclerAdapter listener;

    public AdapterViewHolder(final View view, final BaseRecyclerAdapter listener) {
        super(view);
        this.listener = listener;
    }

    public BaseRecyclerAdapter getListener() {
        return listener;
    }
}
