/*
 * Backs a load-more RecyclerView with a list of comments and handles every action a user can take
 * on a comment row. The adapter owns the comments list. replaceComments, appendComments,
 * insertComment and clearComments each change that list, notify the RecyclerView and then sync the
 * empty view. Each row's holder binds one CommentItem and sends taps, long presses and like clicks
 * through getClickedItem, which checks login and position. From there a tap goes to the action
 * listener or a popup menu offering reply, share, copy, report and delete. Every network call uses
 * CommentApi with RxSchedulers, and each subscription's Disposable is added to the caller's list.
 */
package com.belraren.mobile.ui.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.app.AppConfig;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.ApiConfig;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.http.rx.RxSchedulers;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.library.util.HandlerUtils;
import com.belraren.library.util.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.mobile.common.Analytics;
import com.belraren.mobile.common.AnalyticsEvent;
import com.belraren.mobile.common.Navigator;
import com.belraren.mobile.emojicon.EmojiconTextView;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.comment.dialog.CommentMenuPopupWindow;
import com.belraren.mobile.ui.comment.dialog.CommentReportDialog;
import com.belraren.mobile.ui.comment.dialog.DeleteCommentDialog;
import com.belraren.mobile.ui.comment.dialog.OtherReportCauseDialog;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareInfo;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Supplies the data rows to LoadMoreAdapter through its getDataItemCount, getDataItemViewType,
 * onCreateDataViewHolder and onBindDataViewHolder hooks, and the positions those hooks receive
 * index the comments list directly.
 */
public class CommentAdapter extends LoadMoreAdapter {

  private static final String LOG_TAG = CommentAdapter.class.getSimpleName();

  /**
   * Receives the tapped comment, both for a plain tap on someone else's comment and for the reply
   * entry of the popup menu.
   */
  public interface OnCommentActionListener {
    void onCommentAction(CommentItem comment);
  }

  /**
   * Every data row uses this one view type, so all rows share one holder class and layout.
   */
  private final int itemViewType = 1;
  private Context context;
  /**
   * Counts like requests that have been started and not yet answered; onPraiseClicked raises it,
   * every observer callback lowers it, and it also scales the delay before each request is sent.
   */
  private int pendingOperations;
  private TextView emptyView;
  private List<CommentItem> comments = new ArrayList<>();
  /**
   * Supplied by the caller; the adapter only adds each request's Disposable to it in onSubscribe
   * and never disposes or clears it here.
   */
  private List<Disposable> disposables;
  private OnCommentActionListener actionListener;
  /**
   * Copied into ShareInfo.source by shareComment, and stays null if setShareSource is never
   * called.
   */
  private String shareSource;
  private CommentFragment.CommentListener fragmentCallback;

  public void setFragmentCallback(CommentFragment.CommentListener fragmentCallback) {
    this.fragmentCallback = fragmentCallback;
  }

  public void setShareSource(String shareSource) {
    this.shareSource = shareSource;
  }

  public void setActionListener(OnCommentActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   * The disposables list must be non-null, because every onSubscribe adds to it without a check.
   */
  public CommentAdapter(Context context, List<Disposable> disposables) {
    super(context);
    this.context = context;
    this.disposables = disposables;
  }

  public void setEmptyView(TextView emptyView) {
    this.emptyView = emptyView;
  }

  /**
   * setEmptyView must have been called before any list change, since this dereferences emptyView
   * unconditionally; the view shows only while there are no comments.
   */
  private void updateEmptyView() {
    emptyView.setVisibility(comments == null || comments.size() == 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * A list that StringUtils.isEmpty rejects adds nothing, so the adapter ends up empty and the
   * empty view appears.
   */
  public void replaceComments(List<CommentItem> list) {
    comments.clear();
    if (!StringUtils.isEmpty(list)) {
      comments.addAll(list);
    }
    notifyDataSetChanged();
    updateEmptyView();
  }

  /**
   * New items go after the existing ones, but the whole list is refreshed instead of only the
   * added range.
   */
  public void appendComments(List<CommentItem> list) {
    if (!StringUtils.isEmpty(list)) {
      comments.addAll(list);
    }
    notifyDataSetChanged();
    updateEmptyView();
  }

  /**
   * pos must lie from 0 to the current size inclusive, or List.add throws
   * IndexOutOfBoundsException before any notification.
   */
  public void insertComment(int pos, CommentItem commentItem) {
    comments.add(pos, commentItem);
    notifyDataInserted(pos);
    updateEmptyView();
  }

  public void clearComments() {
    comments.clear();
    notifyDataSetChanged();
    updateEmptyView();
  }

  @Override public int getDataItemCount() {
    return comments.size();
  }

  @Override public int getDataItemViewType(int position) {
    return itemViewType;
  }

  @Override protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
    return new CommentViewHolder(
        inflater.inflate(R.layout.item_comment_layout, viewGroup, false));
  }

  /**
   * Only CommentViewHolder instances are bound; any other holder is left as it is.
   */
  @Override protected void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof CommentViewHolder) {
      ((CommentViewHolder) viewHolder).bind(comments.get(position));
    }
  }

  /**
   * Like clicks are refused only once more than five requests are pending, so the check passes
   * while the counter is still five.
   */
  private final int maxPendingOperations = 5;

  /**
   * Click listeners are set once per holder and look up the item through getAdapterPosition when
   * clicked, so they follow the row after inserts and removals.
   */
  public class CommentViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView avatarView; // 用户头像
    private View praiseView; // 点赞
    private TextView praiseCount;
    private TextView nickView; // 昵称
    private EmojiconTextView commentView; // 评论
    private TextView replyNickView;
    private EmojiconTextView replyCommentView; // 回复的评论
    private TextView commentTimeView; // 评论时间
    private View replyLineView;
    private SimpleDraweeView fanImageView;
    private SimpleDraweeView godImageView;

    /**
     * One ImageOptions per holder, shared by the fan and god badge loads in bind.
     */
    private ImageOptions imageHelper;

    public CommentViewHolder(View itemView) {
      super(itemView);

      avatarView = itemView.findViewById(R.id.avatar);
      praiseView = itemView.findViewById(R.id.praise);
      praiseCount = itemView.findViewById(R.id.praise_count);
      nickView = itemView.findViewById(R.id.nick);
      commentView = itemView.findViewById(R.id.comment);
      replyNickView = itemView.findViewById(R.id.reply_nick);
      replyCommentView = itemView.findViewById(R.id.reply_comment);
      replyLineView = itemView.findViewById(R.id.reply_comment_line);
      commentTimeView = itemView.findViewById(R.id.comment_time);
      fanImageView = itemView.findViewById(R.id.img_fan);
      godImageView = itemView.findViewById(R.id.img_god);

      // getAdapterPosition returns -1 for a row being removed or not yet laid out, so the range
      // check skips such clicks; unlike the other actions, opening the user page does not require
      // login.
      avatarView.setOnClickListener(v -> {
        int position = getAdapterPosition();
        if (position >= 0 && position < comments.size()) {
          Navigator.openUserPage(context, comments.get(position).user_id + "");
        }
      });

      praiseView.setOnClickListener(v -> onPraiseClicked());

      itemView.setOnClickListener(v -> handleClick(v));

      itemView.setOnLongClickListener(v -> {
        return handleLongClick(v);
      });

      imageHelper = new ImageOptions();
    }

    /**
     * The like type is chosen from the state before the local toggle. The UI flips at once and the
     * request is posted later. For example, with no pending requests the counter becomes 1 and the
     * request is sent after 100 ms, and a third quick click waits 300 ms.
     */
    private void onPraiseClicked() {
      if (pendingOperations > maxPendingOperations) {
        ToastUtils.showTip(R.string.operation_too_many);
      } else {
        CommentItem item = getClickedItem();
        if (item != null) {
          pendingOperations++;
          // Must be read before toggleLocalLike, which flips is_like; reading it afterwards would
          // send the opposite request.
          int likeType = 1;
          if (item.is_like) {
            // 此时已经是点过赞的，执行取消赞的操作
            likeType = 2;
          }
          toggleLocalLike(item);
          // Lambdas can capture only effectively final locals, and likeType is reassigned above.
          int finalLikeType = likeType;
          new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ApiClient.getInstance()
                .create(CommentApi.class)
                .likeComment("" + item.recording_id, item.id + "", finalLikeType)
                .a(RxSchedulers.applySchedulers())
                .e(new SimpleObserver<String>() {
                  @Override public void onSuccess(String data) {
                    pendingOperations--;
                    Bundle bundle = new Bundle();
                    // is_like has already been toggled locally, so "1" here records a like and "0"
                    // an unlike.
                    bundle.putString("like", item.is_like ? "1" : "0");
                    Analytics.logEvent(AnalyticsEvent.COMMENT_LIKE, bundle);
                  }

                  @Override public void onSubscribe(Disposable d) {
                    disposables.add(d);
                  }

                  @Override public void onError(Throwable e) {
                    pendingOperations--;
                    ToastUtils.show(R.string.request_fail);
                    // Toggling again restores the flag and count that the click changed, so the
                    // row matches the server again.
                    toggleLocalLike(item);
                    if (e != null) {
                      LogUtils.e(LOG_TAG, "deleteComment onFailure : " + e.getMessage());
                    }
                  }

                  @Override public void onFailure(String message) {
                    pendingOperations--;
                    ToastUtils.show(R.string.request_fail);
                    toggleLocalLike(item);
                    LogUtils.e(LOG_TAG, "deleteComment : " + message);
                  }
                });
          }, pendingOperations * 100);
        }
      }
    }

    /**
     * Flips the flag and moves the count by one, clamped at zero; for example, is_like true with
     * favor 0 ends as false with 0 instead of -1. notifyDataSetChanged then rebinds every visible
     * row.
     */
    private void toggleLocalLike(CommentItem item) {
      if (item.is_like) {
        // 此时已经是点过赞的，执行取消赞的操作
        item.is_like = false;
        item.favor--;
        if (item.favor < 0) {
          item.favor = 0;
        }
      } else {
        item.is_like = true;
        item.favor++;
      }
      notifyDataSetChanged();
    }

    /**
     * Shared gate for all row actions. If nobody is logged in it opens the login screen and
     * returns null, and it also returns null for an out-of-range position; callers treat null as
     * "do nothing".
     */
    private CommentItem getClickedItem() {
      // 判断是否登录
      if (!LoginManager.getInstance().isLoggedIn()) {
        Navigator.openLogin(context, "login_from_send_comment");
        return null;
      }
      // 判断item是否存在
      int position = getAdapterPosition();
      if (position >= 0 && position < comments.size()) {
        return comments.get(position);
      }
      return null;
    }

    /**
     * The user's own comment opens the same menu as a long press. Other comments go to
     * actionListener, and nothing happens if no listener is set.
     */
    private void handleClick(View view) {
      CommentItem item = getClickedItem();
      if (item == null) {
        return;
      }
      // 判断是否是自己的评论
      if (StringUtils.isEqual(LoginManager.getInstance().getUserId(), item.user_id + "")) {
        // 如果是自己的评论的话打开弹出对话框，以长按的形式打开
        showMenu(item, view);
      } else {
        // actionListener来处理点击回复评论
        if (actionListener != null) {
          actionListener.onCommentAction(item);
        }
      }
    }

    /**
     * Returning true consumes the long press even when getClickedItem gives null, so Android does
     * not also deliver a click for the same gesture.
     */
    private boolean handleLongClick(View view) {
      CommentItem item = getClickedItem();
      if (item != null) {
        showMenu(item, view);
      }
      return true;
    }

    /**
     * isAuthor compares against the recording's author while isSelf compares against the comment's
     * writer. Report is wired only for other people's comments, and delete only when the user
     * wrote the comment or owns the recording.
     */
    private void showMenu(CommentItem item, View anchor) {
      String currentUid = LoginManager.getInstance().getUserId();
      boolean isAuthor = StringUtils.isEqual(currentUid, item.recording_author);
      boolean isSelf = StringUtils.isEqual(currentUid, item.user_id + "");

      CommentMenuPopupWindow popupWindow = new CommentMenuPopupWindow(context);
      // 回复的点击回调
      popupWindow.setOnReplyClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          popupWindow.dismiss();
          if (actionListener != null) {
            // The reply callback runs 150 ms after the popup is dismissed, on the handler from
            // HandlerUtils.getHandler(0).
            HandlerUtils.getHandler(0).postDelayed(new Runnable() {
              @Override public void run() {
                actionListener.onCommentAction(item);
              }
            }, 150);
          }
        }
      });

      // 分享的点击回调，分享评论
      popupWindow.setOnShareClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          popupWindow.dismiss();
          shareComment(item);
        }
      });

      // 复制的点击回调，复制评论
      popupWindow.setOnCopyClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          popupWindow.dismiss();
          // Uses the application-wide context from AppConfig to reach the clipboard; the success
          // toast appears only when the service is available.
          ClipboardManager cm = (ClipboardManager) AppConfig.getInstance()
              .getContext()
              .getSystemService(Context.CLIPBOARD_SERVICE);
          if (cm != null) {
            ClipData clipData = ClipData.newPlainText("content", item.comment);
            cm.setPrimaryClip(clipData);
            ToastUtils.showText(R.string.copy_success);
          }
        }
      });

      // 举报
      if (!isSelf) {
        popupWindow.setOnReportClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            popupWindow.dismiss();
            showReportDialog(item);
          }
        });
      }

      // 删除
      if (isAuthor || isSelf) {
        popupWindow.setOnDeleteClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            popupWindow.dismiss();
            confirmDelete(item);
          }
        });
      }
      popupWindow.showAt(anchor);
    }

    /**
     * The share link carries user_id only for a logged-in user, e.g.
     * SHARE_URL?user_id=42&recording_id=7, otherwise just SHARE_URL?recording_id=7.
     */
    private void shareComment(CommentItem item) {
      ShareInfo info = new ShareInfo();
      info.content = item.comment;
      info.source = shareSource;
      if (LoginManager.getInstance().isLoggedIn()) {
        info.url = ApiConfig.SHARE_URL
            + "?user_id="
            + LoginManager.getInstance().getUserId()
            + "&recording_id="
            + item.recording_id;
      } else {
        info.url = ApiConfig.SHARE_URL + "?recording_id=" + item.recording_id;
      }

      // The cast requires the adapter to have been built with an Activity context, or it throws
      // ClassCastException.
      ShareManager.getInstance().share((Activity) context, info, new ShareCallback() {
        @Override public void onSuccess() {

        }

        @Override public void onCancel() {

        }

        @Override public void onError() {

        }
      }, null);

      // show is called only after share has been given the info and callback.
      ShareManager.getInstance().show();
    }

    /**
     * Each cause view passes its own numeric code to reportComment with an empty detail; cause6
     * instead opens a dialog for free text.
     */
    private void showReportDialog(CommentItem item) {
      CommentReportDialog reportDialog = new CommentReportDialog(context);
      reportDialog.findViewById(R.id.close).setOnClickListener(v -> {
        reportDialog.dismiss();
      });

      reportDialog.findViewById(R.id.cause1).setOnClickListener(v -> {
        reportDialog.dismiss();
        reportComment(item, 1, "");
      });

      reportDialog.findViewById(R.id.cause2).setOnClickListener(v -> {
        reportDialog.dismiss();
        reportComment(item, 2, "");
      });

      reportDialog.findViewById(R.id.cause3).setOnClickListener(v -> {
        reportDialog.dismiss();
        reportComment(item, 3, "");
      });

      reportDialog.findViewById(R.id.cause4).setOnClickListener(v -> {
        reportDialog.dismiss();
        reportComment(item, 4, "");
      });

      reportDialog.findViewById(R.id.cause6).setOnClickListener(v -> {
        reportDialog.dismiss();
        showOtherReportDialog(item);
      });

      reportDialog.show();
    }

    /**
     * The typed reason is trimmed and sent with code 6 even if it is empty, and the keyboard is
     * hidden after the dialog is dismissed.
     */
    private void showOtherReportDialog(CommentItem item) {
      OtherReportCauseDialog dialog = new OtherReportCauseDialog(context);
      dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
        dialog.dismiss();
      });
      dialog.findViewById(R.id.commit).setOnClickListener(v -> {
        dialog.dismiss();
        EditText editText = dialog.findViewById(R.id.cause);
        reportComment(item, 6, editText.getText().toString().trim());
        KeyboardUtils.hideKeyboard(editText);
      });
      dialog.show();
    }

    /**
     * Success only shows a toast; the reported comment stays in the list.
     */
    private void reportComment(CommentItem item, int cause, String reportDetail) {
      ApiClient.getInstance()
          .create(CommentApi.class)
          .reportComment(item.id + "", cause, reportDetail)
          .a(RxSchedulers.applySchedulers())
          .e(new SimpleObserver<String>() {
            @Override public void onSuccess(String data) {
              ToastUtils.show(R.string.report_comment_success);
            }

            @Override public void onSubscribe(Disposable d) {
              disposables.add(d);
            }

            @Override public void onError(Throwable e) {
              ToastUtils.show(R.string.request_fail);
              if (e != null) {
                LogUtils.e(LOG_TAG, "deleteComment onFailure : " + e.getMessage());
              }
            }

            @Override public void onFailure(String message) {
              ToastUtils.show(R.string.request_fail);
              LogUtils.e(LOG_TAG, "deleteComment : " + message);
            }
          });
    }

    /**
     * The lambda passed to DeleteCommentDialog builds and subscribes the request, so nothing is
     * sent until the dialog runs it.
     */
    private void confirmDelete(CommentItem item) {
      DeleteCommentDialog dialog =
          new DeleteCommentDialog(context, () -> ApiClient.getInstance()
              .create(CommentApi.class)
              .deleteComment(item.recording_id + "", item.id + "")
              .a(RxSchedulers.applySchedulers())
              .e(new SimpleObserver<String>() {
                @Override public void onSuccess(String data) {
                  // List.remove(Object) removes the first element equal to item; the list then
                  // refreshes and the empty view is updated, because the last comment may be gone.
                  comments.remove(item);
                  notifyDataSetChanged();
                  updateEmptyView();
                  ToastUtils.show(R.string.del_success);
                  if (fragmentCallback != null) {
                    fragmentCallback.onLoadStateChanged(false);
                  }
                }

                @Override public void onSubscribe(Disposable d) {
                  disposables.add(d);
                }

                @Override public void onError(Throwable e) {
                  ToastUtils.show(R.string.request_fail);
                  if (e != null) {
                    LogUtils.e(LOG_TAG, "deleteComment onFailure : " + e.getMessage());
                  }
                }

                @Override public void onFailure(String message) {
                  ToastUtils.show(R.string.request_fail);
                  LogUtils.e(LOG_TAG, "deleteComment : " + message);
                }
              }));
      dialog.show();
    }

    /**
     * Holders are recycled, so every view is set on each bind, including hiding the reply views
     * when reply_comment is null.
     */
    public void bind(CommentItem item) {
      ImageLoaderHelper.getInstance().loadImage(item.avatar, avatarView);

      nickView.setText(item.nick_name);
      commentView.setText(item.comment);

      // 显示点赞
      praiseView.setSelected(item.is_like);
      praiseCount.setText(item.favor + ""); // 点赞个数
      if (item.reply_comment != null) {
        replyNickView.setVisibility(View.VISIBLE);
        replyCommentView.setVisibility(View.VISIBLE);
        replyLineView.setVisibility(View.VISIBLE);
        replyNickView.setText(item.reply_comment.nick_name);
        replyCommentView.setText(item.reply_comment.comment);
      } else {
        replyNickView.setVisibility(View.GONE);
        replyCommentView.setVisibility(View.GONE);
        replyLineView.setVisibility(View.GONE);
      }

      commentTimeView.setText(item.getTime());

      // 设置fan的图标
      fanImageView.setVisibility(View.VISIBLE);
      // Visibility and image are reset on each bind because an earlier failed load may have hidden
      // this recycled badge.
      fanImageView.setActualImageResource(0);
      ImageLoaderHelper.getInstance()
          .loadImageWithListener(item.is_fan, fanImageView, imageHelper, new BaseControllerListener<ImageInfo>() {

            @Override public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
              if (imageInfo != null && imageInfo.getHeight() != 0 && fanImageView != null) {
                // The height check prevents division by zero; the badge keeps its layout height
                // and gets a width matching the image's aspect ratio.
                float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();

                ConstraintLayout.LayoutParams
                    layoutParams = (ConstraintLayout.LayoutParams) fanImageView.getLayoutParams();
                // For example, a 60x20 image gives ratio 3, so a 30 px layout height yields width
                // 90; the cast assumes the badge's parent is a ConstraintLayout.
                layoutParams.width = (int) (ratio * layoutParams.height);
                fanImageView.setLayoutParams(layoutParams);
              }
            }

            @Override public void onFailure(String id, Throwable throwable) {
              // A failed load hides the badge until the next bind shows it again.
              fanImageView.setVisibility(View.GONE);
            }
          });

      // 设置god的图标
      godImageView.setVisibility(View.VISIBLE);
      // Same reset, aspect-ratio sizing and hide-on-failure as the fan badge, applied to
      // item.is_god.
      godImageView.setActualImageResource(0);
      ImageLoaderHelper.getInstance()
          .loadImageWithListener(item.is_god, godImageView, imageHelper, new BaseControllerListener<ImageInfo>() {
            @Override public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
              if (imageInfo != null && imageInfo.getHeight() != 0 && godImageView != null) {
                float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();

                ConstraintLayout.LayoutParams
                    layoutParams = (ConstraintLayout.LayoutParams) godImageView.getLayoutParams();
                // Width follows height times aspect ratio, e.g. a 40x20 image at 30 px height
                // becomes 60 px wide.
                layoutParams.width = (int) (ratio * layoutParams.height);
                godImageView.setLayoutParams(layoutParams);
              }
            }

            @Override public void onFailure(String id, Throwable throwable) {
              godImageView.setVisibility(View.GONE);
            }
          });
    }
  }
}
