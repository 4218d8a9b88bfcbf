/*
 * Displays the comment list for one recording, with paging, filters, pinned and folded comments,
 * and a composer for new comments and replies with emoji and mentions. loadComments builds a page
 * request from recordingId, the current offset, pendingKey and the filter flags, then merges the
 * page into a FoldedCommentAdapter on the main thread and picks the list footer state. Only the
 * newest request's result is applied, because each call takes a new requestSeq. sendComment posts
 * the editor text and adds the returned item either as a local reply or right after the pinned
 * comments, then bumps the total. InputAwareLayout, EmojiconsView and InputPanel switch between
 * keyboard and emoji panel, while placeholderView and coverageView follow whether the composer is
 * open; setSourceId and setVideoInfo are read when the views are built, so they take effect only
 * if called before onCreateView.
 */
package com.belraren.mobile.ui.comment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.emojicon.EmojiconEditText;
import com.belraren.mobile.emojicon.EmojiconsView;
import com.belraren.mobile.model.comment.CommentHiddenInfo;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.friends.Follower;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.ClubRoleCache;
import com.belraren.mobile.ui.comment.visibility.ClubContext;
import com.belraren.mobile.ui.comment.visibility.CommentVisibilityRepository;
import com.belraren.mobile.ui.comment.visibility.CommentVisibilityService;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.defines.Callback;
import com.belraren.mobile.ui.userreport.RecentUploadReporter;
import com.belraren.mobile.ui.video.RequestParams;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.input.InputAwareLayout;
import com.belraren.mobile.widgets.input.InputPanel;
import com.belraren.mobile.widgets.input.KeyboardAwareLinearLayout;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.ExecutorUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommentWarnings;
import app.util.ConfigManager;
import app.core.business.util.CopyPasteHelper;
import app.util.NavigationUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentFragment extends BaseFragment
        implements CommentListAdapter.OnCommentClickListener,
        InputPanel.Listener, KeyboardAwareLinearLayout.OnKeyboardHiddenListener, EmojiconsView.LockListener, EmojiconsView.EmojiStateListener, FoldedCommentAdapter.OnFoldStateListener, ClubContext, CommentActionListener {
    public static final String TAG = "CommentFragment";
    /**
     * Milliseconds a highlighted comment keeps its isHighlighting flag before
     * clearHighlightAfterDelay resets it.
     */
    public static final int HIGHLIGHT_DELAY_MS = 3000;

    protected LoadMoreRecyclerView commentList;

    private TextView titleView;
    protected TextView rocketCountView;
    protected CommentListAdapter commentAdapter;
    /**
     * Comment the composer replies to; null means the next send is a top-level comment.
     * onCommentClick sets it, and it is cleared after a send or when the editor is empty and not
     * focused.
     */
    protected CommentItem replyTarget;
    private CloseListener closeListener;
    protected CommentSelectListener selectListener;

    /**
     * True after setReplyMode received a positive value; the close button, the coverage and the
     * parent view then only hide the keyboard instead of closing the comment view.
     */
    protected boolean replyMode;
    /**
     * 1 for a private video and 0 otherwise, set by setVideoInfo. getClubRole returns it, so 0
     * turns on the rocket counter, the mention icon and the comment hint.
     */
    protected int privateFlag = 0;

    /**
     * Spacer under the list that is resized by updatePlaceholderHeight and made visible whenever
     * the editor is opened.
     */
    private View placeholderView;
    protected InputAwareLayout inputAwareLayout;
    protected EmojiconsView emojiconsView;
    protected InputPanel inputPanel;
    protected EmojiconEditText editText;
    protected ImageView mentionFriendsIcon;

    /**
     * coverageView is an overlay shown while the composer or reply mode is active, and taps on it
     * close the input; containerLayout hosts the loading overlay.
     */
    private View coverageView, containerLayout;
    private ImageView sendIcon;

    protected String pageSource, clubId, recordingId, sourceId;
    /**
     * inputFocused is set when the user taps into the editor and cleared when reply mode ends. The
     * two filter flags are reset together by clearFilters, and at most one is set afterwards.
     */
    private boolean inputFocused, onlyRocketFilter, onlyClubFilter;
    /**
     * rocketCount is shown only when a first page arrives. requestSeq is incremented by every
     * loadComments call and compared when its result arrives.
     */
    private int rocketCount, requestSeq;

    /**
     * Last page received. Its offset feeds the next page request, and its total and has_more drive
     * the title and the footer state.
     */
    protected CommentInfo commentInfo;
    /**
     * Key of a comment to jump to. It goes out with the next page request and is set to null as
     * soon as that request is subscribed, so later pages do not jump again.
     */
    private String pendingKey;

    /**
     * Reports the users of each loaded page; its callback hands back user marks that the adapter
     * stores through putUserMarks.
     */
    protected RecentUploadReporter adapterHelper;

    /**
     * One-shot flag: the next page that carries a list highlights the item at
     * data.highlight_position and scrolls to it.
     */
    protected boolean scrollToHighlight;
    protected CommentVisibilityService presenter;

    /**
     * Arms a jump to a specific comment: the key is sent with the next page request and that
     * page's result is highlighted.
     */
    public void setPendingKey(String pendingKey) {
        this.pendingKey = pendingKey;
        scrollToHighlight = true;
    }

    public void setSelectListener(CommentSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Drops both filters and reloads from offset 0, replacing the list once the response arrives.
     */
    private void reloadComments() {
        clearFilters();
        loadComments(true);
    }

    /**
     * Requests club comments only. buildFilterParams sends the club filter only if clubId is
     * non-empty; otherwise the request goes out with no filter at all.
     */
    private void reloadClubComments() {
        clearFilters();
        onlyClubFilter = true;
        loadComments(true);
    }

    private void reloadRocketComments() {
        clearFilters();
        onlyRocketFilter = true;
        loadComments(true);
    }

    /**
     * Empties the adapter and its folding state and shows the loading overlay before a filtered
     * reload, so rows from the old filter are not visible while the new page loads. Footer state 4
     * matches what hideLoading sets.
     */
    private void resetListOnFilter() {
        commentAdapter.clearAllComments();
        ((FoldedCommentAdapter) commentAdapter).resetFolding();
        LoadingHud.show(containerLayout);
        commentList.setLoadFinish(4);
    }

    private void clearFilters() {
        onlyRocketFilter = false;
        onlyClubFilter = false;
    }

    /**
     * Reuses the back-press logic: an open keyboard or emoji panel is closed, otherwise the
     * coverage overlay is hidden.
     */
    private void dismissComposer() {
        onBackPressed();
    }

    /**
     * The club filter wins and returns early. For example, onlyClubFilter with clubId "c1" gives
     * {only_club=1, club_id=c1}; onlyRocketFilter alone gives {only_rocket=1}; with no filter, or
     * the club filter with an empty clubId, the map is empty.
     */
    private Map<String, String> buildFilterParams() {
        Map<String, String> params = new HashMap<>();
        if (onlyClubFilter && !StringUtils.isEmpty(clubId)) {
            params.put("only_club", "1");
            params.put("club_id", clubId);
            return params;
        }
        if (onlyRocketFilter) {
            params.put("only_rocket", "1");
        }
        return params;
    }

    /**
     * Closes the keyboard or emoji panel only if one is open, so calling it after dismissComposer
     * does nothing.
     */
    private void hideKeyboard() {
        if (isKeyboardShown()) {
            inputAwareLayout.hideCurrentInput(editText);
        }
    }

    /**
     * Called when the user asks to close the comment view while no keyboard is open and reply mode
     * is off.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Receives the sent comment after a successful send with the flag true, and the adapter's
     * change reports with the flag the adapter passes.
     */
    public interface CommentSelectListener {
        void onSelected(boolean loadMore, CommentItem commentItem);
    }

    /**
     * If the emoji panel is current, the keyboard reopens with the placeholder visible and the
     * editor marked focused. Otherwise the coverage shows, the placeholder hides and the emoji
     * panel replaces the keyboard.
     */
    @Override
    public void toggleEmojiPanel() {
        if (inputAwareLayout.getCurrentInput() == emojiconsView) {
            placeholderView.setVisibility(View.VISIBLE);
            inputFocused = true;
            inputAwareLayout.showSoftkey(editText);
        } else {
            setCoverageVisible(true);
            placeholderView.setVisibility(View.GONE);
            inputAwareLayout.show(editText, emojiconsView);
        }
    }

    /**
     * Returns early if the fragment is detached or the list, container or adapter is not built
     * yet. Otherwise it puts the footer in state 4, shows the loading overlay, empties the
     * comments and hides the coverage, and the list stays that way until a load replaces it.
     */
    public void hideLoading() {
        if (!isAdded() || commentList == null || containerLayout == null || commentAdapter == null) {
            return;
        }
        commentList.setLoadFinish(4);
        LoadingHud.show(containerLayout);
        commentAdapter.clearComments();
        coverageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Overridable factory for the service used by onCommentToggled; the repository is given this
     * fragment.
     */
    protected CommentVisibilityService createPresenter() {
        return new CommentVisibilityRepository(this);
    }

    /**
     * Role 0 (public video) gets the comment hint; a private video gets the generic hint.
     */
    protected int getInputHintRes() {
        return getClubRole() == 0 ? R.string.input_comment_hint : R.string.input_hint;
    }

    /**
     * A refresh or a missing previous page starts at 0; otherwise paging continues from the offset
     * returned with the last page.
     */
    protected long getOffset(boolean refresh) {
        return refresh || commentInfo == null ? 0 : commentInfo.offset;
    }

    /**
     * Returns 1 when the signed-in user owns the source or is owner or admin of the club, and 0
     * otherwise; a null clubId is checked as an empty string. The value is sent with every page
     * request.
     */
    protected int getFilterType() {
        if (UserSession.getInstance().isCurrentUser(sourceId)
                || ClubRoleCache.INSTANCE.isOwnerOrAdmin(clubId == null ? "" : clubId)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Each call takes a fresh sequence number and a start time. The number lets only the latest
     * request's result be applied, and the time keeps the loading overlay up for at least 500 ms
     * through postDelayedRun.
     */
    protected void loadComments(boolean forceRefresh) {
        final int seq = ++requestSeq;
        final long offset = getOffset(forceRefresh);
        final long start = System.currentTimeMillis();
        requestCommentPage(offset)
                .compose(SchedulerTransformers.<GeneralResponse<CommentInfo>>singleSchedulers())
                .subscribe(new GeneralDataObserver<CommentInfo>() {
                    @Override
                    public void onDisposable(io.reactivex.disposables.Disposable d) {
                        // The subscription is tied to the fragment's disposables. pendingKey was
                        // already read when requestCommentPage built the request, so clearing it
                        // here limits the jump to this one request.
                        disposables.add(d);
                        pendingKey = null;
                    }

                    @Override
                    public void handleValue(final CommentInfo data) {
                        postDelayedRun(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the result if the fragment is detached or a newer load
                                // began. For example, a filter change during a pending load-more
                                // raises requestSeq from 3 to 4, so the page from request 3 is
                                // ignored.
                                if (!isAdded() || seq != requestSeq) {
                                    return;
                                }
                                LoadingHud.dismiss(containerLayout);
                                if (data == null) {
                                    showLoadError();
                                    LogUtils.logWtf(TAG, "commentInfo == null");
                                } else {
                                    commentInfo = data;
                                    // Only a first page updates the title count and rocket counter
                                    // and merges pinned comments.
                                    if (offset == 0) {
                                        titleView.setText(String.valueOf(commentInfo.total));
                                        rocketCountView.setText(String.valueOf(rocketCount));
                                        // Pinned comments are flagged as top comments and placed
                                        // ahead of this page's regular items; sendComment later
                                        // inserts new comments after getTopCommentCount so they
                                        // stay below them. A page with pinned items but no list
                                        // gets an empty list first.
                                        if (data.on_top != null && data.on_top.size() > 0) {
                                            if (data.data == null) {
                                                data.data = new ArrayList<>();
                                            }
                                            for (CommentItem item : data.on_top) {
                                                if (item != null) {
                                                    item.isTopComment = true;
                                                }
                                            }
                                            data.data.addAll(0, data.on_top);
                                            adapterHelper.reportCommentUsers(data.on_top);
                                        }
                                    }
                                    // The old rows are removed only once a response has arrived,
                                    // so a failed refresh leaves them on screen.
                                    if (forceRefresh) {
                                        commentAdapter.clearComments();
                                    }
                                    if (data.data != null) {
                                        // When the server reports folded comments, the adapter
                                        // receives the folded total and the page's fold state
                                        // before the rows are added.
                                        if (data.folded > 0) {
                                            ((FoldedCommentAdapter) commentAdapter).setFoldedTotal(data.folded);
                                            ((FoldedCommentAdapter) commentAdapter).updateFoldState(data.data, data.has_more);
                                        }
                                        commentAdapter.addComments(data.data);
                                        adapterHelper.reportCommentUsers(data.data);
                                        // The highlight runs once, on the first page that carries
                                        // a list, and a timer clears it after HIGHLIGHT_DELAY_MS.
                                        if (scrollToHighlight) {
                                            scrollToHighlight = false;
                                            highlightComment(data);
                                            clearHighlightAfterDelay();
                                        }
                                    }
                                    // Footer choice: state 4 when the adapter can show its share
                                    // row and is not folding; otherwise state 0 when more pages
                                    // exist, state 2 with an empty text when the adapter holds no
                                    // rows, and state 1 in the remaining case.
                                    if (((FoldedCommentAdapter) commentAdapter).canShowShare() > 0 && !((FoldedCommentAdapter) commentAdapter).isFolding()) {
                                        commentList.setLoadFinish(4);
                                    } else if (data.has_more) {
                                        commentList.setLoadFinish(0);
                                    } else {
                                        if (commentAdapter.getDataCount() == 0) {
                                            commentList.setLoadFinish(2, "");
                                        } else {
                                            commentList.setLoadFinish(1);
                                        }
                                    }
                                }
                            }
                        }, start);
                    }

                    // Server-reported error: a toast shows right away, and the error footer
                    // appears once the minimum overlay time has passed.
                    @Override
                    public void notifyError(String msg) {
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        postDelayedRun(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                LogUtils.logWtf(TAG, "requestCommentData : " + msg);
                            }
                        }, start);
                    }

                    // Transport or parsing failure: same toast and delayed error footer; the
                    // message is logged only when an exception object is present.
                    @Override
                    public void onFailure(final Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        postDelayedRun(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                if (e != null) {
                                    LogUtils.logWtf(TAG, "requestCommentData onFailure : " + e.getMessage());
                                }
                            }
                        }, start);
                    }
                });
    }

    /**
     * Several methods cast commentAdapter to FoldedCommentAdapter, so an override must create that
     * type or a subclass.
     */
    protected void createAdapter() {
        commentAdapter = new FoldedCommentAdapter(getActivity(), disposables, this, this, this);
    }

    /**
     * A positive value turns reply mode on, shows the coverage and, if a reply target exists, puts
     * its author's name in the hint. Zero or less turns it off; the coverage hides only if no
     * input is open, and the reply target is dropped only when the editor is empty and closed, so
     * an unfinished reply survives. The same int sizes the placeholder, e.g. 600 sets it to 600
     * px.
     */
    public void setReplyMode(int replyMode) {
        this.replyMode = replyMode > 0;
        if (this.replyMode == true) {
            setCoverageVisible(true);
        } else if (!isKeyboardShown()) {
            setCoverageVisible(false);
        }
        if (replyMode > 0) {
            if (replyTarget != null) {
                editText.setHint(editText.getContext().getString(R.string.reply_comment_hint, replyTarget.nick_name));
            }
        } else {
            inputFocused = false;
            if (editText.getText().length() == 0 && !isKeyboardShown()) {
                replyTarget = null;
                editText.setHint(getInputHintRes());
            }
        }
        updatePlaceholderHeight(replyMode);
    }

    /**
     * Loads only when a recording id is known; otherwise the first load waits for setRecordingId.
     */
    protected void autoLoadIfRecording() {
        if (!TextUtils.isEmpty(recordingId)) {
            reloadComments();
        }
    }

    /**
     * Before the list exists it only stores the id, and bindCommentViews loads it later; after
     * that it reloads at once with filters cleared.
     */
    public void setRecordingId(String id) {
        this.recordingId = id;
        if (isAdded() && commentList != null) {
            reloadComments();
        }
    }

    public boolean isKeyboardShown() {
        return inputAwareLayout.isInputOpen();
    }

    public void setRocketCount(int rocketCount) {
        this.rocketCount = rocketCount;
    }

    /**
     * Mention picker results come back with resultCode 2. Request code 1, used by the mention
     * icon, inserts the name with an @ prefix and any other code inserts it without. Unless the
     * emoji panel is visible, the keyboard is reopened after 100 ms so typing can continue after
     * the picker closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode == 2) {
            switch (requestCode) {
                case 1:
                    handleMentionResult(data, true);
                    break;
                default:
                    handleMentionResult(data, false);
                    break;
            }
            if (!emojiconsView.isEmojiVisible()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeholderView.setVisibility(View.VISIBLE);
                        inputFocused = true;
                        KeyboardUtils.showKeyboard(editText);
                    }
                }, 100);
            }
        }
    }

    /**
     * Consumes back only to close an open keyboard or emoji panel; otherwise it hides the coverage
     * and returns false so the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (inputAwareLayout.isInputOpen()) {
            inputAwareLayout.hideCurrentInput(editText);
            return true;
        } else {
            setCoverageVisible(false);
            return false;
        }
    }

    /**
     * EventBus delivers this on the main thread; any change event reloads the first page with
     * filters cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentChangedEvent(CommentChangedEvent event) {
        if (!isAdded()) {
            return;
        }
        reloadComments();
    }

    /**
     * Passes the indexed comment to the adapter, which applies the action to its row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentReportEvent(IndexedComment comment) {
        ((FoldedCommentAdapter) commentAdapter).onCommentAction(comment);
    }

    /**
     * The reporter and presenter are created before onCreateView because bindCommentViews can
     * start a load whose result is reported at once. Marks that arrive after the fragment is
     * detached are ignored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapterHelper = new RecentUploadReporter(disposables, new Callback<RequestParams>() {
            @Override
            public void onResult(RequestParams data) {
                if (!isAdded()) {
                    return;
                }
                commentAdapter.putUserMarks(data.params);
            }

        });
        presenter = createPresenter();
    }

    /**
     * Input views are bound first because bindCommentViews attaches listeners to editText and
     * mentionFriendsIcon. The rocket counter is set up only when the rocket system is enabled, and
     * is shown only for role 0.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment_layout, container, false);
        bindInputViews(root);
        containerLayout = root.findViewById(R.id.container_layout);
        LoadingHud.show(containerLayout);
        titleView = root.findViewById(R.id.comment_title);
        titleView.setText(String.valueOf(0));
        rocketCountView = root.findViewById(R.id.comment_rocket);
        if (ConfigManager.getInstance().isRocketSystemEnabled()) {
            rocketCountView.setText(String.valueOf(0));
            rocketCountView.setVisibility(isRocketMode() ? View.VISIBLE : View.GONE);
        }

        // In reply mode the close button only hides the keyboard; otherwise it asks the close
        // listener to close the view.
        root.findViewById(R.id.comment_close).setOnClickListener(v -> {
            if (replyMode) {
                KeyboardUtils.hideKeyboard(inputPanel);
            } else if (closeListener != null) {
                closeListener.onClose();
            }
        });

        bindCommentViews(root);
        setupFilterButton(root);
        return root;
    }

    /**
     * Shows the filter button only when the signed-in user owns the source. Double taps and taps
     * without a network connection are ignored. Dialog choices 0, 1 and 2 select all comments,
     * club only and rocket only, and log the analytics values 0, 2 and 1.
     */
    private void setupFilterButton(View root) {
        TextView tvFilter = (TextView) root.findViewById(R.id.tv_comment_filter);
        boolean isCurrentUser = UserSession.getInstance().isCurrentUser(sourceId);
        // 判断当前视频是否是登录用户发布的视频，是：显示评论筛选状态，否：移除当前视图
        tvFilter.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
        tvFilter.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            if(app.log.NetworkUtils.isNetworkConnected(this.getActivity())){
                FilterCommentDialog dialog = new FilterCommentDialog(this.getActivity());
                dialog.setListener(new FilterCommentDialog.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelected(int clickType) {
                        // The list is emptied before the choice is handled, and each branch
                        // changes the label and starts its own reload.
                        resetListOnFilter();
                        Bundle bundle = new Bundle();
                        int isfilter = 0;
                        switch (clickType) {
                            case 0:
                                isfilter = 0;
                                tvFilter.setText(R.string.filter_comment_see_all);
                                reloadComments();
                                break;
                            case 1:
                                isfilter = 2;
                                tvFilter.setText(R.string.filter_comment_only_club);
                                reloadClubComments();
                                break;
                            case 2:
                                if (ConfigManager.getInstance().isRocketSystemEnabled()) {
                                    isfilter = 1;
                                    tvFilter.setText(R.string.filter_comment_only_rocket);
                                    reloadRocketComments();
                                }
                                break;
                            default:
                                break;
                        }
                        // Logged for every choice; a choice that sets no value, such as 2 while
                        // the rocket system is off, logs 0.
                        bundle.putInt("isfilter", isfilter);
                        AppAnalytics.logEvent("comment_filter", bundle);
                    }
                });
                dialog.show();
            }

        });
    }

    /**
     * A positive value becomes the placeholder height in pixels. Zero or less hides the
     * placeholder unless the emoji panel is the current input, so the panel keeps its space.
     */
    private void updatePlaceholderHeight(int height) {
        if (isAdded()) {
            if (placeholderView != null) {
                if (height > 0) {
                    placeholderView.getLayoutParams().height = height;
                    placeholderView.requestLayout();
                } else if (inputAwareLayout.getCurrentInput() != emojiconsView) {
                    placeholderView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Unsent text and mentions are kept in shared stores so that the next instance's
     * bindCommentViews can restore them and then clear the stores.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editText != null) {
            String s = editText.getText().toString();
            if (!StringUtils.isEmpty(s)) {
                CommentDraftStore.getInstance().saveDraft(s);
            }
            if (!StringUtils.isEmpty(editText.getMentionList())) {
                MentionCache.getInstance().addMentions(editText.getMentionList());
            }
        }
    }

    /**
     * Stops the reporter and the adapter's requests together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapterHelper != null) {
            adapterHelper.unregister();
        }
        commentAdapter.disposeRequests();
    }

    public void setPageSource(String source) {
        this.pageSource = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The role is privateFlag, so 1 for a private video and 0 otherwise.
     */
    @Override
    public int getClubRole() {
        return privateFlag;
    }

    /**
     * Whitespace-only text shows a toast and nothing is sent. A logged-out user is sent to login
     * and the text stays in the editor.
     */
    protected void sendComment() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCustomShortRes(R.string.send_comment_not_null);
            return;
        }
        if (!UserSession.getInstance().isLoggedIn() && getActivity() != null) {
            NavigationUtils.navigateToLoginFrom(getActivity(), "comment");
            return;
        }
        final List<MentionSpan> mentionList = editText.getMentionList();
        // The reply target is captured before the request, so the reset of replyTarget below does
        // not affect the response handler.
        final CommentItem replied = replyTarget;
        String parentId = null;
        if (replied != null) {
            parentId = replied.id;
        }
        // Double newlines are collapsed in the text that is sent; the same collapsed text is used
        // for the local reply.
        final Map<String, String> params = CommentRequestBuilder.buildCommentParams(
                app.util.StringUtils.collapseDoubleNewlines(content), mentionList, parentId);
        requestSendComment(params)
                .compose(SchedulerTransformers.<GeneralResponse<CommentItem>>singleSchedulers())
                .subscribe(new GeneralDataObserver<CommentItem>() {
                    @Override
                    public void onDisposable(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(CommentItem data) {
                        if (isAdded()) {
                            if (data != null) {
                                // A warning in the response shows a dialog and returns, which
                                // skips insertion, the total count, analytics and clearing the
                                // draft.
                                if (!StringUtils.isEmpty(data.warning)) {
                                    CommentWarnings.showWarning(getActivity(), data);
                                    return;
                                }
                                // The response's mentions are appended to the replied comment,
                                // creating its list if it had none, and the reply is added locally
                                // under it. A top-level comment goes right after the pinned
                                // comments and the list scrolls to the top.
                                if (replied != null) {
                                    if (!StringUtils.isEmpty(replied.mentions) && !StringUtils.isEmpty(data.mentions)) {
                                        replied.mentions.addAll(data.mentions);
                                    } else if (StringUtils.isEmpty(replied.mentions) && !StringUtils.isEmpty(data.mentions)) {
                                        replied.mentions = new ArrayList<>();
                                        replied.mentions.addAll(data.mentions);
                                    }
                                    commentAdapter.addReply(replied, app.util.StringUtils.collapseDoubleNewlines(content));

                                } else {
                                    commentAdapter.insertComment(commentAdapter.getTopCommentCount(), data);
                                    commentList.smoothScrollToPosition(0);
                                }
                                // The total rises by one for replies and top-level comments alike.
                                if (commentInfo != null) {
                                    //1 评论总数增加
                                    commentInfo.total += 1;
                                    titleView.setText(String.valueOf(commentInfo.total));
                                }
                                // After the insert, the footer again shows state 0 if more pages
                                // exist and state 1 otherwise.
                                if (commentInfo != null) {
                                    if (commentInfo.has_more) {
                                        commentList.setLoadFinish(0);
                                    } else {
                                        commentList.setLoadFinish(1);
                                    }
                                }
                                if (selectListener != null) {
                                    selectListener.onSelected(true, data);
                                }
                            } else {
                                ToastUtils.showCustomShortRes(R.string.request_fail);
                                LogUtils.logWtf(TAG, "data == null");
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("recording_id", recordingId);
                            AppAnalytics.logEvent(AnalyticsEvents.commentComplete, bundle);
                        }
                        // Also runs when the fragment is detached, so a comment the server
                        // accepted is not restored as a draft.
                        CommentDraftStore.getInstance().clearDraft();
                    }

                    @Override
                    public void notifyError(String msg) {
                        if (isAdded()) {
                            ToastUtils.showCustomShortRes(R.string.request_fail);
                            LogUtils.logWtf(TAG, "sendComment : " + msg);
                        }
                    }

                    // Login errors show their own message; other errors go through
                    // ApiException.handleException to get a message to display.
                    @Override
                    public void onFailure(Throwable e) {
                        if (isAdded() && e != null) {
                            LogUtils.logWtf(TAG, "sendComment onFailure : " + e.getMessage());
                            if (e instanceof LoginException) {
                                ToastUtils.showCustomShortMessage(e.getMessage());
                            } else {
                                ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
                            }
                        }
                    }
                });
        // The editor is reset as soon as the request is issued rather than when it succeeds, so
        // the typed text is not restored if the send fails.
        replyTarget = null;
        editText.setHint(getInputHintRes());
        editText.setText("");
        KeyboardUtils.hideKeyboard(inputPanel);
        dismissComposer();
    }

    /**
     * Re-enables the host's slide gesture when the emoji lock hides, except inside MainActivity;
     * any other host must be a BaseActivity for the cast to succeed.
     */
    @Override
    public void onLockHidden() {
        if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            ((BaseActivity) getActivity()).unlockSlide();
        }
    }

    /**
     * Hides the loading overlay and puts the footer in state 3; it does nothing if the fragment is
     * detached.
     */
    protected void showLoadError() {
        if (!isAdded()) {
            return;
        }
        LoadingHud.dismiss(containerLayout);
        commentList.setLoadFinish(3);
    }

    /**
     * When the emoji state changes while the editor is unfocused and empty, the reply target is
     * dropped and the default hint comes back.
     */
    @Override
    public void onEmojiStateChanged() {
        if (!inputFocused && editText.getText().length() == 0) {
            replyTarget = null;
            editText.setHint(getInputHintRes());
        }
    }

    /**
     * A null video keeps the previous flag. The flag is read when views are built, so a later call
     * does not update the hint or the icons.
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        this.privateFlag = videoInfo.isPrivateVideo() ? 1 : 0;

    }

    /**
     * Wires the keyboard layout, emoji drawer and input panel to each other and to this fragment.
     * The hint and mention icon depend on the role, so privateFlag must be set before the view is
     * created.
     */
    protected void bindInputViews(View root) {
        inputAwareLayout = (InputAwareLayout) root.findViewById(R.id.comment_input_aware);
        emojiconsView = (EmojiconsView) root.findViewById(R.id.emjicon_view);
        inputPanel = (InputPanel) root.findViewById(R.id.comment_input_panel);
        editText = (EmojiconEditText) root.findViewById(R.id.embedded_text_editor);
        editText.setHint(getInputHintRes());
        mentionFriendsIcon = (ImageView) root.findViewById(R.id.mention_friends_img);
        mentionFriendsIcon.setVisibility(isMentionEnabled() ? View.VISIBLE : View.GONE);
        inputAwareLayout.addOnKeyboardHiddenListener(this);
        // The empty click listener makes the input area clickable, so taps on it are not passed to
        // parent_view, whose handler may close the view.
        inputAwareLayout.setOnClickListener(v -> {});
        inputPanel.setListener(this);
        emojiconsView.setEmojiEventListener(inputPanel);
        emojiconsView.setLockListener(this);
        emojiconsView.setEmojiStateListener(this);
        inputPanel.setEmojiDrawer(emojiconsView);

        // only keep cut, copy and select-all in the text action menu
        ActionMode.Callback editTextActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            // Unless the config lifts the restriction, every menu item except cut, copy and select
            // all is hidden.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (ConfigManager.getInstance().isEditMenuUnrestricted()) {
                    return false;
                }
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null) {
                        switch (item.getItemId()) {
                            case android.R.id.cut:
                            case android.R.id.copy:
                            case android.R.id.selectAll:
                                break;
                            default:
                                item.setVisible(false);
                                break;
                        }
                    }
                }
                return true;
            }
        };

        // Insertion action-mode callbacks exist only from API 23 (M), so the cursor menu is
        // filtered only there; the selection menu is filtered on all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setCustomInsertionActionModeCallback(editTextActionModeCallback);
        }
        editText.setCustomSelectionActionModeCallback(editTextActionModeCallback);

        // disable long click action on CommentEditText
        if (CopyPasteHelper.isDisabled() && !ConfigManager.getInstance().isEditMenuUnrestricted()) {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // bypass long click listener
                    return true;
                }
            });
        }
    }

    public void setClubId(String id) {
        this.clubId = id;
    }

    /**
     * -1 is treated as no position and does not scroll.
     */
    protected void scrollToPosition(int pos) {
        if (pos != -1) {
            commentList.scrollToPosition(pos);
        }
    }

    /**
     * Returns an empty string instead of null.
     */
    @Override
    public String getClubId() {
        return clubId == null ? "" : clubId;
    }

    /**
     * Must run after bindInputViews because it uses editText and mentionFriendsIcon; it ends by
     * loading comments if a recording id is already set.
     */
    protected void bindCommentViews(View root) {
        placeholderView = root.findViewById(R.id.placeholder_view);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputAwareLayout.showSoftkey(editText);
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeholderView.setVisibility(View.VISIBLE);
                inputFocused = true;
                inputAwareLayout.showSoftkey(editText);
            }
        });
        // The send icon is enabled only while the trimmed text is non-empty, so it reacts to the
        // draft restore below.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().length() > 0) {
                    sendIcon.setEnabled(true);
                    sendIcon.setImageResource(R.drawable.icon_send);
                } else {
                    sendIcon.setEnabled(false);
                    sendIcon.setImageResource(R.drawable.icon_send_alpha);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        editText.setCurrentActivity(getActivity());
        editText.setCurrentFragment(CommentFragment.this);
        // sendIcon is assigned before the draft is restored, because setText calls the watcher
        // that uses it.
        sendIcon = root.findViewById(R.id.icon_send);
        sendIcon.setVisibility(View.VISIBLE);
        sendIcon.setEnabled(false);
        // hideKeyboard after sendComment acts only if an input is still open once the composer has
        // been dismissed.
        sendIcon.setOnClickListener(v -> {
            sendComment();
            //底部输入框键盘隐藏操作
            hideKeyboard();
        });
        // A user can mention at most three people. The picker opens with request code 1, so its
        // result gets the @ prefix; logged-out users are sent to login instead.
        mentionFriendsIcon.setOnClickListener(v -> {
            if (UserSession.getInstance().isLoggedIn()) {
                if (editText != null && editText.getMentionList().size() < 3) {
                    NavigationUtils.navigateToMentionFriendsForResult(
                            CommentFragment.this, getActivity(), 1);
                } else {
                    ToastUtils.showMessageLonger(getString(R.string.less_then_three_friends));
                }
            } else {
                NavigationUtils.navigateToLogin(getActivity());
            }
        });

        // Restores a draft saved by a destroyed instance, with setCommenDraft around the setText,
        // and then clears the store so the draft is used only once.
        String oldDraft = CommentDraftStore.getInstance().loadDraft();
        if (!StringUtils.isEmpty(oldDraft)) {
            editText.setCommenDraft(true);
            editText.setText(oldDraft);
            editText.setSelection(editText.getText().length());
        }
        CommentDraftStore.getInstance().clearDraft();
        editText.setCommenDraft(false);

        // Restores saved mentions once and clears the cache.
        if (!StringUtils.isEmpty(MentionCache.getInstance().getMentions())) {
            editText.setMentions(MentionCache.getInstance().getMentions());
            MentionCache.getInstance().clearMentions();
        }
        coverageView = root.findViewById(R.id.coverage);
        // A tap on the overlay closes an open input, or in reply mode hides the keyboard.
        coverageView.setOnClickListener(v -> {
            if (isKeyboardShown()) {
                dismissComposer();
            } else if (replyMode) {
                KeyboardUtils.hideKeyboard(inputPanel);
            }
        });
        // A tap outside the sheet closes an open input first, then leaves reply mode, and only
        // otherwise closes the view.
        root.findViewById(R.id.parent_view).setOnClickListener(v -> {
            if (isKeyboardShown()) {
                dismissComposer();
            } else if (replyMode) {
                KeyboardUtils.hideKeyboard(inputPanel);
            } else if (closeListener != null) {
                closeListener.onClose();
            }
        });

        commentList = root.findViewById(R.id.comment_list);
        commentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        commentList.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false));
        createAdapter();
        // The adapter receives pageSource through its setRecordingId.
        commentAdapter.setRecordingId(pageSource);
        commentAdapter.setClickListener(this);
        commentAdapter.setEmptyView((TextView) root.findViewById(R.id.empty_view));
        // The host is told first. When the adapter reports a count change, the footer follows
        // has_more. Otherwise, if more pages exist and fewer than 20 rows remain, the list reloads
        // from the first page; if no more pages exist and no rows remain, the empty footer shows.
        commentAdapter.setCommentListener(new CommentSelectListener() {
            @Override
            public void onSelected(boolean commentDeleteCountChanged, CommentItem item) {
                if (selectListener != null) {
                    selectListener.onSelected(commentDeleteCountChanged, item);
                }

                if (commentInfo != null) {
                    if (commentDeleteCountChanged) {
                        if (commentInfo.has_more) {
                            commentList.setLoadFinish(0);
                        } else {
                            commentList.setLoadFinish(1);
                        }
                    } else {
                        if (commentInfo.has_more) {
                            if (commentAdapter.getDataCount() < 20) {
                                reloadComments();
                            }
                        } else {
                            if (commentAdapter.getDataCount() == 0) {
                                commentList.setLoadFinish(2);
                            }
                        }
                    }
                }
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

            // Load-more continues from commentInfo.offset with the current filters.
            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
        autoLoadIfRecording();
    }

    /**
     * After the input hides, setShowSoftInputOnFocus is turned off through reflection, so focusing
     * the editor alone does not open the keyboard; the click and focus listeners reopen it through
     * showSoftkey.
     */
    @Override
    public void onInputHidden() {
        inputPanel.onKeyboardHidden();
        disableSoftInputOnFocus(editText);
    }

    @Override
    public void onLockShown() {
        if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            ((BaseActivity) getActivity()).lockSlide();
        }
    }

    /**
     * Sets footer state 0 when the adapter reports more comments after a fold change, and 1
     * otherwise.
     */
    @Override
    public void onFoldStateChanged(boolean hasMore) {
        if (hasMore) {
            commentList.setLoadFinish(0);
        } else {
            commentList.setLoadFinish(1);
        }
    }

    /**
     * Does nothing when detached. Hiding uses INVISIBLE, so the overlay keeps its place in the
     * layout.
     */
    protected void setCoverageVisible(boolean visible) {
        if (!isAdded()) {
            return;
        }
        if (visible) {
            coverageView.setVisibility(View.VISIBLE);
        } else {
            coverageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The rocket counter, mentions and rocket checks all depend on role 0, meaning a public video.
     */
    private boolean isRocketMode() {
        return getClubRole() == 0;
    }

    private boolean isMentionEnabled() {
        return getClubRole() == 0;
    }

    private boolean isRocketVideo() {
        return getClubRole() == 0;
    }

    /**
     * Overridable page request; each page carries recordingId, the offset, the fixed value 2,
     * pendingKey, the filter type and the filter map.
     */
    protected io.reactivex.Observable<GeneralResponse<CommentInfo>> requestCommentPage(final long offset) {
        return RetrofitClient.getRetrofit()
                .create(CommentApi.class)
                .getCommentsWithJump(recordingId, offset, 2,
                        pendingKey, getFilterType(), buildFilterParams());
    }

    /**
     * Flags the item at the server's highlight_position in the adapter as it stands after this
     * page's rows were added. If no item is there, nothing is flagged, but the list still scrolls
     * unless the position is -1.
     */
    private void highlightComment(CommentInfo data) {
        int pos = data.highlight_position;
        CommentItem commentItem = commentAdapter.getCommentAt(pos);
        if (commentItem != null) {
            commentItem.isHighlighting = true;
            commentAdapter.notifyItemChanged(pos);
        }
        scrollToPosition(pos);
    }

    /**
     * Holds a result until at least 500 ms after start. For example, a response 200 ms after start
     * waits another 300 ms on the main handler, while one that arrives after 700 ms runs
     * immediately, inline.
     */
    protected void postDelayedRun(final Runnable runnable, final long start) {
        final int minDelay = 500;
        long delay = minDelay + start - System.currentTimeMillis();
        if (delay > 0) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    /**
     * Scheduled only if the view exists. After HIGHLIGHT_DELAY_MS it clears the first highlighted
     * item it finds and refreshes only that row.
     */
    private void clearHighlightAfterDelay() {
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    for (int pos = 0; pos < commentAdapter.getItemCount(); pos++) {
                        CommentItem cmt = commentAdapter.getCommentAt(pos);
                        if (cmt != null && cmt.isHighlighting) {
                            cmt.isHighlighting = false;
                            commentAdapter.notifyItemChanged(pos);
                            break;
                        }
                    }
                }

            }, HIGHLIGHT_DELAY_MS);
        }
    }

    /**
     * Overridable send request that posts the built parameters to recordingId.
     */
    protected io.reactivex.Observable<GeneralResponse<CommentItem>> requestSendComment(final Map<String, String> params) {
        return RetrofitClient.getRetrofit()
                .create(CommentApi.class)
                .postComment(recordingId, params);
    }

    /**
     * Sets the reply target and opens the keyboard with the placeholder shown; the hint is changed
     * by setReplyMode, not here. Analytics are logged only for a non-null item.
     */
    @Override
    public void onCommentClick(final CommentItem item) {
        replyTarget = item;
        KeyboardUtils.showKeyboard(editText);
        placeholderView.setVisibility(View.VISIBLE);
        inputFocused = true;
        if (item != null) {
            AppAnalytics.logEvent(AnalyticsEvents.replyComment, (Bundle) null);
        }
    }

    /**
     * Errors from looking up or invoking the method are printed and ignored, so the editor keeps
     * its default behaviour.
     */
    public void disableSoftInputOnFocus(EditText ed){
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(ed, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires a follower with a nick name, user id and moyin id. It returns with a toast when an
     * existing span's moyinId equals the follower's user_id; otherwise it inserts the mention with
     * an @ prefix when needAt is true.
     */
    private void handleMentionResult(Intent data, boolean needAt) {
        if (data.getSerializableExtra("extra_data_select") != null) {
            Follower item = (Follower) data.getSerializableExtra("extra_data_select");
            if (!StringUtils.isEmpty(item.nick_name) && !StringUtils.isEmpty(item.user_id)
                    && !StringUtils.isEmpty(item.moyin_id)) {
                List<MentionSpan> items = editText.getMentionList();
                for (MentionSpan mentionItem : items) {
                    if (mentionItem.moyinId.equals(item.user_id)) {
                        ToastUtils.showMessageLonger(getString(R.string.already_notice_friends));
                        return;
                    }
                }
                String prefix = "";
                if (needAt) {
                    prefix = "@";
                }
                editText.insertMention(item.user_id, item.moyin_id, prefix + item.nick_name, needAt);
            }
        }
    }

    /**
     * Asks the service to hide or show a comment. On success the adapter marks the returned
     * comment_id with targetState; on error only a toast is shown and the row stays as it was.
     */
    @Override
    public void onCommentToggled(@androidx.annotation.NonNull final CommentItem item, final boolean targetState) {
        presenter.updateVisibility(item, targetState).compose(SchedulerTransformers.<GeneralResponse<CommentHiddenInfo>>observableSchedulers())
                .subscribe(new SingleGeneralObserver<CommentHiddenInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(CommentHiddenInfo responseData) {
                        commentAdapter.setHidden(responseData.comment_id, targetState);
                    }

                });
    }

}
