package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.adapter.BaseRecyclerAdapter2;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

/**
 * No header, then the subclass's data items, then exactly one trailing loading footer from
 * layout_loading_more.
 */
public abstract class LoadMoreAdapter extends BaseRecyclerAdapter2 {
    protected LayoutInflater inflater;
    protected FooterViewHolder loadingHolder;

    public LoadMoreAdapter(Context context) {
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
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup container, int itemViewType) {
        // The holder is stored before the hook runs, so overrides can already reach it through
        // getLoadingHolder. It is replaced each time a footer is created.
        loadingHolder = new FooterViewHolder(inflater.inflate(R.layout.layout_loading_more, container, false), null);
        onLoadingHolderCreated(loadingHolder);
        return loadingHolder;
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

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * 加载提示单元被创建
     */
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
    }

    /**
     * Null until the footer is first created. LoadMoreRecyclerView reads it to update the footer
     * and skips the update while it is null.
     */
    FooterViewHolder getLoadingHolder() {
        return loadingHolder;
    }
}
