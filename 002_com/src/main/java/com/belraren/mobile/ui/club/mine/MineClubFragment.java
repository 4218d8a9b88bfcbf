/*
 * Shows the user's own clubs as a paged list and, once the server reports no more pages, a block
 * of recommended clubs beneath them. Pages come from ClubRepository.getMyClubs, are mapped to
 * ClubItem off the main thread and appended to createdClubs. Both lists are then handed whole to
 * MineClubAdapter.setData, which rebuilds every row. The page counter is shared state:
 * pull-to-refresh and the created, deleted and refresh events reset it to 1, while load-more
 * reuses its current value. Every subscription is added to the inherited disposables container.
 */
package com.belraren.mobile.ui.club.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import com.belraren.mobile.model.club.MyClubInfo;
import com.belraren.mobile.model.club.RecommendClub;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.create.ClubCreateExtras;
import com.belraren.mobile.ui.club.create.ClubCreateSupport;
import com.belraren.mobile.ui.club.event.ClubMineRefreshEvent;
import com.belraren.mobile.ui.club.mine.adapter.MineClubAdapter;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineClubFragment extends BaseFragment implements MineClubAdapter.MineClubAdapterListener {
    private RefreshRecyclerView mineRecyclerView;
    private MineClubAdapter adapter;
    private ClubRepository repository = new ClubRepository();
    /**
     * Owned here and passed by reference to the adapter on each setData; cleared only when a
     * response arrives while page is 1.
     */
    private ArrayList<ClubItem> createdClubs = new ArrayList<>();
    /**
     * Replaced wholesale on each non-empty recommendation response, so repeated loads do not
     * duplicate rows.
     */
    private ArrayList<ClubItem> recommendedClubs = new ArrayList<>();

    /**
     * Next page to request; advanced only after a non-empty page has been appended. Example: page
     * 1 returns rows, page becomes 2, and the next load-more asks for 2.
     */
    private int page = 1;

    private void setupAdapter() {
        adapter = new MineClubAdapter(getContext(), this);
        mineRecyclerView.setAdapter(adapter);
    }

    private void reloadFromFirstPage() {
        page = 1;
        loadMyClubs();
    }

    private void loadMyClubs() {
        repository.getMyClubs(page).subscribe(new SingleObserver<MyClubInfo>() {
            @Override
            public void onSuccess(MyClubInfo myClubInfo) {
                showMyClubs(myClubInfo);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                // Leaves page unchanged, so the next load-more asks for the same page again.
                mineRecyclerView.setLoadFinish(3);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * Called only from showMyClubs, when the server reports no more of the user's clubs.
     */
    private void loadRecommendClubs() {
        repository.getRecommendClubs()
                .compose(SchedulerTransformers.<RecommendClub>observableSchedulers())
                .subscribe(new SingleObserver<RecommendClub>() {
                    @Override
                    public void onSuccess(RecommendClub recommendClub) {
                        showRecommendClubs(recommendClub);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed recommendation load leaves the footer in whatever state
                        // showMyClubs last set.
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    @Override
    public void onCreateClick() {
        NavigationUtils.navigateToClubCreate(getContext());
        AppAnalytics.logEvent("club_create_click", (Bundle) null);
    }

    @Override
    public void onClubClick(String clubId) {
        NavigationUtils.navigateToClubMainPage(getActivity(), clubId);
    }

    /**
     * Receives the ClubCreateSupport that ClubRepository.createClub posts after a create call
     * returns; the main-thread mode lets the reload touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubCreatedEvent(ClubCreateSupport support) {
        reloadFromFirstPage(); // reload my list after creating a club
    }

    /**
     * Receives the ClubCreateExtras that ClubRepository.deleteClub posts after a delete call
     * returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubDeletedEvent(ClubCreateExtras extras) {
        reloadFromFirstPage(); // reload my list after deleting a club
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMineRefreshEvent(ClubMineRefreshEvent event) {
        reloadFromFirstPage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_mine, container, false);
        // bindViews must run before setupAdapter, which sets the adapter on the view bindViews
        // looks up; the first load then uses the initial page value of 1.
        bindViews(view);
        setupAdapter();
        loadMyClubs();
        return view;
    }

    private void bindViews(View view) {
        mineRecyclerView = view.findViewById(R.id.mine_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mineRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
        // Load-more requests the current page without resetting it, while refresh goes back to
        // page 1, so createdClubs is cleared when that response lands.
        mineRecyclerView.setOnLoadMoreListener(this::loadMyClubs);
        mineRecyclerView.setOnRefreshListener(this::reloadFromFirstPage);
    }

    @SuppressLint("CheckResult")
    private void showMyClubs(MyClubInfo info) {
        // A null result redraws the lists already held and sets the same finish state as a failed
        // request.
        if (info == null) {
            mineRecyclerView.setLoadFinish(3);
            adapter.setData(createdClubs, recommendedClubs);
            return;
        }

        if (info.has_more) {
            mineRecyclerView.setLoadFinish(0);
        } else {
            // load recommend clubs when there is no more data to load
            loadRecommendClubs();
            mineRecyclerView.setLoadFinish(1);
        }

        // Clearing on page 1 makes a refresh replace the list rather than append to it; the clear
        // happens now, but the redraw waits for the mapped rows below.
        if (page == 1) {
            createdClubs.clear();
        }

        // An empty page calls setLoadFinish(2) after the call above, so that value is the one left
        // in place; page is not advanced.
        if (StringUtils.isEmpty(info.list)) {
            mineRecyclerView.setLoadFinish(2);
            adapter.setData(createdClubs, recommendedClubs);
        } else {
            // ClubItem::new picks the constructor that matches the element type of info.list; rows
            // are built on the computation scheduler and appended on the main thread. Errors in
            // this chain are dropped by the empty consumer.
            Observable.fromIterable(info.list)
                    .doOnSubscribe(disposable -> disposables.add(disposable))
                    .subscribeOn(Schedulers.computation())
                    .map(ClubItem::new)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        createdClubs.addAll(list);
                        adapter.setData(createdClubs, recommendedClubs);
                        page++;
                    }, Functions.emptyConsumer());
        }
    }

    @SuppressLint("CheckResult")
    private void showRecommendClubs(RecommendClub recommendClub) {
        if (recommendClub == null) {
            return;
        }

        // An empty recommendation list keeps the previous recommendedClubs and does not redraw.
        if (StringUtils.isEmpty(recommendClub.list)) {
            mineRecyclerView.setLoadFinish(2);
        } else {
            // Same off-thread mapping as in showMyClubs, but the result replaces the recommended
            // list instead of being appended to it.
            Observable.fromIterable(recommendClub.list)
                    .doOnSubscribe(disposable -> disposables.add(disposable))
                    .subscribeOn(Schedulers.computation())
                    .map(ClubItem::new)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        recommendedClubs.clear();
                        recommendedClubs.addAll(list);
                        adapter.setData(createdClubs, recommendedClubs);
                        mineRecyclerView.setLoadFinish(1);
                    }, Functions.emptyConsumer());
        }
    }
}
