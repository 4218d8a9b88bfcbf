package com.belraren.mobile.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.model.message.NoticeInfo;
import com.belraren.mobile.model.message.UnreadInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import app.log.PermissionUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;
import app.pref.CommonPrefs;
import app.notification.NotificationProviders;
import app.util.NavigationUtils;
import app.util.SessionManager;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgNewFragment extends BaseFragment {
    private static final String PROMPT_KEY = "first_prompt_open_notification";

    private RefreshRecyclerView refreshList;
    private MessageAdapter adapter;
    private View rootView;
    private View snackbarView;
    private SessionManager notificationHelper = NotificationProviders.getRepository();

    private void showActivationPromptIfNeeded() {
        if (getContext() == null) {
            return;
        }

        if (PermissionUtils.isNotificationAllowed(getContext())) {
            return;
        }

        if (!CommonPrefs.getInstance().getBoolean(PROMPT_KEY, true)) {
            return;
        }

        CommonPrefs.getInstance().putBoolean(PROMPT_KEY, false);

        if (!isContextAlive()) {
            return;
        }
        new MessageDialog(getActivity())
                .setMessage(R.string.prompt_open_notification)
                .setCancelAndConfirm(R.string.cancel, null,
                        R.string.open, v -> NavigationUtils.openAppDetailSettings(getContext()))
                .show();
    }

    private void loadNotices() {
        RetrofitClient.getRetrofit().create(MessageApi.class)
                .getNotices()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<NoticeInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingHud.dismiss(rootView);
                        refreshList.setRefreshing(false);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void handleValue(NoticeInfo info) {
                        LoadingHud.dismiss(rootView);
                        if (info == null) {
                            refreshList.setLoadFinish(2, "");
                            return;
                        }
                        adapter.addPublishers(info.official_announcements, true);
                        //after the request is done, merge with local cached data
                        UnreadManager.getInstance().updateAll(info.like_count, info.comment_count, info.mentioned_count,UnreadManager.getInstance().getAnnounceCount(),UnreadManager.getInstance().getClubUnreadCount());
                        refreshList.setLoadFinish(1);
                    }
                });
    }

    private void initSnackbar() {
        snackbarView = rootView.findViewById(R.id.snackbar_notification_activation);

        rootView.findViewById(R.id.tv_snackbar_activate_notification).setOnClickListener(view -> {
            NavigationUtils.openNotificationSettings(getActivity());
        });

        rootView.findViewById(R.id.img_snackbar_activate_notification_dismiss).setOnClickListener(view -> {
            notificationHelper.disableNotificationByUser();
            snackbarView.setVisibility(View.GONE);
        });
    }

    private void updateSnackbarVisibility() {
        boolean canNotify = notificationHelper.canPostContent();
        if (canNotify) {
            snackbarView.setVisibility(View.VISIBLE);
        } else {
            snackbarView.setVisibility(View.GONE);
        }
    }


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_new, container, false);
        refreshList = rootView.findViewById(R.id.message_list);
        refreshList.removeDivider();
        adapter = new MessageAdapter(getActivity());



        adapter.updateUnreadInfo(UnreadManager.getInstance().getUnreadInfo());
        refreshList.setAdapter(adapter);
        refreshList.setOnRefreshListener(() -> {
            loadNotices();
        });

        LoadingHud.show(rootView);
        loadNotices();
        showActivationPromptIfNeeded();
        initSnackbar();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        updateSnackbarVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(MessageCounters messageCounters) {
        UnreadInfo unreadInfo = new UnreadInfo();
        unreadInfo.like_count = messageCounters.praiseCount;
        unreadInfo.comment_count = messageCounters.commentCount;
        unreadInfo.mentioned_count = messageCounters.mentionedCount;
        adapter.updateUnreadInfo(unreadInfo);
        adapter.notifyDataChanged();
    }

}
