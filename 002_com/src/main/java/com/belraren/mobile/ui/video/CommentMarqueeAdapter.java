/*
 * Feeds comment items to a VerticalMarqueeView, one row per comment with an avatar and formatted
 * text. Rows are inflated from item_comment_marquee. Each holder receives the listener when it is
 * created, so setOnItemClickListener has to be called before the marquee creates its holders for
 * clicks to be reported. setComments only swaps the list reference; the adapter keeps no copy.
 */
package com.belraren.mobile.ui.video;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.CommentSpanUtils;
import com.belraren.mobile.widgets.VerticalMarqueeView;
import com.belraren.shortvideo.R;

import java.util.List;

public class CommentMarqueeAdapter extends VerticalMarqueeView.Adapter<CommentMarqueeAdapter.CommentViewHolder> {

    interface OnCommentClickListener {
        void onItemClick(int position);
    }

    private List<CommentItem> mComments;

    private OnCommentClickListener listener;

    public List<CommentItem> getComments() {
        return mComments;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the marquee can be set up before any comments arrive.
        return mComments != null ? mComments.size() : 0;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommentViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Assumes mComments is non-null whenever the marquee asks for a position below
        // getItemCount.
        holder.bind(mComments.get(position));
    }

    static class CommentViewHolder extends VerticalMarqueeView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView contentView;
        CommentViewHolder(ViewGroup group, final OnCommentClickListener l) {
            super(LayoutInflater.from(group.getContext()).inflate(R.layout.item_comment_marquee, group, false));
            avatarView = itemView.findViewById(R.id.img_avatar);
            contentView = itemView.findViewById(R.id.txt_content);
            itemView.setOnClickListener(v -> {
                if (l != null) {
                    l.onItemClick(0);
                }
            });
        }

        /**
         * Rows with a non-empty is_god get the god-comment background and all others get the plain
         * tag shape. Because both branches set a background, a reused holder never keeps the
         * previous row's look.
         */
        void bind(CommentItem item) {
            ImageLoaderHelper.getLoader().displayImage(item.avatar, avatarView);
            contentView.setText(CommentSpanUtils.buildCommentText(itemView.getContext(), item));
            if (!TextUtils.isEmpty(item.is_god)) {
                itemView.setBackgroundResource(R.drawable.bg_item_god_comment_marquee);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_topic_tag);
            }
        }
    }

    public CommentMarqueeAdapter setComments(List<CommentItem> comments) {
        mComments = comments;
        return this;
    }

    public CommentMarqueeAdapter setOnItemClickListener(OnCommentClickListener l) {
        listener = l;
        return this;
    }
}
