package com.belraren.mobile.ui.personal;

import com.belraren.mobile.model.personal.FollowInfo;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

/**
 * The users a user follows (NavigationUtils.navigateToFollowList).
 */
public class FollowListActivity extends UserListActivity {
    @Override
    protected int getTitleRes() {
        return R.string.follow_list_title;
    }

    @Override
    protected void loadPage(int page, PageCallback callback) {
        RetrofitClient.getRetrofit().create(PersonalApi.class).getFollows(userId, page)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<FollowInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(FollowInfo info) {
                        callback.onPage(info == null ? null : info.followees, info != null && info.has_more);
                    }

                    @Override
                    public void notifyError(String message) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        callback.onFailed();
                    }
                });
    }
}
