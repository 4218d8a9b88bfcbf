/*
 * Hosts the discovery list and drives its paging. It loads page 1 when the activity is created,
 * reloads page 1 on pull-to-refresh, and asks for the current page on load-more. Each request runs
 * on the io-to-main schedulers, and its disposable is kept in the inherited disposables. A
 * successful response is turned into DiscoveryItem rows that replace or extend the adapter's data.
 * The page field advances only when the server reports more data, and banner auto-play follows the
 * fragment's pause and hidden state.
 */
package com.belraren.mobile.ui.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.rx.RxSchedulers;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.mobile.model.discovery.DiscoveryInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.discovery.model.DiscoveryItem;
import com.belraren.mobile.ui.discovery.api.DiscoveryRequest;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {
    private final String TAG = DiscoveryFragment.class.getSimpleName();
    private DiscoveryAdapter adapter;
    private RefreshRecyclerView refreshRecyclerView;
    private View rootView;


    // used for http request
    public int page = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discovery_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The item animator is cast to SimpleItemAnimator; turning off change animations lets rows
        // rebind after notifyDataSetChanged without the default cross-fade.
        refreshRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.discovery_refresh_recyclerview);
        ((SimpleItemAnimator) refreshRecyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the first load because the success handler reads and fills
        // it; the HUD shown next is hidden in the success, failure and error paths.
        setupAdapter();
        HudHelper.show(rootView);
        loadDiscoveryPage(page);

        refreshRecyclerView.setOnRefreshListener(() -> {
            // Refresh restarts from page 1, so the success handler replaces the data instead of
            // appending to it.
            page = 1;
            loadDiscoveryPage(page);
        });
        refreshRecyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page number that the last successful response with more data
                // advanced to.
                loadDiscoveryPage(page);
            }
        });
    }

    private void setupAdapter() {
        adapter = new DiscoveryAdapter(getContext());
        refreshRecyclerView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the page field. The success handler checks the requested page to
     * choose between replacing and appending, and it increments the field for the next load. For
     * example, after a first load with has_more the field becomes 2, the next load-more requests
     * 2, and its rows are appended.
     */
    private void loadDiscoveryPage(int page) {
        ApiClient.getInstance().create(DiscoveryRequest.class).getDiscovery(page).a(RxSchedulers.ioToMain())
                .e(new SimpleObserver() {
                    @Override
                    public void onSuccess(Object response) {
                        handleSuccess((DiscoveryInfo) response);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    public void handleSuccess(DiscoveryInfo discoveryInfo) {
                        HudHelper.hide(rootView);
                        LogUtils.d(TAG, "onSuccess");
                        if (discoveryInfo == null) {
                            // Loading ends with state 2 for a null response, or for one with no
                            // topics and no banners while the adapter is still empty.
                            refreshRecyclerView.setLoadFinish(2);
                        } else if (StringUtils.isEmpty(discoveryInfo.topics)
                                && StringUtils.isEmpty(discoveryInfo.banners)
                                && adapter.getDataItemCount() <= 0) {
                            // empty data
                            refreshRecyclerView.setLoadFinish(2);
                        } else {
                            List<DiscoveryItem> discoveryItems = new ArrayList<>();
                            // add search layout if first page

                            if (page == 1) {
                                // The search bar row is added only to the first page's rows, which
                                // setData places at the top.
                                discoveryItems.add(discoveryInfo.addSearchBarData());
                            }
                            // add banner and topic list
                            DiscoveryItem banner = discoveryInfo.convertBanner();
                            if (banner != null) discoveryItems.add(banner);
                            List<DiscoveryItem> topicList = discoveryInfo.convertTopic();
                            if (!StringUtils.isEmpty(topicList)) discoveryItems.addAll(topicList);

                            if (page == 1) {
                                adapter.setData(discoveryItems);
                            } else {
                                adapter.appendData(discoveryItems);
                            }

                            // The field advances only when there is more data; the load state
                            // passed is 0 when there is more and 1 when there is not.
                            if (discoveryInfo.has_more)
                                DiscoveryFragment.this.page++;
                            refreshRecyclerView.setLoadFinish(discoveryInfo.has_more ? 0 : 1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        HudHelper.hide(rootView);
                        LogUtils.e(TAG, "onFailure" + t.getMessage());
                        // A failure stops the refresh indicator without changing the data or the
                        // page field; onError does the same and also shows a network error toast.
                        refreshRecyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onError(String msg) {
                        HudHelper.hide(rootView);
                        LogUtils.e(TAG, msg);
                        refreshRecyclerView.setRefreshing(false);
                        ToastUtils.show(R.string.network_error);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Banner auto-play stops when the fragment is hidden and restarts when it is shown again.
        if (hidden) {
            // hidden
            if (adapter != null) {
                adapter.pauseBanners();
            }
        } else {
            adapter.resumeBanners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseBanners();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
