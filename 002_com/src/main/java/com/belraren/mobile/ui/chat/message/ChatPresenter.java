/*
 * Runs the chat screen's network calls for ChatMessageFragment. Each call is subscribed on the io
 * scheduler and observed on the main thread, and its disposable is held so release can cancel it.
 * Results reach the view only while it is attached. Errors are dropped, and nothing is shown for
 * them.
 */
package com.belraren.mobile.ui.chat.message;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.task.TaskApi;

import app.net.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the chat partner's profile and follows them for ChatMessageFragment. Results go back
 * through ChatView until release.
 */
public class ChatPresenter {
    /**
     * Set to null by release. Callbacks check it so they never reach a view that has gone.
     */
    private ChatMessageCallbacks.ChatView view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ChatPresenter(ChatMessageCallbacks.ChatView view) {
        this.view = view;
    }

    /**
     * Shows the profile only when both the response and its data are non-null. An empty result or
     * a failure leaves the screen as it is.
     */
    public void loadUserInfo(String userId) {
        disposables.add(RetrofitClient.getRetrofit().create(TaskApi.class)
                .getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    UserInfo userInfo = response == null ? null : response.data;
                    if (view != null && userInfo != null) {
                        view.showUserInfo(userInfo);
                    }
                }, error -> { }));
    }

    /** On success the stranger warning goes away and the session moves to the followed group. */
    public void follow(String userId) {
        disposables.add(RetrofitClient.getRetrofit().create(FollowApi.class)
                .follow(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((GeneralResponse<String> response) -> {
                    // A null or unsuccessful response returns before any cache or event changes,
                    // so the followed state is only recorded after the server accepts it.
                    if (response == null || !response.isSuccess()) {
                        return;
                    }
                    // Updates the shared follow cache first, then posts a TextFlag for the user,
                    // so that subscribers reading the cache see the new state.
                    StaticFollowCache.setFollowed(userId, true);
                    EventBus.getDefault().post(new TextFlag(userId, true));
                    if (view != null) {
                        view.hideStrangerWarning();
                    }
                }, error -> { }));
    }

    /**
     * Detaches the view and then disposes of the pending calls. clear leaves the
     * CompositeDisposable usable, so later calls can still be added.
     */
    public void release() {
        view = null;
        disposables.clear();
    }
}
