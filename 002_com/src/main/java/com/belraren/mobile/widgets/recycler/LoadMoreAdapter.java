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
    protected int getDataCount() {
        return getDataItemCount();
    }

    /**
     * The data count under its other name; subclasses override one of the two.
     */
    protected int getDataItemCount() {
        return 0;
    }

    /**
     * 创建数据 ViewHolder
     */
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup container, int itemViewType) {
        return onCreateDataViewHolder(container, itemViewType);
    }

    /**
     * createDataViewHolder under its other name; subclasses override one of the two.
     */
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup container, int itemViewType) {
        return null;
    }

    /**
     * 绑定数据
     */
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    /**
     * bindDataViewHolder under its other name; subclasses override one of the two.
     */
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The view type of the data item at position; subclasses override this or getDataItemViewType.
     */
    protected int getDataViewType(int position) {
        return getDataItemViewType(position);
    }

    protected int getDataItemViewType(int position) {
        return 0;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return getDataViewType(position);
    }

    /**
     * Refreshes the whole list, data and footer.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * The data item at position was inserted (positions count within the data, no header).
     */
    public void notifyDataInserted(int position) {
        notifyItemInserted(getHeaderItemCount() + position);
    }

    public void notifyDataRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderItemCount() + positionStart, itemCount);
    }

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
