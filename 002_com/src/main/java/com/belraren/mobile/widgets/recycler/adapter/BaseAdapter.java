/*
 * Abstract RecyclerView adapter that routes creation to newViewHolder and binding to bindItem.
 * After each holder is created, it runs a subclass hook and then an optional external listener.
 * Subclasses supply only those two abstract methods and may override onViewHolderCreated.
 */
package com.belraren.mobile.widgets.recycler.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.widgets.recycler.holder.BaseViewHolder;

public abstract class BaseAdapter<Holder extends BaseViewHolder> extends RecyclerView.Adapter<Holder> {
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The id is the position, so it follows the slot and not the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Order is fixed: build the holder, run the subclass hook, then notify the listener if one is
     * set.
     */
    public Holder createItemViewHolder(ViewGroup parent, int viewType) {
        Holder holder = newViewHolder(parent, viewType);
        onViewHolderCreated(holder);
        if (viewHolderCreatedListener != null) {
            viewHolderCreatedListener.onViewHolderCreated(holder);
        }
        return holder;
    }

    /**
     * The holder's itemView is passed along so bindItem need not fetch it.
     */
    public void bindItemViewHolder(Holder holder, int position) {
        bindItem(holder, position, holder.itemView);
    }

    public void onViewHolderCreated(Holder holder) {

    }

    public ViewHolderCreatedListener viewHolderCreatedListener;

    public void setViewHolderCreatedListener(ViewHolderCreatedListener viewHolderCreatedListener) {
        this.viewHolderCreatedListener = viewHolderCreatedListener;
    }

    public interface ViewHolderCreatedListener {
        void onViewHolderCreated(BaseViewHolder holder);
    }

    public abstract Holder newViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(Holder holder, int position, View itemView);
}
