/*
 * Shows one comment with its replies and lets the user reply. onCreate parses the params from the
 * arguments, onCreateView builds the input and the keyboard detector, and loadComments fetches the
 * thread, keeps the root in the header, adds the replies to a CommentDetailAdapter and scrolls
 * once to a highlighted reply. Keyboard height changes switch replyMode, and buildFilterParams
 * then decides whether the input targets a chosen reply or the root. sendComment posts the text,
 * appends the returned item and resets the input.
 */
package com.belraren.mobile.ui.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.keyboard.KeyboardDetector;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.CommentWarnings;
import app.util.NavigationUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 评论详情页面
 */
public class CommentDetailFragment extends CommentFragment implements OnKeyboardHeightListener {
    private static final String TAG4 = CommentDetailFragment.class.getSimpleName();
    public static final String DETAIL_PARAMS_KEY = "detail_params";

    /**
     * Root comment parsed from the params; loadComments, createAdapter and sendComment read its
     * id, so it must be non-null before they run.
     */
    protected CommentItem comment;
    private View containerLayout2;
    private SimpleTitleBar titleBar;
    private KeyboardDetector keyboardDetector;
    /**
     * Comes from the params: when true, the server copy of the root comment replaces the header
     * item; otherwise that copy is dropped.
     */
    private boolean refreshData;

    /**
     * Id of the reply to highlight; isRocketMode consumes it and sets it to null, so each value is
     * highlighted at most once.
     */
    private String highlightCommentId;
    /**
     * 默认位置.
     */
    public static final int NO_POSITION = -1;
    /**
     * Finds the first item whose id equals highlightCommentId, flags it isHighlighting, refreshes
     * that row and returns its index from getCommentAt. Returns NO_POSITION when the id is empty
     * or not found, and scrollToPosition turns that into a jump to the last reply.
     */
    private int isRocketMode() {
        int index = NO_POSITION;
        if (!StringUtils.isEmpty(highlightCommentId)) {
            String commentId = highlightCommentId;
            // Cleared before the search, so a later load cannot highlight again even when nothing
            // matched.
            highlightCommentId = null;
            for (int i = 0; i < commentAdapter.getItemCount(); i++) {
                CommentItem commentItem = commentAdapter.getCommentAt(i);
                if (commentItem != null && commentItem.id.equals(commentId)) {
                    index = i;
                    commentItem.isHighlighting = true;
                    commentAdapter.notifyItemChanged(index);
                    break;
                }
            }
        }
        return index;
    }
    // 3秒后消除高亮
    public static final int HIGHLIGHT_DURATION_MS = 3000;
    /**
     * After HIGHLIGHT_DURATION_MS, clears the first flagged item and refreshes its row. Does
     * nothing when there is no view yet, and the posted task returns early if the fragment has
     * been detached in the meantime.
     */
    private void clearHighlightAfterDelay() {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            for (int i = 0; i < commentAdapter.getItemCount(); i++) {
                CommentItem commentItem = commentAdapter.getCommentAt(i);
                if (commentItem != null && commentItem.isHighlighting) {
                    commentItem.isHighlighting = false;
                    commentAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }, HIGHLIGHT_DURATION_MS);
    }

    /**
     * Fetches the thread for the root comment and hands each outcome to postDelayedRun with the
     * request start time. isRefresh clears the existing replies before the new ones are added; a
     * null result or any error shows the load-error state.
     */
    @Override
    protected void loadComments(boolean isRefresh) {
        long startRequestTime = System.currentTimeMillis();
        requestCommentInfo(comment.id)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<CommentInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        // Added to the fragment's shared disposables along with its other
                        // subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(CommentInfo commentInfo) {
                        postDelayedRun(() -> {
                            // The delayed task may run after the fragment is detached, so it stops
                            // before touching any view.
                            if (!isAdded()) {
                                return;
                            }
                            LoadingHud.hide(containerLayout2);
                            if (commentInfo == null) {
                                showLoadError();
                                LogUtils.logWtf(TAG4, "commentInfo == null");
                                return;
                            }
                            CommentDetailFragment.this.commentInfo = commentInfo;

                            // When the first returned item is the root comment itself, it is
                            // removed from the list so it never shows both as the header and as a
                            // reply. With refreshData set, that fresh copy also replaces header
                            // slot 0.
                            if (refreshData) {
                                if (!StringUtils.isEmpty(commentInfo.data)
                                        && StringUtils.isEqual(commentInfo.data.get(0).id, comment.id)) {
                                    commentAdapter.setTopComment(0, commentInfo.data.remove(0));
                                }
                            } else {
                                if (!StringUtils.isEmpty(commentInfo.data)
                                        && StringUtils.isEqual(commentInfo.data.get(0).id, comment.id)) {
                                    commentInfo.data.remove(0);
                                }
                            }
                            if (isRefresh) {
                                commentAdapter.clearComments();
                            }
                            List<CommentItem> list = commentInfo.data;
                            if (list != null) {
                                commentAdapter.addComments(list);
                                // Receives the same list after the root comment was taken out, so
                                // only replies are reported.
                                adapterHelper.reportCommentUsers(commentInfo.data);

                                // Set in onCreate and cleared here, so the scroll and highlight
                                // happen only on the first load that returns a list.
                                if (scrollToHighlight) {
                                    scrollToHighlight = false;
                                    int selectedIndex = isRocketMode();
                                    // Example with the one header: a match at index 2 scrolls to
                                    // adapter position 3, and no match scrolls to the last reply.
                                    scrollToPosition(selectedIndex);
                                    // 3秒后消除高亮
                                    clearHighlightAfterDelay();

                                }
                            }
                            // Chooses the empty or the loaded finish state of the list from how
                            // many replies the adapter now holds.
                            if (commentAdapter.getDataCount() == 0) {
                                commentList.setLoadFinish(2, "");
                            } else {
                                commentList.setLoadFinish(4);
                            }
                        }, startRequestTime);
                    }

                    @Override
                    public void notifyError(String s) {
                        // The toast appears at once, while the error state waits for
                        // postDelayedRun just as a success would.
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        postDelayedRun(() -> {
                            showLoadError();
                            LogUtils.logWtf(TAG4, "requestCommentData : " + s);
                        }, startRequestTime);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        postDelayedRun(() -> {
                            showLoadError();
                            if (e != null) {
                                LogUtils.logWtf(TAG4, "requestCommentData onFailure : " + e.getMessage());
                            }
                        }, startRequestTime);
                    }
                });
    }

    @Override
    protected void createAdapter() {
        // Passes this fragment as both club context and action listener, and passes the root
        // comment so it becomes the header.
        commentAdapter = new CommentDetailAdapter(getActivity(), disposables, this, this, comment);
    }

    /**
     * Maps a data index to an adapter position by adding the header count; NO_POSITION maps to the
     * last data row. Example: with 1 header and 10 replies, NO_POSITION gives 10 and index 4 gives
     * 5.
     */
    @Override
    protected void scrollToPosition(int position) {
        int headerCount = commentAdapter.getHeaderCount();
        if (position == NO_POSITION) {
            position = commentAdapter.getDataCount() + headerCount - 1;
        } else {
            position = position + headerCount;
        }
        commentList.scrollToPosition(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            CommentDetailParams params = (CommentDetailParams) bundle.getSerializable(DETAIL_PARAMS_KEY);

            // nullable check
            if (params != null) {
                applyParams(params);
            }
        }

        // Arms the one-time scroll to the highlighted reply for the first load.
        scrollToHighlight = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_detail_layout, container, false);
        bindInputViews(view);
        containerLayout2 = view.findViewById(R.id.container_layout);
        // Stays visible until the result task in loadComments hides it.
        LoadingHud.show(containerLayout2);

        titleBar = view.findViewById(R.id.comment_detail_title_bar);
        titleBar.setTitlte(getString(R.string.comment_detail_title));
        titleBar.setLeftBtn(
                R.drawable.icon_back,
                v -> getActivity().finish()
        );

        // A detector left from an earlier view is closed before a new one is created, so only one
        // listens to keyboard height.
        if (keyboardDetector != null) {
            keyboardDetector.close();
        }
        keyboardDetector = new KeyboardDetector(getActivity());
        keyboardDetector.setHeightListener(this);
        // Deferred with post on the input field instead of being shown during view creation.
        editText.post(() -> keyboardDetector.showPopup());

        bindCommentViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardDetector != null) {
            keyboardDetector.close();
        }
    }

    /**
     * Requests the thread for commentId under the current recordingId with the current filter
     * type; it is protected, so a subclass may replace the request.
     */
    protected Observable<GeneralResponse<CommentInfo>> requestCommentInfo(String commentId) {
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .getComment(recordingId, commentId, getFilterType());
    }

    /**
     * Last raw height seen by onKeyboardHeightChanged; 0 means no keyboard and turns replyMode
     * off.
     */
    private int keyboardHeight;

    /**
     * Checks the input and posts it as a reply, then resets the input right away without waiting
     * for the response.
     */
    @Override
    protected void sendComment() {
        String commentText = editText.getText().toString().trim();
        // Blank input only shows a toast; a logged-out user is sent to login instead; nothing is
        // posted in either case.
        if (TextUtils.isEmpty(commentText)) {
            ToastUtils.showCustomShortRes(R.string.send_comment_not_null);
            return;
        } else {
            if (!UserSession.getInstance().isLoggedIn() && getActivity() != null) {
                NavigationUtils.navigateToLoginFrom(getActivity(), "comment");
                return;
            }
        }
        commentText = app.util.StringUtils.collapseDoubleNewlines(commentText);
        List<MentionSpan> mentions = editText.getMentionList();
        // Replies to the chosen reply when one is set, otherwise to the root comment.
        String commentID = (replyTarget != null) ? replyTarget.id : comment.id;

        Map<String, String> params = CommentRequestBuilder.buildCommentParams(commentText, mentions, commentID);
        // Captured here because replyTarget is reset below, before the response arrives.
        CommentItem tmpReplyTarget = replyTarget;
        postComment(params)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<CommentItem>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(CommentItem data) {
                        if (isAdded()) {
                            if (data == null) {
                                ToastUtils.showCustomShortRes(R.string.request_fail);
                                LogUtils.logWtf(TAG4, "data == null");

                            } else {
                                // A warning on the returned item is shown and ends handling early,
                                // so no row is added, no analytics event is logged and the draft
                                // is kept.
                                if (!StringUtils.isEmpty(data.warning)) {
                                    CommentWarnings.showWarning(getActivity(), data);
                                    return;
                                }
                                String newId = data.reply_comment != null ? data.reply_comment.id : null;
                                if (!TextUtils.isEmpty(newId)) {
                                    // Announces the id of the comment that was replied to, taken
                                    // from reply_comment on the result.
                                    EventBus.getDefault().post(new CommentChangedEvent(newId));
                                }
                                if (tmpReplyTarget == null) {
                                    // With no reply target the new item answers the root;
                                    // CommentSpanUtils.buildReplyPrefix reads this flag and then
                                    // gives it no reply prefix.
                                    data.isReplyToParent = true;
                                }
                                int originLast = commentAdapter.getItemCount();
                                commentAdapter.addComment(data);
                                int laseIndex = originLast + 1;
                                commentList.smoothScrollToPosition(laseIndex);
                                if (selectListener != null) {
                                    selectListener.onSelected(true, data);
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("recording_id", recordingId);
                            AppAnalytics.logEvent(AnalyticsEvents.commentComplete, bundle);
                        }
                        // Runs on any success without a warning, including a null item or a
                        // detached fragment.
                        CommentDraftStore.getInstance().clearDraft();
                    }

                    @Override
                    public void notifyError(String s) {
                        if (isAdded()) {
                            ToastUtils.showCustomShortRes(R.string.request_fail);
                            LogUtils.logWtf(TAG4, "sendComment : " + s);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isAdded()) {
                            ToastUtils.showCustomShortMessage(e.getMessage());
                            if (e != null) {
                                LogUtils.logWtf(TAG4, "sendComment onFailure : " + e.getMessage());
                            }
                        }
                    }
                });

        // These resets run right after subscribing, before the response; replyTarget goes back to
        // null so the next send targets the root.
        replyTarget = null;
        editText.setHint(getInputHintRes());
        editText.setText("");
        KeyboardUtils.hideKeyboard(inputPanel);
        onBackPressed();
    }

    @Override
    public void onCommentChangedEvent(CommentChangedEvent event) {
        // nothing to do
    }

    /**
     * Syncs the input with replyMode. In reply mode the coverage is shown and the hint names the
     * reply target. Otherwise the coverage is hidden, and the target and hint fall back to the
     * root only when the field is empty and the keyboard is hidden.
     */
    public void buildFilterParams() {
        if (replyMode) {
            setCoverageVisible(true);
            if (replyTarget != null) {
                editText.setHint(editText.getContext().getString(
                        R.string.reply_comment_hint, replyTarget.nick_name)
                );
            }
        } else {
            setCoverageVisible(false);
            if (editText.getText().length() == 0 && !isKeyboardShown()) {
                replyTarget = null;
                editText.setHint(getInputHintRes());
            }
        }
    }

    /**
     * Unlike CommentDetailFactory, always builds the base fragment, even for club announcement
     * params.
     */
    public static CommentDetailFragment newInstance(CommentDetailParams commentDetailParams) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(DETAIL_PARAMS_KEY, commentDetailParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 解析参数.
     */
    protected void applyParams(CommentDetailParams params) {
        // Parses the root comment from its JSON string; recordingId and sourceId are set only when
        // parsing yields an item, and the other fields are copied from params unchanged.
        comment = JSON.parseObject(params.getComment(), CommentItem.class);
        if (comment != null) {
            recordingId = comment.recording_id;
            sourceId = comment.user_id;
        }
        pageSource = params.getCoverUrl();
        refreshData = params.isRefreshData();
        highlightCommentId = params.getHighlightCommentId();
        privateFlag = params.getCommentSourceType();
        clubId = params.getClubId();
    }

    /**
     * Posts the reply params under the current recordingId; protected like requestCommentInfo.
     */
    protected Observable<GeneralResponse<CommentItem>> postComment(Map<String, String> params) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).postComment(recordingId, params);
    }


    /**
     * Acts only when the raw height differs from the last one, so repeated reports of the same
     * height skip buildFilterParams; for example 0 to 800 enters reply mode and 800 to 0 leaves
     * it.
     */
    @Override
    public void onKeyboardHeightChanged(int rawHeight, int popupHeight) {
        int tmpHeight = keyboardHeight;
        keyboardHeight = rawHeight;
        if (keyboardHeight != tmpHeight) {
            replyMode = keyboardHeight > 0;
            buildFilterParams();
        }
    }
}
