package com.belraren.mobile.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.model.message.OfficialAnnouncementInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.Disposable;

public class OfficialAnnouncementActivity extends BaseActivity implements AnnouncementAdapter.OnDeleteListener {
    private RefreshRecyclerView recyclerView;
    private AnnouncementAdapter adapter;

    public static final String TITLE_EXTRA = "title_text";
    public static final String OFFICIAL_ID_EXTRA = "official_id";

    private String officialId = "";

    private BasePresenter presenter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_official_announcement);

        SimpleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.mentioned_mine));
        titleBar.setLeftLayout(R.layout.layout_title_bar_back);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> {
            finish();
        });
        recyclerView = findViewById(R.id.announcement_recycler_view);

        Intent extras = getIntent();
        if (extras != null) {
            String title = extras.getStringExtra(TITLE_EXTRA);
            titleBar.setTitlte(TextUtils.isEmpty(title) ? "" : title);
            officialId = extras.getStringExtra(OFFICIAL_ID_EXTRA);
        }

        presenter = new AnnouncementLoader(officialId, new BasePresenter.PresenterCallback<OfficialAnnouncementInfo>() {
            @Override
            public void onSuccess(OfficialAnnouncementInfo data) {
                if(!CommonUtils.isActivityAlive(OfficialAnnouncementActivity.this)){
                    return;
                }
                LoadingHud.dismiss();
                showAnnouncements(data, presenter.isFirstPage());
                //mark announcements read operation
                UnreadManager.updateAnnounceCount(0L);

            }

            @Override
            public void onError(Throwable e) {
                LoadingHud.dismiss();
                recyclerView.setRefreshing(false);

            }
        });

        adapter = new AnnouncementAdapter(this, this::onDelete);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(presenter::loadData);
        recyclerView.setOnRefreshListener(presenter::reload);
        LoadingHud.show();
        presenter.loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private void showAnnouncements(OfficialAnnouncementInfo data, boolean isInit) {
        if (data == null) {
            recyclerView.setLoadFinish(2);
            return;
        }

        if(data.announcement == null || data.announcement.size() == 0){
            recyclerView.setLoadFinish(2);
        }else{
            recyclerView.setLoadFinish(data.has_more ? 0 : 1);
        }

        adapter.setAnnouncements(data.announcement, isInit);
    }

    @Override
    public void onDelete(long announcementId) {
        RetrofitClient.getRetrofit().create(MessageApi.class)
                .deleteAnnouncement(announcementId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o) {
                        if(!CommonUtils.isActivityAlive(OfficialAnnouncementActivity.this)){
                            return;
                        }
                        if(adapter != null){
                            adapter.removeAnnouncement(announcementId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof LoginException) {
                            ToastUtils.showCustomShortMessage(e.getMessage());
                        } else {
                            ApiException apiException = ApiException.handleException(e);

                            ToastUtils.showCustomShortMessage(apiException.message);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
