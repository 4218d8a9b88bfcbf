/*
 * Backs the hot club list with an in-memory list of ClubItem rows, while LoadMoreAdapter supplies
 * the footer. Each row's holder gets the adapter itself as its ClubItemListener. A click therefore
 * travels from holder to adapter to the optional OnItemClickListener given at construction.
 */
package com.belraren.mobile.ui.club.hot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.log.StringUtils;

import com.belraren.mobile.ui.club.mine.ClubItem;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class HotClubAdapter extends LoadMoreAdapter implements ClubItemListener {
    private final List<ClubItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public HotClubAdapter(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_club, parent, false);
        // Passing this routes clicks through onItemClick below, which skips a null listener.
        return new ClubViewHolder(view, parent.getContext(), this);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ClubViewHolder) holder).bind(items.get(position));
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    public void setData(List<ClubItem> data, boolean isRefresh) {
        // A null or empty list returns at once, so the old rows stay even when isRefresh is true.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        if (isRefresh) {
            items.clear();
        }
        items.addAll(data);
        // The whole list is redrawn after both a replace and an append.
        notifyDataSetChanged();
    }

    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        // The footer shows its loading view as soon as it is created.
        holder.showLoading();
    }

    @Override
    public void onItemClick(String clubId) {
        if (listener != null) {
            listener.onItemClick(clubId);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String clubId);
    }
}
