package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.util.NavigationUtils;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A user's fans or follows ("extra_user_id"), page by page, with a follow button on each row.
 */
public abstract class UserListActivity extends BaseActivity {
    protected String userId;
    private int page = 1;
    private LoadMoreRecyclerView listView;
    private FansFollowAdapter adapter;

    /** The page's users, and whether another page follows, from the server. */
    protected abstract void loadPage(int page, PageCallback callback);

    protected abstract int getTitleRes();

    protected interface PageCallback {
        void onPage(List<UserInfo> users, boolean hasMore);

        void onFailed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        userId = getIntent().getStringExtra("extra_user_id");
        ((TextView) findViewById(R.id.title_text)).setText(getTitleRes());
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.user_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FansFollowAdapter(this, true);
        adapter.setOnFollowListener(this::changeFollow);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(() -> {
            if (page > 1) {
                requestPage();
            }
        });
        requestPage();
    }

    private void requestPage() {
        final int requested = page;
        loadPage(requested, new PageCallback() {
            @Override
            public void onPage(List<UserInfo> users, boolean hasMore) {
                adapter.setUsers(users, requested == 1);
                page = requested + 1;
                listView.setLoadFinish(hasMore ? FooterViewHolder.STATE_LOADING
                        : (adapter.getItemCount() > 1 ? FooterViewHolder.STATE_THE_END : FooterViewHolder.STATE_NULL_DATA));
            }

            @Override
            public void onFailed() {
                listView.setLoadFinish(FooterViewHolder.STATE_ERROR);
            }
        });
    }

    private void changeFollow(String uid, boolean follow) {
        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(this, "follow");
            adapter.updateFollowState(uid, !follow);
            return;
        }
        FollowApi api = RetrofitClient.getRetrofit().create(FollowApi.class);
        Single<GeneralResponse<String>> request = follow ? api.follow(uid) : api.unfollow(uid);
        request.compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(String s) {
                        adapter.updateFollowState(uid, follow);
                        EventBus.getDefault().post(new TextFlag(uid, follow));
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.updateFollowState(uid, !follow);
                        ToastUtils.showCustomShortRes(follow ? R.string.focus_fail : R.string.cancel_focus_fail);
                    }
                });
    }
}
