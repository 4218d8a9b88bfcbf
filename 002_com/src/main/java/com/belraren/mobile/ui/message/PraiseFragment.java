package com.belraren.mobile.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.model.message.PraiseInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

public class PraiseFragment extends BaseFragment {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_COMMENT = 1;

    private static final String ARG_PRAISE_TYPE = "praise_type";

    private RefreshRecyclerView recyclerView;
    private PraiseCommentAdapter adapter;

    private BasePresenter presenter;

    private int praiseType = TYPE_VIDEO;

    private PraiseInfo pendingInfo;
    private boolean pendingFirstPage;
    private boolean hasPending;

    private void initPresenter() {
        BasePresenter.PresenterCallback<PraiseInfo> callback = new BasePresenter.PresenterCallback<PraiseInfo>() {
            @Override
            public void onSuccess(PraiseInfo data) {
                if (!isResumed() || !isVisible()) {
                    pendingInfo = data;
                    pendingFirstPage = presenter.isFirstPage();
                    hasPending = true;
                    return;
                }

                LoadingHud.dismiss();
                showPraises(data, presenter.isFirstPage());
            }

            @Override
            public void onError(Throwable e) {
                LoadingHud.dismiss();
                recyclerView.setRefreshing(false);
            }
        };

        if (praiseType != TYPE_COMMENT) {
            presenter = new PraisePresenter(callback);
        } else {
            presenter = new PraiseLoader(callback);
        }
    }

    public static PraiseFragment newInstance(int type) {
        PraiseFragment fragment = new PraiseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRAISE_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            praiseType = args.getInt(ARG_PRAISE_TYPE);
        }

        initPresenter();

        presenter.loadData();
        LoadingHud.show();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commentary, container, false);
        adapter = new PraiseCommentAdapter(getContext(), praiseType);
        recyclerView = view.findViewById(R.id.comment_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(() -> presenter.reload());
        recyclerView.setOnLoadMoreListener(() -> presenter.loadData());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasPending && recyclerView != null) {
            hasPending = false;
            LoadingHud.dismiss();
            showPraises(pendingInfo, pendingFirstPage);
            pendingInfo = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private void showPraises(PraiseInfo info, boolean isFirstPage) {
        if (info == null) {
            recyclerView.setLoadFinish(2);
            return;
        }

        adapter.addPraises(info.likes, isFirstPage);
        if (info.likes == null || info.likes.size() == 0) {
            recyclerView.setLoadFinish(2);
        } else {
            recyclerView.setLoadFinish(info.has_more ? 0 : 1);
        }
    }
}
