/*
 * Base adapter that hands holder creation and binding to the abstract createItemHolder and
 * bindItem, and passes the holder's root view to bindItem. Each new holder goes first to the
 * onViewHolderCreated hook and then to an optional listener.
 */
package com.belraren.mobile.widgets.recycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.holder.AdapterViewHolder;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

    public OnHolderCreatedListener listener;

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        bindItem(holder, position, holder.itemView);
    }

    public void setOnHolderCreatedListener(OnHolderCreatedListener listener) {
        this.listener = listener;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterViewHolder adapterViewHolder = createItemHolder(parent, viewType);
        // The subclass hook runs before the external listener, so the listener sees a holder that
        // is already set up.
        onViewHolderCreated(adapterViewHolder);
        if (listener != null) {
            listener.onHolderCreated(adapterViewHolder);
        }
        return adapterViewHolder;
    }

    abstract public void bindItem(AdapterViewHolder holder, int position, View view);

    /**
     * Item IDs equal positions, so they change whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    abstract public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType);

    public void onViewHolderCreated(AdapterViewHolder adapterViewHolder) {

    }

    public interface OnHolderCreatedListener {
        void onHolderCreated(AdapterViewHolder holder);
    }


}
