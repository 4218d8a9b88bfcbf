/*
 * Turns a list of CommentItemInfo rows into a load-more RecyclerView. The row kind is fixed when
 * the adapter is built: type 0 rows use CommentViewHolder, with reply, open-thread and play-video
 * actions, and type 1 rows use SimpleCommentHolder, which shows the user's own comment and opens
 * the video on tap. addComments appends rows or replaces them. The adapter and every
 * CommentViewHolder share one AtomicInteger, pendingIndex. A holder writes its bound position into
 * it when its reply button is tapped, and markReplied later reads it to flag that one row as
 * replied and redraw it.
 */
package com.belraren.mobile.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.message.CommentContent;
import com.belraren.mobile.model.message.CommentItemInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.ui.comment.CommentDetailParams;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.RocketBadge;
import app.util.VideoCoverPreloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommentAdapter extends LoadMoreAdapter {

  private final Context context;
  /**
   * Backing rows, owned by this adapter. Only addComments changes which rows it holds, and
   * getDataCount and binding read it.
   */
  private final List<CommentItemInfo> comments;
  /**
   * getDataItemViewType returns this for every data position, so createDataViewHolder and
   * bindDataViewHolder see the same value. A value other than 0 or 1 creates SimpleCommentHolder
   * rows that bindDataViewHolder leaves unbound.
   */
  private final int viewType;
  /**
   * Position of the row whose reply button was tapped last. It starts at 0 and only
   * CommentViewHolder.onReplyClicked writes it.
   */
  private AtomicInteger pendingIndex;
  private ReplyListener replyListener;

  CommentAdapter(Context context, int type, ReplyListener listener) {
    super(context);
    this.context = context;
    comments = new ArrayList<>();
    viewType = type;
    pendingIndex = new AtomicInteger();
    replyListener = listener;
  }

  static String replaceMentions(String text, List<MentionInfo> mentionInfos) {
    if (mentionInfos != null && mentionInfos.size() != 0 && !TextUtils.isEmpty(text)) {
      for (MentionInfo mentionInfo : mentionInfos) {
        String moYinId = "@" + mentionInfo.moyin_id;
        String nickName = "@" + mentionInfo.nick_name;
        text = text.replace(moYinId, nickName);
      }
    }
    return text;
  }

  /**
   * Only the row recorded in pendingIndex is checked. If its comment id differs, for example
   * after a reload, nothing changes.
   */
  void markReplied(String commentId) {
    // Guards a stale index, for example when the list was reloaded with fewer rows than the
    // recorded position.
    if (pendingIndex.get() >= comments.size()) {
      return;
    }
    CommentItemInfo info = comments.get(pendingIndex.get());
    if (info == null || info.comment == null) {
      return;
    }
    // commentId must be non-null, since equals is called on it. Only reply_status changes; the row
    // then rebinds and bindContent shows the replied label and background.
    if (commentId.equals(info.comment.comment_id)) {
      info.comment.reply_status = true;
      // refresh the replied row
      notifyItemChanged(pendingIndex.get());
    }
  }

  @Override
  protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
    // Branches on the viewType argument, which getDataItemViewType always sets to the adapter's
    // single type. Both kinds inflate the same layout and differ only in which views they fill.
    if (viewType == 0) {
      return new CommentViewHolder(
          inflater.inflate(R.layout.item_message_comment, parent, false),
          pendingIndex,
          replyListener);
    } else {
      return new SimpleCommentHolder(
          inflater.inflate(R.layout.item_message_comment, parent, false));
    }
  }

  @Override
  protected int getDataItemViewType(int position) {
    return viewType;
  }

  @Override
  protected int getDataCount() {
    return comments.size();
  }

  /**
   * With clear true the new page replaces the rows; otherwise it is appended. A null list returns
   * before clearing, so the old rows stay even when clear is true, while an empty list with clear
   * true empties the adapter.
   */
  public void addComments(List<CommentItemInfo> commentInfos, boolean clear) {
    if (commentInfos == null) {
      return;
    }
    if (clear) {
      comments.clear();
    }
    comments.addAll(commentInfos);
    // refresh the whole list
    notifyDataSetChanged();
  }

  @Override
  protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The casts hold because createDataViewHolder made the holder from the same type.
    // CommentViewHolder also gets the position so its reply button can record it.
    if (viewType == 0) {
      ((CommentViewHolder) holder).bind(comments.get(position), position);
    } else if (viewType == 1) {
      ((SimpleCommentHolder) holder).bind(comments.get(position));
    }
  }

  /**
   * Binds a row for the type 0 list. The three constants are the values setReplyType derives from
   * CommentContent.type: "comment", "recording" and "like".
   */
  static class CommentViewHolder extends RecyclerView.ViewHolder {
    static final int TYPE_COMMENT = 0;
    static final int TYPE_RECORDING = 1;
    static final int TYPE_LIKE = 2;
    final SimpleDraweeView avatarView;
    final SimpleDraweeView coverView;
    final TextView userNameView;
    final TextView contentView;
    final TextView dateView;
    final TextView tipView;
    final ConstraintLayout replyLayout;
    final TextView replyUserView;
    final TextView replyContentView;
    final TextView replyStatusView;
    final LinearLayout replyStatusContainer;
    /**
     * The position passed to bind, not the live adapter position; onReplyClicked stores it in
     * pendingIndex.
     */
    int position;
    private Context context;
    private AtomicInteger pendingIndex;
    /**
     * setReplyType sets this on each bind, and the click handlers read it when they run. A type
     * string outside the three known values keeps the earlier value, which is 0 (TYPE_COMMENT) on
     * a fresh holder.
     */
    private int replyType;
    private SimpleDraweeView rocketIconView;

    CommentViewHolder(View itemView, AtomicInteger pending, ReplyListener listener) {
      super(itemView);
      this.context = itemView.getContext();
      this.pendingIndex = pending;
      avatarView = itemView.findViewById(R.id.user_avatar);
      coverView = itemView.findViewById(R.id.record_image);
      userNameView = itemView.findViewById(R.id.comment_user);
      contentView = itemView.findViewById(R.id.comment_content);
      dateView = itemView.findViewById(R.id.comment_date);
      tipView = itemView.findViewById(R.id.comment_tip);
      replyLayout = itemView.findViewById(R.id.reply_comment_layout);
      replyUserView = itemView.findViewById(R.id.reply_user_name);
      replyContentView = itemView.findViewById(R.id.reply_comment);
      replyStatusView = itemView.findViewById(R.id.reply_status);
      replyStatusContainer = itemView.findViewById(R.id.reply_status_container);
      rocketIconView = itemView.findViewById(R.id.ic_rocket_level);
      replyListener = listener;
    }

    private ReplyListener replyListener;

    void bind(CommentItemInfo info, int position) {
      if (info == null) {
        return;
      }
      this.position = position;
      VideoCoverPreloader.Companion.preload(info.recording);
      if (info.recording != null && !TextUtils.isEmpty(info.recording.small_static_cover_url)) {
        ImageLoaderHelper.getLoader()
            .displayImage(info.recording.small_static_cover_url, coverView);
      } else {
        ImageLoaderHelper.getLoader().displayImage(R.drawable.bg_default_rect, coverView);
      }
      // AnimationHelper.isDoubleClick filters repeated taps here and in the other row handlers
      // before any navigation starts.
      coverView.setOnClickListener(
          (View view) -> {
            if (!AnimationHelper.isDoubleClick()) {
              openRecording(info);
            }
          });

      if (info.user != null) {
        ImageLoaderHelper.getLoader().displayImage(info.user.avatar, avatarView);
        userNameView.setText(info.user.nick_name);
        avatarView.setOnClickListener(
            (View view) -> {
              trackEvent("my_info_msg_reply_panel_avatar", getAdapterPosition());
              NavigationUtils.navigateToPersonal(context, info.user.user_id);
            });
      } else {
        ImageLoaderHelper.getLoader()
            .displayImage(R.drawable.icon_default_avatar, avatarView);
        userNameView.setText("");
        // Holders are recycled, so the listener is cleared; otherwise a row without a user would
        // still open the profile bound for an earlier row.
        avatarView.setOnClickListener(null);
      }
      if (info.comment != null) {
        setReplyType(info.comment);
        bindContent(info.comment, replyType);
      }
      // A row already replied to opens the same screen as a tap on the row; a row not yet replied
      // to starts a reply through onReplyClicked.
      replyStatusContainer.setOnClickListener(
          (View view) -> {
            if (!AnimationHelper.isDoubleClick()
                && info.comment != null) {
              if (info.comment.reply_status) {
                handleReply(info, replyType);
              } else {
                onReplyClicked(info);
              }
            }
          });

      // A tap on the whole row opens the video or the comment thread, as chosen by replyType. Like
      // rows open nothing, because handleReply has no branch for them.
      itemView.setOnClickListener(
          (View view) -> {
            if (!AnimationHelper.isDoubleClick()
                && info.comment != null) {
              handleReply(info, replyType);
            }
          });

      if (info.comment != null) {
        RocketBadge.setRocketLevel(info.comment.rocket_icon, rocketIconView);
      }
    }

    private void openRecording(CommentItemInfo info) {
      if (info == null || info.recording == null) {
        return;
      }
      VideoDataSource.builder
          .create(6)
          .addVideo(info.recording)
          .setIndex(0)
          .apply();
      NavigationUtils.navigateToVideo(context);

    }

    private void openThread(CommentItemInfo info) {
      CommentItem commentItem = new CommentItem();
      // A thread id of "0" or empty marks a top-level comment, so the comment itself becomes the
      // thread root. thread_id "0" with comment_id "c9" gives id "c9", while thread_id "t3" gives
      // "t3".
      commentItem.id =
          "0".equals(info.comment.thread_id) || TextUtils.isEmpty(info.comment.thread_id)
              ? info.comment.comment_id
              : info.comment.thread_id;
      // info.user and info.recording are used without checks here; handleReply reaches this method
      // only after checking both, and its click callers check info.comment.
      commentItem.avatar = info.user.avatar;
      commentItem.nick_name = info.user.nick_name;
      commentItem.mentions = info.comment.mentions;
      commentItem.recording_id = info.recording.recording_id;

      CommentDetailParams params =
          new CommentDetailParams(
              JSON.toJSONString(commentItem),
              info.recording.small_static_cover_url, true, info.comment.comment_id);
      NavigationUtils.navigateToCommentDetail(context, params);
    }

    /**
     * Logs the tap and sets PendingCounter before the null check, so both happen even when info is
     * null.
     */
    private void handleReply(CommentItemInfo info, int replyType) {
      trackEvent("my_info_msg_reply_panel_msg", getAdapterPosition());
      PendingCounter.getInstance().setValue(7);
      if (info == null) {
        return;
      }
      if (replyType == TYPE_RECORDING) {
        if (info.recording != null) {
          // Recording rows open the single video in playback mode, with the comment id as the
          // highlight or null when there is no comment. Comment rows need both user and recording
          // to build the thread screen.
          String highlightId = info.comment != null ? info.comment.comment_id : null;
          VideoDataSource.builder
              .create(6)
              .addVideo(info.recording)
              .setSourceKey(info.recording.recording_id)
              .setPlayback(true, highlightId)
              .setIndex(0)
              .apply();
          NavigationUtils.navigateToVideo(context);
        }
      } else if (replyType == TYPE_COMMENT && info.user != null && info.recording != null) {
        openThread(info);
      }
    }

    /**
     * The index is the live adapter position, which RecyclerView reports as NO_POSITION (-1) when
     * the holder is not bound to an item.
     */
    private void trackEvent(String event, int index) {
      Bundle bundle = new Bundle();
      bundle.putString("index", String.valueOf(index));
      AppAnalytics.logEvent(event, bundle);
    }

    /**
     * The constant string is on the left of each equals, so a null type matches no branch.
     */
    private void setReplyType(CommentContent content) {
      if ("like".equals(content.type)) {
        replyType = TYPE_LIKE;
      } else if ("recording".equals(content.type)) {
        replyType = TYPE_RECORDING;
      } else if ("comment".equals(content.type)) {
        replyType = TYPE_COMMENT;
      }
    }

    private void onReplyClicked(CommentItemInfo info) {
      if (pendingIndex != null) {
        // Records this row for markReplied before the listener runs. Pages built without a
        // listener only log the event.
        pendingIndex.set(position);
      }
      trackEvent("my_info_msg_reply_panel_replybutton", getAdapterPosition());
      if (replyListener != null) {
        replyListener.onReply(info);
      }
    }

    private void bindContent(CommentContent comment, int replyType) {
      if (comment == null) {
        return;
      }
      // Every branch sets the visibility of replyStatusView, contentView and replyLayout, because
      // a recycled holder keeps whatever an earlier row left visible.
      if (replyType == TYPE_LIKE) {
        replyStatusView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        dateView.setText(comment.time);
        // The quoted comment shows only when reply_id is non-empty and not "0" and reply_to is
        // present. The quote is credited to the signed-in user's nickname from UserSession.
        if ("0".equals(comment.reply_id)
            || TextUtils.isEmpty(comment.reply_id)
            || comment.reply_to == null) {
          tipView.setText("");
          replyLayout.setVisibility(View.GONE);
        } else {
          tipView.setText(context.getResources().getString(R.string.like_your_comment));
          replyLayout.setVisibility(View.VISIBLE);
          replyUserView.setText(UserSession.getInstance().getNickName());
          replyContentView.setText(
              replaceMentions(comment.reply_to.comment, comment.reply_to.mentions));
        }
      } else {
        // reply_status picks both the label and the background: true gives R.string.replied with
        // bg_replied_text, and false gives direct_reply with bg_reply_text.
        int replyStatusId = comment.reply_status ? R.string.replied : R.string.direct_reply;
        int bgId =
            comment.reply_status ? R.drawable.bg_replied_text : R.drawable.bg_reply_text;
        replyStatusView.setText(replyStatusId);
        replyStatusView.setBackgroundResource(bgId);
        replyStatusView.setVisibility(View.VISIBLE);

        contentView.setVisibility(View.VISIBLE);
        contentView.setText(replaceMentions(comment.content, comment.mentions));
        dateView.setText(comment.time);
        // Recording comments never show a quote; comment replies use the same quote rule as likes.
        if (replyType == TYPE_RECORDING) {
          tipView.setText(context.getResources().getString(R.string.comment_your_video));
          replyLayout.setVisibility(View.GONE);
        } else {
          tipView.setText(context.getResources().getString(R.string.reply_your_comment));
          if ("0".equals(comment.reply_id)
              || TextUtils.isEmpty(comment.reply_id)
              || comment.reply_to == null) {
            replyLayout.setVisibility(View.GONE);
          } else {
            replyLayout.setVisibility(View.VISIBLE);
            replyUserView.setText(UserSession.getInstance().getNickName());
            replyContentView.setText(
                replaceMentions(comment.reply_to.comment, comment.reply_to.mentions));
          }
        }
      }
    }
  }

  /**
   * all my comments
   */
  class SimpleCommentHolder extends RecyclerView.ViewHolder {
    final SimpleDraweeView avatarView;
    final SimpleDraweeView coverView;
    final TextView userNameView;
    final TextView contentView;
    final TextView dateView;
    final TextView tipView;
    final ConstraintLayout replyLayout;
    final TextView replyUserView;
    final TextView replyContentView;
    private SimpleDraweeView rocketIconView;

    SimpleCommentHolder(View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.user_avatar);
      coverView = itemView.findViewById(R.id.record_image);
      userNameView = itemView.findViewById(R.id.comment_user);
      contentView = itemView.findViewById(R.id.comment_content);
      dateView = itemView.findViewById(R.id.comment_date);
      tipView = itemView.findViewById(R.id.comment_tip);
      replyLayout = itemView.findViewById(R.id.reply_comment_layout);
      replyUserView = itemView.findViewById(R.id.reply_user_name);
      replyContentView = itemView.findViewById(R.id.reply_comment);
      rocketIconView = itemView.findViewById(R.id.ic_rocket_level);
    }

    /**
     * Binds a row for the type 1 list. The class is non-static, so it reads the adapter's context
     * field. The avatar is always the signed-in user's, and a row tap opens the video without the
     * playback flag or highlight that CommentViewHolder uses.
     */
    void bind(CommentItemInfo info) {
      if (info == null) {
        return;
      }
      VideoCoverPreloader.Companion.preload(info.recording);
      if (info.recording != null && !TextUtils.isEmpty(info.recording.small_static_cover_url)) {
        ImageLoaderHelper.getLoader()
            .displayImage(info.recording.small_static_cover_url, coverView);
      } else {
        ImageLoaderHelper.getLoader().displayImage(R.drawable.bg_default_rect, coverView);
      }
      ImageLoaderHelper.getLoader()
          .displayImage(UserSession.getInstance().getAvatar(), avatarView);
      bindReply(info.comment);

      itemView.setOnClickListener(
          (View view) -> {
            if (info.recording != null) {
              VideoDataSource.builder
                  .create(6)
                  .addVideo(info.recording)
                  .setIndex(0)
                  .apply();
              NavigationUtils.navigateToVideo(context);
            }
          });
      if (info.comment != null) {
        RocketBadge.setRocketLevel(info.comment.rocket_icon, rocketIconView);
      }
    }

    private void bindReply(CommentContent comment) {
      if (comment == null) {
        return;
      }
      contentView.setText(replaceMentions(comment.content, comment.mentions));
      contentView.setVisibility(View.VISIBLE);
      dateView.setText(comment.time);
      // Uses the same quote rule as CommentViewHolder, but the quoted author is
      // reply_to.nick_name. The tip tells a plain comment on a work apart from a reply to a
      // comment.
      if ("0".equals(comment.reply_id)
          || TextUtils.isEmpty(comment.reply_id)
          || comment.reply_to == null) {
        tipView.setText(context.getResources().getString(R.string.you_comment_on_work));
        replyLayout.setVisibility(View.GONE);
      } else {
        tipView.setText(context.getResources().getString(R.string.you_replied_the_comment));
        replyLayout.setVisibility(View.VISIBLE);
        replyUserView.setText(comment.reply_to.nick_name);
        replyContentView.setText(
            replaceMentions(comment.reply_to.comment, comment.reply_to.mentions));
      }
    }
  }
}
