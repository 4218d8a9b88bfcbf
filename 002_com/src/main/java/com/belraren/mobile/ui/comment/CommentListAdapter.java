/*
 * Binds comment rows into a load-more RecyclerView and handles every per-row action: like, reply,
 * copy, share, report, delete, reward and hide. Regular rows live in `comments` and are bound by
 * data position. `topComments` is reached only through `getCommentAt`, for positions below the
 * header count. Each list mutation calls a notify method and then refreshes the empty view, so
 * `setEmptyView` must run before any of them. Row handlers check login, resolve their item through
 * `getCommentAt(getAdapterPosition())`, and then either change the item locally before sending a
 * `CommentApi` request or open a dialog or popup. The popup's options depend on the current user,
 * the recording author and the club role. Report requests register with the shared
 * `CompositeDisposable`.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.emojicon.EmojiconTextView;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.club.ClubRoleCache;
import com.belraren.mobile.ui.comment.dialog.CommentMenuPopupWindow;
import com.belraren.mobile.ui.comment.dialog.CommentReportDialog;
import com.belraren.mobile.ui.comment.dialog.ConfirmDialog;
import com.belraren.mobile.ui.comment.dialog.JalmeViaUserDialog;
import com.belraren.mobile.ui.comment.dialog.OtherReportCauseDialog;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.comment.visibility.ClubContext;
import com.belraren.mobile.ui.internal.CommentRewardHelper;
import com.belraren.mobile.ui.internal.CommentRewardManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.BadgeFactory;
import com.belraren.mobile.widgets.IdentityBadge;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.log.ExecutorUtils;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.RocketBadge;
import app.util.UriRouter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base class asks `getDataCount`, `createDataViewHolder`, `bindDataViewHolder` and
 * `getDataViewType` for the data rows and keeps the header and load-more positions itself.
 */
public class CommentListAdapter extends LoadMoreAdapter {

    static final String TAG = "CommentListAdapter";

    private final int itemTypeHeader = 1;
    private final int itemTypeComment = 5;

    protected Context context;
    /**
     * Adapter-wide rather than per row, so like taps on any comment add up. This class only ever
     * increments it, in `onPraiseClicked`.
     */
    int likeClickCount;

    CommentFragment.CommentSelectListener commentListener;
    private OnCommentClickListener clickListener;
    private CommentActionListener actionListener;
    private TextView emptyView;
    protected boolean isFromPlayer;

    /**
     * Supplies the club role and club id, which decide the share, report and hide options and are
     * forwarded to the detail screen.
     */
    protected ClubContext commentParams;
    /**
     * Read only by `getCommentAt` for positions below the header count. `setTopComment` keeps at
     * most one entry here.
     */
    protected List<CommentItem> topComments = new ArrayList<>();
    /**
     * Backs every data row. `bindDataViewHolder`, `addReply`, the reward callback and the empty
     * view all index into this list directly, without any header offset.
     */
    protected List<CommentItem> comments = new ArrayList<>();
    /**
     * Maps a user id to a string that `openUserRecording` parses as an int index. While a row's
     * author has an entry, the new-work mark shows on that row.
     */
    protected HashMap<String,String> userMarks = new HashMap<>();
    private String recordingId;
    /**
     * Owned by the caller: `reportComment` adds its subscriptions here, and `disposeRequests`
     * clears them.
     */
    io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * The context must be an `Activity` if comments are to be shared, because `shareComment` casts
     * it. The click listener, comment listener, empty view and recording id are supplied
     * afterwards through setters.
     */
    public CommentListAdapter(Context context, io.reactivex.disposables.CompositeDisposable disposables, ClubContext commentParams, CommentActionListener commentActionListener) {
        super(context);
        this.context = context;
        this.disposables = disposables;
        this.commentParams = commentParams;
        this.actionListener = commentActionListener;
    }

    /**
     * The empty view shows only when the list is null or has zero rows, so an emptied list
     * displays the placeholder.
     */
    void updateEmptyState() {
        emptyView.setVisibility(comments != null && comments.size() != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the rows and shows the empty placeholder.
     */
    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Differs from `clearComments` only in forcing the empty view hidden, so the screen shows
     * neither rows nor the placeholder.
     */
    public void clearAllComments() {
        comments.clear();
        notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * `clear()` disposes the pending requests but leaves the container usable, so later reports
     * can still register with it.
     */
    public void disposeRequests() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    public int getHeaderCount() {
        return getHeaderItemCount();
    }

    /**
     * Counts the leading items of `comments` that are flagged `isTopComment`, stopping at the
     * first unflagged one. A null item is counted. For example, flags [true, true, false, true]
     * give 2.
     */
    public int getTopCommentCount() {
        int ret = 0;
        for (CommentItem item : comments) {
            if (item != null && item.isTopComment == false) {
                break;
            }
            ret++;
        }
        return ret;
    }

    /**
     * Maps an adapter position to an item. Positions below the header count read `topComments`,
     * and the rest read `comments` shifted down by that count. For example, with 1 header, 1 top
     * comment and 3 comments, position 0 gives the top comment and position 2 gives `comments[1]`.
     * Returns null when the position is out of range.
     */
    protected CommentItem getCommentAt(int pos) {
        if (pos < 0 || pos >= comments.size() + topComments.size()) {
            return null;
        }

        // The outer bound sums both lists, but each branch can still overrun its own list, so the
        // catches turn that overrun into null.
        if (pos < getHeaderItemCount()) {
            try {
                return topComments.get(pos);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        } else {
            try {
                return comments.get(pos - getHeaderItemCount());
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    /**
     * Decides whether the report option appears. It is allowed only on other people's comments,
     * and never when the club role is 2.
     */
    private boolean canReply(boolean isSelfComment) {
        return !isSelfComment && commentParams.getClubRole() != 2;
    }

    /**
     * Replaces the whole list. A null or empty argument simply leaves the list empty and shows the
     * placeholder.
     */
    public void setComments(List<CommentItem> comments) {
        this.comments.clear();
        if (!StringUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
        updateEmptyState();
    }

    protected void setFromPlayer(boolean isFromPlayer) {
        this.isFromPlayer = isFromPlayer;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_comment_layout, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Only regular comments are counted here. Header and footer positions are added by the base
     * class.
     */
    @Override
    public int getDataCount() {
        return comments.size();
    }


    public void setCommentListener(CommentFragment.CommentSelectListener commentSelectListener) {
        this.commentListener = commentSelectListener;
    }

    public void setRecordingId(String recId) {
        this.recordingId = recId;
    }

    /**
     * `position` is a data index into `comments`, not an adapter position, so no header offset is
     * applied.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position),position);
        }
    }

    public void setClickListener(OnCommentClickListener listener) {
        clickListener = listener;
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Sharing is offered only when the club role is neither 1 nor 2.
     */
    private boolean canShowShare() {
        return commentParams.getClubRole() != 1 && commentParams.getClubRole() != 2;
    }

    /**
     * Appends a page of results. It uses a full refresh rather than a range insert.
     */
    public void addComments(List<CommentItem> comments) {
        if (!StringUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The new item's index is the old size. For example, 3 rows become 4 and the insert is
     * reported at 3. The index is a data index, with no header offset.
     */
    public void addComment(CommentItem comment) {
        this.comments.add(comment);
        int pos = comments.size() - 1;
        if (pos < 0) {
            pos = 0;
        }
        notifyItemInserted(pos);
        updateEmptyState();
    }

    /**
     * `pos` must lie between 0 and the current size, or `List.add` throws. Like `addComment`, the
     * index reported is a data index.
     */
    public void insertComment(int pos, CommentItem comment) {
        this.comments.add(pos, comment);
        notifyItemInserted(pos);
        updateEmptyState();
    }

    /**
     * The list is cleared first, so only `pos` 0 is valid, and any earlier top comment is
     * replaced. No notify call is made, so the caller must refresh the list.
     */
    public void setTopComment(int pos, CommentItem comment) {
        topComments.clear();
        topComments.add(pos, comment);
    }

    /**
     * Merges rather than replaces, so marks from earlier calls stay until the avatar tap in a row
     * removes them.
     */
    public void putUserMarks(HashMap<String, String> userMarks) {
        this.userMarks.putAll(userMarks);
        notifyDataSetChanged();
        updateEmptyState();
    }


    /**
     * Adds the current user's reply to the front of the comment's preview list so it shows without
     * a reload. If the comment is not in `comments`, `indexOf` yields -1 for the notify call.
     */
    public void addReply(CommentItem comment, String content) {
        if (comment == null) {
            return;
        }

        int replyPos = comments.indexOf(comment);
        CommentItem reply = new CommentItem();
        reply.comment = content;
        // `is_self` is true when the current user wrote the recording the comment belongs to, not
        // when they wrote the parent comment.
        reply.is_self = StringUtils.isEqual(
                UserSession.getInstance().getUserId(), comment.recording_author);
        if (!StringUtils.isEmpty(comment.mentions)) {
            reply.mentions = new ArrayList<>();
            reply.mentions.addAll(comment.mentions);
        }
        reply.nick_name = UserSession.getInstance().getNickName();
        // Keeps the preview length fixed once it holds two or more replies, by dropping the oldest
        // before inserting. For example, 3 replies stay at 3. A single reply grows to 2, and a
        // null or empty list is created and gets 1. `reply_total` still counts every reply.
        if (!StringUtils.isEmpty(comment.reply_list) && comment.reply_list.size() > 1) {
            comment.reply_list.remove(comment.reply_list.size() - 1);
        } else if (StringUtils.isEmpty(comment.reply_list)) {
            comment.reply_list = new ArrayList<>();
        }
        comment.reply_list.add(0, reply);
        comment.reply_total += 1;

        // Only this one row is rebound, which rebuilds its nested reply list from the updated
        // `reply_list`.
        notifyItemChanged(replyPos);
    }

    /**
     * Walks adapter positions through `getCommentAt`, so a top comment with the same id is updated
     * too. Every match is flagged and its row refreshed, not just the first.
     */
    public void setHidden(String id, boolean hidden) {
        for (int i = 0; i < getItemCount(); i++) {
            CommentItem comment = getCommentAt(i);
            if (comment != null && comment.id.equals(id)) {
                comment.is_hidden = hidden;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Inner class, so it reads and writes the adapter's lists, listener, counter and user marks
     * directly. Click handlers re-resolve their item from the current adapter position instead of
     * keeping the bound item.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        /** The adapter this holder belongs to, for the request callbacks. */
        final CommentListAdapter adapter = CommentListAdapter.this;

        private SimpleDraweeView avatarView;
        private View praiseView;
        private TextView praiseCountView;
        private TextView nickView;
        private EmojiconTextView commentView;
        private TextView commentTimeView;
        private LoadMoreRecyclerView replyList;
        private View fanLayout;
        private SimpleDraweeView fanImage, godImage, labelImage;
        private SimpleDraweeView rocketImage;
        private ImageOptions imageLoaderConfig;
        private TextView iconSpanView;
        private IdentityBadge selfBadgeText;
        private IdentityBadge followedBadgeText;
        private ImageView newWorkMark;
        private String userMark;
        private View langMarkContainer;
        private View highlightBg;
        private View hiddenView;

        /**
         * Listeners are set once per holder here. `bind` only refreshes content, so the listeners
         * find their item at click time.
         */
        public CommentViewHolder(View version) {
            super(version);
            avatarView = (SimpleDraweeView) version.findViewById(R.id.avatar);
            praiseView = version.findViewById(R.id.praise);
            praiseCountView = (TextView) version.findViewById(R.id.praise_count);
            nickView = (TextView) version.findViewById(R.id.nick);
            commentView = (EmojiconTextView) version.findViewById(R.id.comment);
            commentTimeView = (TextView) version.findViewById(R.id.comment_time);
            replyList = (LoadMoreRecyclerView) version.findViewById(R.id.reply_comment_list);
            fanLayout = version.findViewById(R.id.img_fan_layout);
            fanImage = (SimpleDraweeView) version.findViewById(R.id.img_fan);
            godImage = (SimpleDraweeView) version.findViewById(R.id.img_god);
            labelImage = (SimpleDraweeView) version.findViewById(R.id.img_label);
            iconSpanView = (TextView) version.findViewById(R.id.tv_icon_span);
            rocketImage = (SimpleDraweeView) version.findViewById(R.id.ic_rocket_level);
            newWorkMark = (ImageView) version.findViewById(R.id.new_work_mark);
            langMarkContainer = version.findViewById(R.id.lang_mark_container);
            highlightBg = version.findViewById(R.id.highlight_bg);
            hiddenView = version.findViewById(R.id.comment_hidden);
            // An avatar tap on a JalmeVia comment opens the user popup. Otherwise, a visible
            // new-work mark sends the tap to that user's recording and consumes the mark, and a
            // hidden one opens the profile.
            avatarView.setOnClickListener(view -> {
                if (AnimationHelper.isDoubleClick()) {
                    return;
                }

                CommentItem item = getCommentAt(getAdapterPosition());

                if (item != null && item.isFromJalmeVia()) {
                    AppAnalytics.logEvent("comment_jalmevia_popup_click", null);
                    new JalmeViaUserDialog(context).bindUser(item.avatar, item.nick_name, item.user_id).show();
                } else if (item != null) {
                    // Consuming the mark removes the map entry, so every row by that user loses
                    // its mark when the full refresh rebinds.
                    if (newWorkMark.getVisibility() == View.VISIBLE) {
                        openUserRecording(item.user_id);
                        userMarks.remove(item.user_id);
                        newWorkMark.setVisibility(View.GONE);
                        CommentListAdapter.this.notifyDataSetChanged();
                    } else {
                        NavigationUtils.openUserProfile(context, item.user_id);
                    }
                }
            });

            praiseView.setOnClickListener(view ->
                    onPraiseClicked()
            );

            // The row and the comment text share one long-press handler, so either opens the same
            // menu.
            version.setOnClickListener(CommentViewHolder.this::onCommentClick);
            version.setOnLongClickListener(CommentViewHolder.this::onLongPress);
            commentView.setOnLongClickListener(CommentViewHolder.this::onLongPress);
            imageLoaderConfig = new ImageOptions();
            selfBadgeText = BadgeFactory.createSelfBadge(version.getResources());
            followedBadgeText = BadgeFactory.createFollowedBadge(version.getResources());
        }

        /**
         * Logged-out users are sent to the login screen and get null, so every caller stops before
         * using an item.
         */
        private CommentItem checkLoginAndGetItem() {
            final boolean isLoggedIn = UserSession.getInstance().isLoggedIn();
            if (!isLoggedIn) {
                NavigationUtils.openLogin(context, "comment");
                return null;
            }

            return getCommentAt(getAdapterPosition());
        }

        /**
         * Updates the like locally at once and sends the request after a delay that grows with the
         * tap count.
         */
        private void onPraiseClicked() {
            // The counter is checked and incremented before the login check, so taps while logged
            // out also count. Counts 0 through 5 pass, so the seventh tap onward only shows the
            // warning.
            if (likeClickCount > 5) {
                com.belraren.mobile.widgets.ToastUtils.showWarning(R.string.operation_too_many);
                return;
            }

            ++likeClickCount;
            CommentItem item = checkLoginAndGetItem();
            if (item == null) {
                return;
            }
            // Read before `toggleLike` flips the flag. A liked item sends 2 as it becomes unliked,
            // and an unliked item sends 1.
            int statusLike = item.is_like ? 2 : 1;
            toggleLike(item);
            if (!isFromPlayer) {
                AppAnalytics.logEvent("comments_list_panel_like", null);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("isowner", item.is_rocket ? 1 : 0);
            AppAnalytics.logEvent("comment_rocket_msg_like", bundle);

            int finalStatusLike = statusLike;
            // The delay is `likeClickCount` × 100 ms, read after the increment. For example, the
            // third tap waits 300 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        requestLike(item, finalStatusLike)
                                .compose(SchedulerTransformers.singleSchedulers())
                                .subscribe(new DeleteCommentStatsCallback(this, item));
                    }
                    , likeClickCount * 100);
        }

        /**
         * Flips the like and adjusts `favor` in step. An unlike never drives the count below 0,
         * even when it was already 0.
         */
        final void toggleLike(CommentItem item) {
            if (item.is_like) {
                item.is_like = false;
                --item.favor;
                if (item.favor < 0) {
                    item.favor = 0;
                }
            } else {
                item.is_like = true;
                ++item.favor;
            }
            CommentListAdapter.this.notifyDataSetChanged();
        }

        private void openUserRecording(String id) {
            // `userMark` comes from the last `bind` of this holder and must be a decimal integer
            // string, or `parseInt` throws.
            VideoDataSource.builder.create(15)
                    .setSourceKey(id)
                    .setPosition(1)
                    .setIndex(Integer.parseInt(userMark))
                    .apply();

            NavigationUtils.openVideoPlayer(context);
        }

        /**
         * Returning true consumes the press, including after redirecting to login. For a top
         * comment it returns false, so the following tap goes to `onCommentClick`, which also
         * ignores top comments.
         */
        private boolean onLongPress(View v) {
            CommentItem item = checkLoginAndGetItem();
            if (item == null) {
                return true;
            }
            if(item.isTopComment){
                return false;
            }
            showMenu(item, v);
            return true;
        }

        /**
         * The share payload takes the comment text as title, the adapter's recording id as image,
         * and a link built from the comment's recording id. All three callbacks are empty.
         */
        private void shareComment(CommentItem item) {
            ShareData data = new ShareData();
            data.title = item.comment;
            data.imageUrl = recordingId;
            data.linkUrl = ShareManager.buildShareUrl(item.recording_id);
            ShareManager.getInstance().showShareDialog(
                    (Activity) context, data, new ShareCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    }, null);
            // Called right after opening the dialog, so the dialog appears without its share list.
            ShareManager.getInstance().hideShareList();
        }

        /**
         * The free-text path behind the last choice of the report dialog. It sends cause 6 with
         * the trimmed text and hides the keyboard after submitting.
         */
        private void showOtherReportDialog(CommentItem item) {
            OtherReportCauseDialog dialog = new OtherReportCauseDialog(context);
            dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.findViewById(R.id.commit).setOnClickListener(v -> {
                dialog.dismiss();
                EditText causeEditText = ((EditText) dialog.findViewById(R.id.cause));
                reportComment(item, 6, causeEditText.getText().toString().trim());
                KeyboardUtils.hideKeyboard(causeEditText);
            });
            dialog.show();
        }

        /**
         * Only one badge shows at a time: the self badge wins over the followed badge, and
         * otherwise the badge view is hidden.
         */
        private void updateBadges(CommentItem item) {
            if (item == null) {
                return;
            }

            if (item.is_self) {
                iconSpanView.setVisibility(View.VISIBLE);
                iconSpanView.setText(selfBadgeText.getText());
            } else if (item.followed) {
                iconSpanView.setVisibility(View.VISIBLE);
                iconSpanView.setText(followedBadgeText.getText());
            } else {
                iconSpanView.setVisibility(View.GONE);
            }
        }

        /**
         * Each of the first four choices sends its cause number straight away. The last choice
         * opens the text dialog instead, which sends 6. Every choice dismisses this dialog first.
         */
        private void showReportDialog(CommentItem item) {
            CommentReportDialog dialog = new CommentReportDialog(context);
            dialog.findViewById(R.id.close).setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.findViewById(R.id.cause1).setOnClickListener(v -> {
                dialog.dismiss();
                reportComment(item, 1, "");
            });
            dialog.findViewById(R.id.cause2).setOnClickListener(v -> {
                dialog.dismiss();
                reportComment(item, 2, "");
            });
            dialog.findViewById(R.id.cause3).setOnClickListener(v -> {
                dialog.dismiss();
                reportComment(item, 3, "");
            });
            dialog.findViewById(R.id.cause4).setOnClickListener(v -> {
                dialog.dismiss();
                reportComment(item, 4, "");
            });
            dialog.findViewById(R.id.cause6).setOnClickListener(v -> {
                dialog.dismiss();
                showOtherReportDialog(item);
            });
            dialog.show();
        }

        /**
         * A tap on your own comment opens the action menu. A tap on anyone else's goes to the
         * click listener, which may be unset.
         */
        private void onCommentClick(View v) {
            CommentItem item = checkLoginAndGetItem();
            if (item == null) {
                return;
            }
            if(item.isTopComment){
                return;
            }

            boolean isSelfComment = StringUtils.isEqual(UserSession.getInstance().getUserId(), item.user_id);
            if (isSelfComment) {
                showMenu(item, v);
            } else if (clickListener != null) {
                clickListener.onCommentClick(item);
            }
        }

        /**
         * The delete request is sent only after the confirm callback fires. The outcome is handled
         * by `DeleteCommentUiCallback`.
         */
        private void showDeleteDialog(CommentItem commentItem) {
            ConfirmDialog dialog = new ConfirmDialog(context, () -> {
                requestDelete(commentItem)
                        .compose(SchedulerTransformers.singleSchedulers())
                        .subscribe(new DeleteCommentUiCallback(this, commentItem));
            });
            dialog.show();
        }

        /**
         * Builds the popup per tap. Reply and copy are always set. Share, report, delete, reward
         * and hide are each set only when their condition below holds.
         */
        private void showMenu(CommentItem commentItem, View v) {
            String myId = UserSession.getInstance().getUserId();
            boolean isUgcOwner = StringUtils.isEqual(myId, commentItem.recording_author);
            boolean isSelf = StringUtils.isEqual(myId, commentItem.user_id);
            CommentMenuPopupWindow window = new CommentMenuPopupWindow(context);
            window.setReplyListener(view -> {
                window.dismiss();
                if (clickListener != null) {
                    // Runs the reply 150 ms after dismissing the popup, on the main thread, rather
                    // than in the same click.
                    ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(() -> {
                        clickListener.onCommentClick(commentItem);
                    }, 150);
                }
            });
            if (canShowShare()) {
                window.setShareListener(view -> {
                    window.dismiss();
                    shareComment(commentItem);
                });
            }
            window.setCopyListener(view -> {
                window.dismiss();
                // Uses the clipboard service from the app-wide context. The success toast shows
                // only when that service is present.
                ClipboardManager cm = (ClipboardManager) StorageConfig.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("content", commentItem.comment));
                    ToastUtils.showCustomShortRes(R.string.copy_success);
                }
            });
            // The report option shows only on others' comments and never for club role 2, as
            // decided in `canReply`.
            if (canReply(isSelf)) {
                window.setReportListener(view -> {
                    window.dismiss();
                    showReportDialog(commentItem);
                });
            }

            // Either the recording's author or the comment's author may delete it.
            if (isUgcOwner || isSelf) {
                window.setDeleteListener(view -> {
                    window.dismiss();
                    showDeleteDialog(commentItem);
                });
            }

            // Rewarding is offered only while the reward feature is enabled and the comment has no
            // `is_god` image yet.
            if (CommentRewardManager.getInstance().isEnabled() && TextUtils.isEmpty(commentItem.is_god)) {
                window.setGodListener(view -> {
                    window.dismiss();
                    if (AnimationHelper.isDoubleClick()) {
                        return;
                    }
                    new CommentRewardHelper(context, commentItem).setListener(rewarded -> {

                        // Locates the rewarded item in `comments` by equality and refreshes that
                        // data index. An item missing from the list yields -1.
                        CommentListAdapter.this.notifyItemChanged(comments.indexOf(rewarded));
                    }).showRewardOptions();
                });
            }

            // Hiding is offered to the recording's author or to a club owner or admin, but never
            // on their own comment.
            if ((isUgcOwner || ClubRoleCache.INSTANCE.isOwnerOrAdmin(commentParams.getClubId())) && !isSelf) {
                addHideAction(window, commentItem);
            }

            window.showAnchored(v);
        }

        /**
         * A new nested adapter and layout manager are installed on every bind, because holders are
         * reused across items.
         */
        private void bindReplies(CommentItem item, final int position) {
            if (replyList == null) {
                return;
            }
            if (item == null || StringUtils.isEmpty(item.reply_list)) {
                replyList.setVisibility(View.GONE);
                return;
            }

            ReplyCommentAdapter adapter = new ReplyCommentAdapter(context);
            adapter.setReplies(item.reply_list, true, item.reply_total);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            replyList.setLayoutManager(layoutManager);
            replyList.setAdapter(adapter);
            // Returning true for every event keeps the nested list from scrolling or handling
            // taps. Only ACTION_UP acts, opening the parent comment's detail.
            replyList.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFromPlayer) {
                        Bundle bundle = new Bundle();
                        // The analytics index is one-based. For example, data position 0 logs "1".
                        bundle.putString("index", String.valueOf(position + 1));
                        AppAnalytics.logEvent("home_player_comments_panel_more", bundle);
                    }
                    int dataPos = getAdapterPosition();
                    // A negative value from `getAdapterPosition()` means there is no usable row, so nothing opens.
                    if (dataPos < 0) {
                        return true;
                    }
                    openDetail(dataPos);
                }
                return true;
            });

            replyList.setVisibility(View.VISIBLE);
        }

        /**
         * Exactly one of reveal or hide is added, matching the current flag. The actual state
         * change is left to `actionListener`, and `setHidden` applies it to the rows.
         */
        private void addHideAction(CommentMenuPopupWindow window, CommentItem comment) {
            if (comment == null) {
                return;
            }
            if (comment.is_hidden) {
                window.setRevealListener(view -> {
                    window.dismiss();
                    if (AnimationHelper.isDoubleClick()) {
                        return;
                    }
                    actionListener.onCommentToggled(comment, false);
                });
            } else {
                window.setHideListener(view -> {
                    window.dismiss();
                    if (AnimationHelper.isDoubleClick()) {
                        return;
                    }
                    actionListener.onCommentToggled(comment, true);
                });
            }
        }

        /**
         * Sends the report with the comment id as a string. On success it shows a toast and, when
         * rewards are enabled, posts the cause and comment on the default EventBus. Failures only
         * show a toast and log.
         */
        private void reportComment(CommentItem comment, int cause, String desc) {
            RetrofitClient.getRetrofit().create(CommentApi.class).reportComment("" + comment.id,
                    cause,
                    desc).compose(SchedulerTransformers.singleSchedulers()).subscribe(new GeneralDataObserver<String>() {
                @Override
                public void onDisposable(io.reactivex.disposables.Disposable disposable) {
                    // Registering with the adapter's container lets `disposeRequests` cancel a
                    // report that is still running.
                    disposables.add(disposable);
                }

                @Override
                public void handleValue(String value) {
                    onDeleteSuccess(value);
                }

                public void onDeleteSuccess(String dd) {
                    ToastUtils.showMessage(R.string.report_comment_success);

                    if (CommentRewardManager.getInstance().isEnabled()) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new IndexedComment(cause, comment));
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    ToastUtils.showMessage(R.string.request_fail);
                    if (e != null) {
                        LogUtils.logWtf(TAG, "deleteComment onFailure : " + e.getMessage());
                    }
                }

                @Override
                public void notifyError(String msg) {
                    ToastUtils.showMessage(R.string.request_fail);
                    LogUtils.logWtf(TAG, "deleteComment : " + msg);
                }
            });
        }

        /**
         * Sets every view's content and visibility on each call, because a recycled holder still
         * shows whatever the previous item left.
         */
        public void bind(final CommentItem commentItem,final int position ) {

            ImageLoaderHelper.getLoader().displayImage(commentItem.avatar, avatarView);
            nickView.setText(commentItem.nick_name);
            // Top comments get plain text, or one link span covering the first occurrence of
            // `comment_link_text`. That text must occur in the comment, or the start index becomes
            // -1 and `setSpan` throws.
            if(commentItem.isTopComment){
                if(!TextUtils.isEmpty(commentItem.comment) && !TextUtils.isEmpty(commentItem.comment_link_text)){
                    int start=commentItem.comment.indexOf(commentItem.comment_link_text);
                    int end=start+commentItem.comment_link_text.length();
                    SpannableString sp=new SpannableString( commentItem.comment);
                    sp.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            UriRouter.open(context, commentItem.comment_link);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(0xFF6BC1FF);
                            ds.setUnderlineText(false);
                        }
                    },start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentView.setText(sp);
                    commentView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    commentView.setText(commentItem.comment);
                }
            }else {
                // Normal comments get their spans from `CommentSpanUtils`, and the resulting text
                // is cached on the item.
                commentView.setText(CommentSpanUtils.buildCommentText(context, commentItem));
                commentView.setMovementMethod(LinkMovementMethod.getInstance());
                commentItem.commentSpanned = commentView.getText();
            }
            // `INVISIBLE` hides the like controls on top comments while keeping the row layout the
            // same as other rows.
            praiseView.setVisibility(commentItem.isTopComment ? View.INVISIBLE : View.VISIBLE);
            praiseCountView.setVisibility(commentItem.isTopComment ? View.INVISIBLE : View.VISIBLE);
            praiseView.setSelected(commentItem.is_like);
            praiseCountView.setText("" + commentItem.favor);
            // JalmeVia comments get an extra language note appended to the time text.
            String time = String.valueOf(commentItem.getTime());
            if (commentItem.isFromJalmeVia()) {
                time += context.getString(R.string.comment_lang_extra_info);
            }
            commentTimeView.setText(time);
            bindReplies(commentItem,position);
            fanLayout.setVisibility(View.VISIBLE);
            // Clears the recycled image before loading. Visibility is reset to `VISIBLE` because a
            // failed load hides the layout or view.
            fanImage.setActualImageResource(0);
            ImageLoaderHelper.getLoader().displayImage(commentItem.is_fan, fanImage, imageLoaderConfig, new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable anim) {

                    if (imageInfo == null || imageInfo.getHeight() == 0 || fanImage == null) {
                        return;
                    }

                    // Keeps the layout height and scales the width to the image's aspect ratio.
                    // For example, a 60×20 image in a 30 px tall view becomes 90 px wide. A zero
                    // height is skipped above.
                    float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                    ViewGroup.LayoutParams layoutParams = fanImage.getLayoutParams();
                    layoutParams.width = (int) (ratio * layoutParams.height);
                    fanImage.setLayoutParams(layoutParams);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    fanLayout.setVisibility(View.GONE);
                }
            });

            godImage.setVisibility(View.VISIBLE);
            godImage.setActualImageResource(0);
            ImageLoaderHelper.getLoader().displayImage(commentItem.is_god, godImage, imageLoaderConfig, new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable anim) {

                    if (imageInfo == null || imageInfo.getHeight() == 0 || godImage == null) {
                        return;
                    }

                    float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                    ViewGroup.LayoutParams layoutParams = godImage.getLayoutParams();
                    layoutParams.width = (int) (ratio * layoutParams.height);
                    godImage.setLayoutParams(layoutParams);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    godImage.setVisibility(View.GONE);
                }
            });

            // The label image comes from `new_type`. When `new_type` is null, a null address is
            // passed to the loader.
            String label = null;
            if (commentItem.new_type != null) {
                label = commentItem.new_type.image;
            }

            labelImage.setVisibility(View.VISIBLE);
            labelImage.setActualImageResource(0);

            ImageLoaderHelper.getLoader().displayImage(label, labelImage, imageLoaderConfig, new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable anim) {

                    if (imageInfo == null || imageInfo.getHeight() == 0 || labelImage == null) {
                        return;
                    }

                    float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                    ViewGroup.LayoutParams layoutParams = labelImage.getLayoutParams();
                    layoutParams.width = (int) (ratio * layoutParams.height);
                    labelImage.setLayoutParams(layoutParams);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    labelImage.setVisibility(View.GONE);
                }
            });

            RocketBadge.setRocketLevel(commentItem.rocket_icon, rocketImage);

            updateBadges(commentItem);

            // Stored on the holder because `openUserRecording` reads it later, when the avatar is
            // tapped.
            userMark = userMarks.get(commentItem.user_id);
            if (userMark != null) {
                newWorkMark.setVisibility(View.VISIBLE);
            } else {
                newWorkMark.setVisibility(View.GONE);
            }

            // `INVISIBLE` rather than `GONE`, so the row keeps its layout whether or not the item
            // is from JalmeVia.
            langMarkContainer.setVisibility(commentItem.isFromJalmeVia() ? View.VISIBLE : View.INVISIBLE);
            // Both views are null-checked, so a layout without them still binds.
            if(highlightBg !=null) {
                highlightBg.setVisibility(commentItem.isHighlighting ? View.VISIBLE : View.GONE);
            }

            if(hiddenView !=null) {
                hiddenView.setVisibility(commentItem.is_hidden ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * Passes the item at this adapter position, serialised as JSON, to the detail screen together
     * with the recording id, club role and club id. `pos` is an adapter position, so the header
     * offset applies.
     */
    protected void openDetail(int pos) {
        NavigationUtils.openCommentDetail(context,
                new CommentDetailParams(JSON.toJSONString(getCommentAt(pos)),
                        recordingId, commentParams.getClubRole(), commentParams.getClubId() ));
    }

    /**
     * Empty hook. Nothing in this class calls it.
     */
    protected void onDataUpdated() {
    }

    /**
     * Protected, so a subclass can override it. `like` is 1 or 2, as chosen in `onPraiseClicked`.
     */
    protected Observable<GeneralResponse<String>> requestLike(CommentItem item, int like) {
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .likeComment(item.recording_id, item.id, like);
    }

    /**
     * Used only by the confirm dialog in `showDeleteDialog`. The `CommentItem` supplies both the
     * recording id and the comment id.
     */
    protected Observable<GeneralResponse<String>> requestDelete(CommentItem item) {
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .deleteComment(item.recording_id, item.id);
    }

    /**
     * Every comment row reports view type 1; the load-more footer keeps its own type.
     */
    @Override
    public int getDataViewType(int position) {
        return 1;
    }

    /**
     * Receives taps on other users' non-top comments and the popup's reply choice, which arrives
     * 150 ms after the popup is dismissed.
     */
    public interface OnCommentClickListener {
        void onCommentClick(CommentItem comment);
    }

}
