/*
 * A list footer that takes up space only while more items load. The constructor records the width
 * its layout gave it and starts it hidden. showLoading restores that width and shows it, while
 * showTheEndMessage and hide set its width to zero and hide it. GalleryPageFragment's item
 * decoration gives it no end padding when it is the last item.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

public class PlaceholderHolder extends FooterViewHolder {
    View placeholderView;
    private int expandedWidth;

    public PlaceholderHolder(View itemView, BaseRecyclerAdapter adapter) {
        super(itemView, adapter);
        placeholderView = itemView;
        // inflated into the list, so its layout params are there; showLoading gives this width back
        expandedWidth = itemView.getLayoutParams().width;
        placeholderView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // The cast holds because the view sits directly in a RecyclerView, which gives its
        // children RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) placeholderView.getLayoutParams();
        layoutParams.width = expandedWidth;
        placeholderView.setLayoutParams(layoutParams);
        placeholderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNullData() {

    }

    @Override
    public void showTheEndMessage(String msg) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) placeholderView.getLayoutParams();
        // Zero width as well as GONE, so that showLoading has to restore the width recorded in the
        // constructor.
        layoutParams.width = 0;
        placeholderView.setLayoutParams(layoutParams);
        placeholderView.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) placeholderView.getLayoutParams();
        layoutParams.width = 0;
        placeholderView.setLayoutParams(layoutParams);
        placeholderView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {

    }
}
