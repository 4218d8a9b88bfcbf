package com.belraren.mobile.widgets.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder type of BaseAdapter: a plain ViewHolder subclasses add their views to.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
