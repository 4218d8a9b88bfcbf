/*
 * A footer holder whose view starts hidden and stays out of the list except while loading.
 * showLoading makes it visible at wrap-content height, while hide and showTheEndMessage collapse
 * it to zero height and set it GONE. showError and showNullData do nothing, so the footer keeps
 * whatever state it last had.
 */
package com.belraren.mobile.ui.video;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

public class HiddenItemHolder extends FooterViewHolder {
    View rootView;

    public HiddenItemHolder(View itemView, BaseRecyclerAdapter adpter) {
        super(itemView, adpter);
        this.rootView=itemView;
        this.rootView.setVisibility(View.GONE);
    }
    @Override
    public void showError() {

    }

    @Override
    public void showNullData() {

    }

    @Override
    public void hide() {
        // The cast needs the item view to hold RecyclerView.LayoutParams; zero height with GONE
        // stays until showLoading restores WRAP_CONTENT.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        lp.height = 0;
        rootView.setLayoutParams(lp);
        rootView.setVisibility(View.GONE);

    }

    @Override
    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(lp);

    }

    @Override
    public void showTheEndMessage(String message) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        lp.height = 0;
        rootView.setLayoutParams(lp);
        rootView.setVisibility(View.GONE);
    }
}
