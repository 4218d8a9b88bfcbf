package com.belraren.mobile.ui.message;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.library.preference.AppPreferences;
import com.belraren.library.util.NotificationUtils;
import app.log.StringUtils;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.http.rx.RxSchedulers;
import com.belraren.mobile.common.DisplayUtils;
import com.belraren.mobile.common.Navigator;
import com.belraren.mobile.model.message.NoticeInfo;
import com.belraren.mobile.model.message.UnreadInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message tab. It lists announcements page by page and shows the like and comment unread counts.
 */
public class MessageFragment extends BaseFragment {
    private View rootView;
    private View statusBarPlaceholder;
    private View titleView;
    private RefreshRecyclerView recyclerView;
    private MessageAdapter adapter;
    private int page = 1;

    private static final String notificationPromptKey = "first_prompt_open_notification";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        statusBarPlaceholder = rootView.findViewById(R.id.status_bar_placeholder);

        int statusBarHeight = DisplayUtils.getStatusBarHeight((Context) getActivity());
        ViewGroup.LayoutParams params = statusBarPlaceholder.getLayoutParams();
        // The existing params object is changed before the view is attached, so the first layout
        // pass picks up the status bar height.
        params.height = statusBarHeight;

        titleView = rootView.findViewById(R.id.message_title);
        recyclerView = rootView.findViewById(R.id.message_list);

        adapter = new MessageAdapter(getActivity(), disposables);
        // Counts are seeded from UnreadManager so badges show before the first response arrives.
        UnreadInfo unreadInfo = new UnreadInfo();
        unreadInfo.like_count = UnreadManager.getInstance().getLikeCount();
        unreadInfo.comment_count = UnreadManager.getInstance().getCommentCount();
        adapter.setUnreadInfo(unreadInfo);
        recyclerView.setAdapter(adapter);

        // Going back to page 1 makes the next response replace the list and re-save the unread
        // counts.
        recyclerView.setOnRefreshListener(() -> {
            page = 1;
            loadMessages();
        });

        recyclerView.setOnLoadMoreListener(() -> loadMessages());

        // The loading HUD is hidden in every response path: success, empty, error and failure.
        HudHelper.showLoading(rootView);
        loadMessages();
        showNotificationPrompt();

        return rootView;
    }

    private void showNotificationPrompt() {
        if (getContext() == null) {
            return;
        }
        // Default true means the user was never asked. The flag is cleared before the dialog, so
        // the prompt is used up even when the activity is gone and no dialog shows.
        if (!NotificationUtils.isNotificationEnabled(getContext())
                && AppPreferences.getInstance().getBoolean(notificationPromptKey, true)) {
            AppPreferences.getInstance().putBoolean(notificationPromptKey, false);

            if (isActivityAlive()) {
                new MessageDialog(getContext())
                        .setMessage(R.string.prompt_open_notification)
                        .setButtons(R.string.open,
                                view -> Navigator.openNotificationSettings(getContext()),
                                R.string.cancel, null)
                        .show();
            }
        }
    }

    /**
     * Requests the current page. Refresh and load-more share the page field, so their responses
     * read whatever value it holds when they arrive.
     */
    private void loadMessages() {
        ApiClient.getInstance().create(NoticeApi.class)
                .setPage(page)
                .compose(RxSchedulers.transformer())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Collected so the request can be disposed along with the fragment's other
                        // subscriptions.
                        disposables.add(d);
                    }

                    public void handleNotice(NoticeInfo result) {
                        HudHelper.hideLoading(rootView);
                        // A null or empty result keeps the current items and ends loading with
                        // state 2.
                        if (result == null || StringUtils.isEmpty(result.announcements)) {
                            recyclerView.setLoadFinish(2, "");
                            return;
                        }
                        adapter.updateItems(result.announcements, page == 1);
                        if (page == 1) {
                            // Unread counts are taken only from the first page.
                            UnreadManager.getInstance().saveCounts(result.like_count, result.comment_count);
                        }
                        // The page only advances when more data exists, so a later load-more asks
                        // for the same page again.
                        if (result.has_more) {
                            ++page;
                        }
                        // 0 allows more loading, 1 marks the end of the list.
                        recyclerView.setLoadFinish(result.has_more ? 0 : 1);
                    }

                    @Override
                    public void onNext(Object result) {
                        handleNotice((NoticeInfo) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The page is unchanged on error, so a retry requests the same page.
                        HudHelper.hideLoading(rootView);
                        recyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String err) {
                        HudHelper.hideLoading(rootView);
                        recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Delivered on the main thread. Rebuilds the unread info and redraws the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(UnreadCountEvent event) {
        UnreadInfo unreadInfo = new UnreadInfo();
        unreadInfo.like_count = event.likeCount;
        unreadInfo.comment_count = event.commentCount;
        adapter.setUnreadInfo(unreadInfo);
        adapter.notifyDataSetChanged();
    }
}
