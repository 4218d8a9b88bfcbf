/*
 * Base for search result lists built on LoadMoreAdapter. Subclasses run a search, react when it
 * starts, and bind a result of any type wrapped in ValueHolder.
 */
package com.belraren.mobile.ui.search;

import android.content.Context;

import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

public abstract class SearchBaseAdapter extends LoadMoreAdapter {

    private boolean loadingEnabled;

    public static class ValueHolder<T> {
        private T value;

        public ValueHolder(T v) {
            value = v;
        }

        T getValue() {
            return value;
        }
    }

    public SearchBaseAdapter(Context context) {
        super(context);
    }


    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        // Once enableLoadingState has run, footer holders created afterwards are hidden; this
        // class never clears the flag.
        if (loadingEnabled) {
            holder.hide();
        }
    }

    @Override
    protected int getDataCount() {
        return super.getItemCount();
    }

    protected void onEmptyResult() {

    }

    public void enableLoadingState() {
        loadingEnabled = true;
    }

    abstract void search(String keyword);

    abstract void onSearchStarted();

    abstract void bindResult(ValueHolder resultHolder, boolean reset);
}
