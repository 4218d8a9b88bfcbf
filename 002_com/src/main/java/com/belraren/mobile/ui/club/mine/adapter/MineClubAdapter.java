/*
 * Turns the fragment's two club lists into one flat list of rows, adding create, title and empty
 * rows. It builds on LoadMoreAdapter, which supplies the footer and asks this class only for
 * counts, view types, holders and binding. setData rebuilds the whole row list on each call.
 * Clicks travel from the holders into this adapter, which implements both row callbacks and
 * forwards them to MineClubAdapterListener.
 */
package com.belraren.mobile.ui.club.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.StringUtils;

import com.belraren.mobile.ui.club.hot.adapter.ClubItemListener;
import com.belraren.mobile.ui.club.hot.adapter.ClubViewHolder;
import com.belraren.mobile.ui.club.mine.ClubItem;
import com.belraren.mobile.ui.club.mine.CreateClubListener;
import com.belraren.mobile.ui.recommend.ViewTypeInfo;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class MineClubAdapter extends LoadMoreAdapter implements ClubItemListener, CreateClubListener {
    /**
     * Types 11 to 14 mark rows made by newItem; 15 to 17 are set only by ClubItem constructors, so
     * any row of those three types can be cast to ClubItem.
     */
    private static final int TITLE_RECOMMEND_TYPE = 14;
    public static final int   HOT_CLUB_TYPE      = 15;
    public static final int   RECOMMEND_CLUB_TYPE      = 16;
    public static final int   MY_CLUB_TYPE      = 17;
    private static final int  CREATE_CLUB_TYPE       = 11;
    private static final int  EMPTY_TYPE             = 12;
    private static final int  TITLE_MINE_TYPE        = 13;

    private final List<ViewTypeInfo> items = new ArrayList<>();

    private final Context context;
    private final MineClubAdapterListener listener;

    public MineClubAdapter(Context context, MineClubAdapterListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public interface MineClubAdapterListener {
        void onCreateClick();
        void onClubClick(String clubId);
    }

    /**
     * Builds a bare marker row with no data, used for the create, empty and title rows.
     */
    private ViewTypeInfo newItem(int viewType) {
        ViewTypeInfo item = new ViewTypeInfo();
        item.viewType = viewType;

        return item;
    }

    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        holder.showLoading();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Both title types share one holder; bindDataViewHolder chooses the text.
        if (viewType == TITLE_MINE_TYPE || viewType == TITLE_RECOMMEND_TYPE) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_mine_title, parent, false));
        } else if (viewType == CREATE_CLUB_TYPE) {
            return new CreateClubViewHolder(inflater.inflate(R.layout.item_mine_create_club, parent, false), this);
        } else if (viewType == EMPTY_TYPE) {
            return new EmptyClubViewHolder(inflater.inflate(R.layout.item_mine_club_empty, parent, false));
        } else {
            return new ClubViewHolder(inflater.inflate(R.layout.item_club, parent, false), parent.getContext(), this);
        }
    }

    @Override
    protected int getDataViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public void onCreateClick() {
        // A null listener turns the click into a no-op.
        if (listener != null) {
            listener.onCreateClick();
        }
    }

    @Override
    public void onItemClick(String clubId) {
        if (listener != null) {
            listener.onClubClick(clubId);
        }
    }

    /**
     * Row order is the create row, then the mine title and the user's clubs or a single empty row,
     * then the recommend title and the recommendations if there are any. Example: two own clubs
     * and no recommendations give 4 rows; no own clubs and three recommendations give 6 rows
     * (create, empty, title, three clubs).
     */
    public void setData(List<ClubItem> myClubs, List<ClubItem> recommendedClubs) {
        // Built in a fresh list and swapped in at the end, so items stays unchanged until the new
        // rows are complete.
        ArrayList<ViewTypeInfo> data = new ArrayList<>();

        // create
        data.add(newItem(CREATE_CLUB_TYPE));

        // my clubs
        if (!StringUtils.isEmpty(myClubs)) {
            data.add(newItem(TITLE_MINE_TYPE));
        }
        if (!StringUtils.isEmpty(myClubs)) {
            data.addAll(myClubs);
        } else {
            data.add(newItem(EMPTY_TYPE));
        }

        // recommended clubs
        if (!StringUtils.isEmpty(recommendedClubs)) {
            data.add(newItem(TITLE_RECOMMEND_TYPE));
            data.addAll(recommendedClubs);
        }

        items.clear();
        items.addAll(data);
        notifyDataChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // EMPTY_TYPE rows match no case and have nothing bound.
        switch (items.get(position).viewType) {
            case CREATE_CLUB_TYPE:{
                CreateClubViewHolder cch = (CreateClubViewHolder) holder;
                // Runs on every bind and replaces any earlier click listener on the recycled view.
                cch.bindClickListener();
                break;
            }
            case TITLE_MINE_TYPE:{
                ((TitleViewHolder) holder).setTitle(context.getString(R.string.club_mine_title_mine));
                break;
            }
            case TITLE_RECOMMEND_TYPE: {
                ((TitleViewHolder) holder).setTitle(context.getString(R.string.club_mine_title_recommend));
                break;
            }
            case RECOMMEND_CLUB_TYPE:
            case MY_CLUB_TYPE:
            case HOT_CLUB_TYPE: {
                ((ClubViewHolder) holder).bind((ClubItem) items.get(position));
                break;
            }
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.club_mine_title);
        }

        void setTitle(String title) {
            titleView.setText(title);
        }
    }

    static class CreateClubViewHolder extends RecyclerView.ViewHolder {
        /**
         * Receives this adapter, so a tap reaches MineClubAdapterListener.onCreateClick through
         * it.
         */
        final CreateClubListener createListener;

        CreateClubViewHolder(View itemView, CreateClubListener createListener) {
            super(itemView);

            this.createListener = createListener;
        }

        void bindClickListener() {
            itemView.setOnClickListener(v -> {
                if (createListener != null) {
                    createListener.onCreateClick();
                }
            });
        }
    }

    static class EmptyClubViewHolder extends RecyclerView.ViewHolder {
        EmptyClubViewHolder(View itemView) {
            super(itemView);
        }
    }
}
