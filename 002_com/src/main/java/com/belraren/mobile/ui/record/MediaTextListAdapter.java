/*
 * A generic adapter whose caller supplies two functions: one turns an item into its row text, and
 * the other receives the item of a tapped row. setItems copies the given list and redraws
 * everything. Each row is a plain, padded white TextView built in code.
 */
package com.belraren.mobile.ui.record;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of one-line rows (drafts, friends) for the recorder's small list screens; a tap reports the row. */
class MediaTextListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    interface Labeler<T> {
        String label(T item);
    }

    interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    private final List<T> items = new ArrayList<>();
    private final Labeler<T> labeler;
    private final OnItemClickListener<T> listener;

    MediaTextListAdapter(Labeler<T> labeler, OnItemClickListener<T> listener) {
        this.labeler = labeler;
        this.listener = listener;
    }

    void setItems(List<T> data) {
        items.clear();
        // A null list leaves the adapter empty; because the list is copied, later changes to the
        // caller's list do not show until setItems runs again.
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 16 dp converted to pixels: at density 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(0xFFFFFFFF);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        ((TextView) holder.itemView).setText(labeler.label(item));
        // The listener is set on every bind, so a recycled view always reports the item it shows
        // now.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
