/*
 * Adapter base for a horizontal list whose content comes from three abstract data hooks and which
 * ends with one fixed footer inflated from item_more_layout. It reports zero headers and exactly
 * one footer, routes content creation and binding straight to the data hooks, and keeps the most
 * recently created footer holder for package code to read through getMoreHolder.
 */
package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter2;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.mobile.widgets.recycler.holder.RootViewHolder;
import com.belraren.shortvideo.R;

public abstract class HorizontalLoadMoreAdapter extends BaseRecyclerAdapter2 {
    protected LayoutInflater inflater;
    /**
     * Replaced each time a footer holder is created, so it refers to the newest one.
     */
    protected RootViewHolder moreHolder;

    public HorizontalLoadMoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 获取当前数据数量
     */
    protected abstract int getDataCount();

    /**
     * 创建数据 ViewHolder
     */
    protected abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup container, int itemViewType);

    /**
     * 绑定数据
     */
    protected abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    protected int getFooterItemCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup container, int itemViewType) {
        return createDataViewHolder(container, itemViewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup container, int itemViewType) {
        // Returns null; the header count reported below is 0.
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup container, int itemViewType) {
        // Passing the container with attachToRoot false gives the footer layout params from the
        // list without adding it to the list here.
        moreHolder = new RootViewHolder(inflater.inflate(R.layout.item_more_layout, container, false), null);
        return moreHolder;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return getDataCount();
    }

    @Override
    protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDataViewHolder(holder, position);
    }

    /**
     * Left empty: the footer shows its inflated layout unchanged.
     */
    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    protected void onLoadingHolderCreated(FooterViewHolder holder) {
    }

    RootViewHolder getMoreHolder() {
        return moreHolder;
    }
}
