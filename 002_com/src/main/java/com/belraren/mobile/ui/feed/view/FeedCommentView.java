/*
 * Custom RelativeLayout that shows a title, a reply prompt and a RecyclerView holding at most the
 * last three comments of a feed item. setFeedComment replaces the whole list, and updateComment
 * adds or removes one entry. Both then refresh the adapter and switch the title and reply strings
 * between their empty and non-empty variants. Taps on the title and reply are forwarded to the
 * CommentClickListener with the current WallItemCommentActionInfo. Each comment row's text is
 * built by CommentSpanUtils from that same listener and info. The view copies comments into its
 * own list, so later edits to the caller's list are not seen.
 */
package com.belraren.mobile.ui.feed.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.ui.comment.CommentSpanUtils;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.TextAutoSizer;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentView extends RelativeLayout {

    /**
     * getVisibleComments takes the same number from the end of the list, so the item count and the
     * shown sublist agree.
     */
    private static final int MAX_DISPLAY_COUNT = 3;

    /**
     * Handed to every click callback. It stays null until setFeedComment runs, so a tap before
     * then reports null.
     */
    private WallItemCommentActionInfo actionInfo;

    private RecyclerView commentList;
    private CommentAdapter adapter;

    private TextView titleView;
    private TextView replyView;
    private CommentClickListener clickListener;

    private List<FeedCommentInfo> comments = new ArrayList<>();

    private Context context;

    public FeedCommentView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * The title and reply lambdas read this field at tap time. Comment rows capture it only when
     * they are bound, so a listener set after binding reaches existing rows' spans only on their
     * next rebind.
     */
    public void setCommentClickCallback(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 最多展示三条记录
     */
    public void setFeedComment(WallItemCommentActionInfo actionInfo, @NonNull List<FeedCommentInfo> comments) {
        this.actionInfo = actionInfo;
        this.comments.clear();
        this.comments.addAll(comments);
        adapter.notifyDataSetChanged();
        updateTexts();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's children become children of this view, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_feed_comment, this, true);

        adapter = new CommentAdapter();

        commentList = findViewById(R.id.comment_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Keeps this short list out of nested scrolling, so an enclosing scroller handles scroll
        // gestures.
        commentList.setNestedScrollingEnabled(false);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(adapter);

        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onTitleClick(actionInfo);
            }
        });

        replyView = findViewById(R.id.reply);
        replyView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onReplyClick(actionInfo);
            }
        });
    }

    private void updateTexts() {
        // One emptiness check picks both strings, so the title and reply prompt always switch to
        // their empty or non-empty variants together.
        boolean isEmpty = StringUtils.isEmpty(comments);
        titleView.setText(
                getStringById(
                        isEmpty
                                ? R.string.feed_empty_comment_title
                                : R.string.feed_comment_title)
        );

        replyView.setText(
                getStringById(
                        isEmpty
                                ? R.string.feed_empty_comment_add_comment
                                : R.string.feed_comment_add_comment)
        );
        TextAutoSizer.applyAutoSize(replyView, 8, 12, 1);
    }

    /**
     * Same setup as the single-argument constructor. Either path stores the context and inflates
     * the children before any setter can be called.
     */
    public FeedCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private String getStringById(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Added comments go to the end and so land among the visible last three. With 5 stored, adding
     * a sixth shows items 4 to 6. Removal uses FeedCommentInfo.equals, drops only the first equal
     * entry, and does nothing if none matches.
     */
    public void updateComment(@NonNull FeedCommentInfo commentInfo, boolean toAdd) {
        if (toAdd) {
            comments.add(commentInfo);
        } else {
            comments.remove(commentInfo);
        }
        adapter.notifyDataSetChanged();
        updateTexts();

    }

    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_feed_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at MAX_DISPLAY_COUNT. For example, 5 comments give 3 rows and 2
            // comments give 2 rows.
            return StringUtils.isEmpty(comments) ? 0 : Math.min(comments.size(), MAX_DISPLAY_COUNT);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Leaves the holder unbound if asked for a row past the visible slice, rather than
            // indexing out of range.
            if (position >= getVisibleComments().size()) {
                return;
            }

            if (holder instanceof CommentViewHolder) {
                FeedCommentInfo commentInfo = getVisibleComments().get(position);
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.commentText.setText(CommentSpanUtils.buildFeedComment(context, commentInfo, clickListener, actionInfo));
                // Without LinkMovementMethod, clickable spans in the built text would not respond
                // to taps.
                commentViewHolder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * 取最后3条
         */
        private List<FeedCommentInfo> getVisibleComments() {
            // For three or fewer items it returns the list itself. Otherwise it returns a subList
            // view of the last three, so size 7 gives indices 4 to 6. The view is recomputed on
            // each call because a subList becomes invalid once the backing list changes size.
            if(comments.size() <= MAX_DISPLAY_COUNT) {
                return comments;
            } else {
                return comments.subList(comments.size() - MAX_DISPLAY_COUNT, comments.size());
            }
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder{

            View itemView;
            TextView commentText;

            public CommentViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                commentText = itemView.findViewById(R.id.comment);
            }
        }
    }

    /**
     * Only onReplyClick and onTitleClick are invoked directly by this view. The listener is also
     * handed to CommentSpanUtils when each comment's text is built.
     */
    public interface CommentClickListener {
        void onReplyClick(WallItemCommentActionInfo item);
        void onTitleClick(WallItemCommentActionInfo item);
        void onCommentClick(WallItemCommentActionInfo item);
        void onLinkClick(String link);
    }

}
