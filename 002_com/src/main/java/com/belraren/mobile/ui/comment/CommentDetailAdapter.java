/*
 * Shows one root comment and its replies: one header row is bound from topComments and every data
 * row from comments, both through CommentViewHolder but with different layouts. The root comment
 * is placed as top comment 0 at construction, and every data update is broadcast as a
 * CommentChangedEvent without an id on the default EventBus.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.visibility.ClubContext;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 评论详情适配器.
 */
public class CommentDetailAdapter extends CommentListAdapter {

    private static final String TAG3 = CommentDetailAdapter.class.getSimpleName();

    private final int headerCount = 1;

    public CommentDetailAdapter(Context context, CompositeDisposable disposables, ClubContext clubContext, CommentActionListener listener, CommentItem commentItem) {
        super(context, disposables, clubContext, listener);
        // Marks this list as not shown from the player; the flag is inherited from
        // CommentListAdapter.
        setFromPlayer(false);
        // The root comment fills header slot 0, which onBindHeaderViewHolder reads back by
        // position.
        setTopComment(0, commentItem);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_header_comment_layout, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_comment_detail_layout, parent, false));
    }

    @Override
    public int getDataCount() {
        return comments.size();
    }

    @Override
    public int getHeaderItemCount() {
        // Fixed at 1, so exactly the root comment occupies the header and every data row moves
        // down by one adapter position.
        return headerCount;
    }

    @Override
    protected void onDataUpdated() {
        // Posts with no commentId, so listeners learn only that something changed, not which
        // comment.
        EventBus.getDefault().post(new CommentChangedEvent());
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            CommentItem commentItem = topComments.get(position);
            viewHolder.bind(commentItem, position);
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            CommentItem commentItem = comments.get(position);
            viewHolder.bind(commentItem, position);
        }
    }

    @Override
    public int getDataViewType(int position) {
        // Data rows all report view type 1; the header and the footer keep their own types.
        return 1;
    }
}
