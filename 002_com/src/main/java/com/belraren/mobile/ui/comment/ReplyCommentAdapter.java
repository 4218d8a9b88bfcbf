/*
 * Lists up to two replies under a comment, plus a footer that shows the total reply count once
 * there are more than two. Each reply row is one styled text: an optional self or follow badge,
 * the replier's nickname plus ": " in the name color, the comment text, and a tail naming the
 * comment replied to. The comment text carries mention spans when the reply has mentions.
 * setReplies fills the list and sets the total, and LoadMoreAdapter drives the footer and data
 * view holders through the hooks here.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.StorageConfig;
import app.log.StringUtils;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.comment.RepliedParentComment;
import com.belraren.mobile.widgets.BadgeFactory;
import com.belraren.mobile.widgets.IdentityBadge;
import com.belraren.mobile.widgets.mention.MentionUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing the replies under a comment.
 */
public class ReplyCommentAdapter extends LoadMoreAdapter {
    /**
     * Row cap used by getDataCount and by the footer's visibility test.
     */
    private static final int MAX_VISIBLE_REPLIES = 2;
    private List<CommentItem> comments;
    private Context context;
    /**
     * Total reply count from the last non-empty setReplies call; it can exceed the number of items
     * held.
     */
    private int totalReplies;
    private String logTag = ReplyCommentAdapter.class.getSimpleName();

    @NonNull
    private SpannableString buildNameSpan(String nickName) {
        // Colors the whole string. The color is read through the context held by StorageConfig,
        // not through the adapter's own context.
        SpannableString commentString = new SpannableString(nickName);
        Resources resources = StorageConfig.getInstance()
                .getContext()
                .getResources();
        int showNameColor = resources.getColor(R.color.comment_reply_name_color);
        commentString.setSpan(new ForegroundColorSpan(showNameColor), 0, nickName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return commentString;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView replyNumView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            replyNumView = itemView.findViewById(R.id.reply_num);
        }

        public void bindReplyNum(int total) {
            // Visibility uses the totalReplies field while the text uses the argument;
            // onBindFooterViewHolder passes the field, so both agree. With a total of 5 the footer
            // shows the count; with 2 or fewer it is gone.
            replyNumView.setVisibility(totalReplies > MAX_VISIBLE_REPLIES ? View.VISIBLE :
                    View.GONE);
            replyNumView.setText(context.getString(R.string.comment_reply_number, total));
        }
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView descView;
        IdentityBadge selfBadge;
        IdentityBadge followBadge;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.desc);
            Resources res = itemView.getResources();
            selfBadge = BadgeFactory.createSelfBadge(res);
            followBadge = BadgeFactory.createFollowBadge(res);
        }

        private CharSequence prefixBadge(CharSequence source, CommentItem item){
            // A self badge takes precedence over a follow badge: an item that is both the user's
            // own and followed gets only the self badge.
            if(item == null) {
                return source;
            }
            if(item.is_self){
                return TextUtils.concat(selfBadge.getBadge(), source);
            } else if(item.followed){
                return TextUtils.concat(followBadge.getBadge(), source);
            } else {
                return source;
            }
        }

        public void bind(CommentItem item) {
            CharSequence replyPrefix = buildReplyPrefix(item);
            // The ": " is appended before coloring, so the span covers the separator too: nickname
            // "abc" gives a 5-character colored "abc: ".
            String name = item.nick_name + ": ";
            CharSequence nameSpan = buildNameSpan(name);
            nameSpan = prefixBadge(nameSpan, item);
            // Without mentions the plain comment is used. With mentions and non-empty text,
            // mention spans are added in the mention color, and LinkMovementMethod makes them
            // clickable.
            if (StringUtils.isEmpty(item.mentions)) {
                descView.setText(joinSpans(nameSpan, concatSpans(item.comment, replyPrefix)));
            } else if (!StringUtils.isEmpty(item.comment)) {
                SpannableString spannableString = MentionUtils.applyMentionSpans(
                        new SpannableString(item.comment), item.comment, item.mentions, context,
                        context.getResources()
                                .getColor(R.color.mention_forground_color));
                descView.setText(joinSpans(nameSpan, concatSpans(spannableString, replyPrefix)));
                descView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Constructor.
     * @param context required
     */
    public ReplyCommentAdapter(Context context) {
        super(context);
        this.context = context;
        comments = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(inflater.inflate(R.layout.item_reply_comment_footer, parent,
                false));
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new ReplyViewHolder(inflater.inflate(R.layout.item_reply_comment, parent, false));
    }

    @Override
    protected int getDataCount() {
        // Caps the rows at two, so seven held replies show two rows; an empty list gives zero.
        int count = StringUtils.isEmpty(comments) ? 0 : comments.size();
        if (count > MAX_VISIBLE_REPLIES) {
            count = MAX_VISIBLE_REPLIES;
        }
        return count;
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    private CharSequence joinSpans(CharSequence nameSpan, CharSequence replyPrefix) {
        // Returns the name alone when the second part is empty; otherwise TextUtils.concat joins
        // them and keeps the spans of both.
        if (StringUtils.isEmpty(replyPrefix)) {
            return nameSpan;
        } else {
            return TextUtils.concat(nameSpan, replyPrefix);
        }
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder viewHolder = (FooterViewHolder) holder;
        viewHolder.bindReplyNum(totalReplies);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into comments; because getDataCount caps the rows at two,
        // only the first two items are ever bound.
        CommentItem comment = comments.get(position);
        ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
        viewHolder.bind(comment);
    }

    public CharSequence buildReplyText(String replyNickName, String replyCommentText) {
        // The nickname and the replied text are joined, and only the first replyNickName.length()
        // characters are colored. A 6-character name before a 10-character text colors characters
        // 0 to 5 of 16.
        String prefix = replyNickName + replyCommentText;
        SpannableString commentString = new SpannableString(prefix);
        Resources resources = StorageConfig.getInstance()
                .getContext()
                .getResources();
        int showNameColor = resources.getColor(R.color.comment_reply_text_color);
        commentString.setSpan(new ForegroundColorSpan(showNameColor), 0, replyNickName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return commentString;
    }

    /**
     * Set internally replied comments.
     * @param items the current comment items
     */
    public void setReplies(List<CommentItem> items, boolean needClean, int total) {
        // A null or empty list changes nothing, neither the total nor the held list. needClean
        // true replaces the held replies; false appends to them.
        if (items != null && !items.isEmpty()) {
            if (needClean) {
                comments.clear();
            }
            totalReplies = total;
            comments.addAll(items);
            notifyDataSetChanged();
        }
    }

    public CharSequence concatSpans(CharSequence nameSpan, CharSequence replyPrefix) {
        // Same rule as joinSpans: the first part alone when the second is empty, otherwise both
        // concatenated with their spans.
        if (StringUtils.isEmpty(replyPrefix)) {
            return nameSpan;
        } else {
            return TextUtils.concat(nameSpan, replyPrefix);
        }
    }

    /**
     * Adjusts the content represented by the component in the comment.
     * @param item the item that is to be displayed
     * @return the text to be displayed
     */
    private CharSequence buildReplyPrefix(CommentItem item) {
        // A full reply_comment is preferred, and reply_to is used only when reply_comment is
        // absent. Both pass their nickname through CommentReplyFormatter.
        CommentItem replyComment = item.reply_comment;
        if (replyComment != null) {
            String replyNickName = CommentReplyFormatter.formatReply(context,
                    replyComment.nick_name);
            String replyCommentText = item.reply_comment.comment;
            return buildReplyText(replyNickName, replyCommentText);
        }
        String bizId = "";
        if (StringUtils.isEmpty(bizId)) {
            RepliedParentComment replyTo = item.reply_to;
            if (replyTo != null) {
                String replyNickName = CommentReplyFormatter.formatReply(context,
                        replyTo.nick_name);
                String replyCommentText = item.reply_to.comment;
                return buildReplyText(replyNickName, replyCommentText);
            }
        }

        // When neither reference is present, the tail is empty.
        return "";
    }
}
