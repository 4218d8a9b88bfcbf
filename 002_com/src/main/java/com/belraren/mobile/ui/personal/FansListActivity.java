package com.belraren.mobile.ui.personal;

import com.belraren.mobile.model.personal.FansInfo;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

/**
 * The users who follow a user (NavigationUtils.navigateToFansList).
 */
public class FansListActivity extends UserListActivity {
    @Override
    protected int getTitleRes() {
        return R.string.fans_list_title;
    }

    @Override
    protected void loadPage(int page, PageCallback callback) {
        RetrofitClient.getRetrofit().create(PersonalApi.class).getFans(userId, page)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<FansInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(FansInfo info) {
                        callback.onPage(info == null ? null : info.followers, info != null && info.has_more);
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
