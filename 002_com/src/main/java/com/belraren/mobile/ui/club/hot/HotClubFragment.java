/*
 * Shows a paged vertical list of hot clubs that grows by load-more and restarts from page 1 on
 * pull-to-refresh or a ClubHotRefreshEvent. loadPage asks ClubRepository for the current page and
 * wraps each HotClub.Content in a ClubItem. It then replaces or appends the adapter's rows and
 * advances page. Each request captures its own page number, so a reply for a page that is no
 * longer current is dropped. Item clicks come back from the adapter to open the club and log an
 * analytics event.
 */
package com.belraren.mobile.ui.club.hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import com.belraren.mobile.model.club.HotClub;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.event.ClubHotRefreshEvent;
import com.belraren.mobile.ui.club.hot.adapter.HotClubAdapter;
import com.belraren.mobile.ui.club.mine.ClubItem;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotClubFragment extends BaseFragment implements HotClubAdapter.OnItemClickListener {

    private RefreshRecyclerView recyclerView;

    private HotClubAdapter adapter;

    private final ClubRepository loader = new ClubRepository();

    /**
     * Next page to request. It starts at 1, rises only after a reply for the current page is
     * applied, and refresh sets it back to 1.
     */
    private int page = 1; // 当前页码

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_club_hot, container, false);
        // Views and adapter must exist before the first loadPage, because its callbacks write to
        // recyclerView and adapter.
        initViews(root);
        initAdapter();
        loadPage();
        return root;
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.hot_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.setOnLoadMoreListener(this::loadPage);
        recyclerView.setOnRefreshListener(this::refresh);
    }

    private void initAdapter() {
        adapter = new HotClubAdapter(HotClubFragment.this.getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadPage() {
        // Captured so that late replies can be compared with page. For example, a page-3 request
        // still pending when refresh sets page to 1 is ignored when it arrives.
        final int requestPage = page;
        loader.getHotClubs(requestPage)
              .doOnSuccess(club -> {
                  if (requestPage != page) {
                      return;
                  }
                  // Footer gets 0 when has_more is true and 1 otherwise; an empty first page then
                  // overrides that with 2.
                  recyclerView.setLoadFinish(club.has_more ? 0 : 1);
                  if (page == 1 && StringUtils.isEmpty(club.list)) {
                      recyclerView.setLoadFinish(2);
                  }
              })
              .map(club -> {
                  List<ClubItem> clubItems = new ArrayList<>();
                  // A null or empty list maps to an empty result instead of failing.
                  if (!StringUtils.isEmpty(club.list)) {
                      for (HotClub.Content content : club.list) {
                          ClubItem clubItem = new ClubItem(content);
                          clubItems.add(clubItem);
                      }
                  }
                  return clubItems;
              })
              .subscribe(new SingleObserver<List<ClubItem>>() {
                  @Override
                  public void onSuccess(List<ClubItem> clubs) {
                      if (requestPage != page) {
                          return;
                      }
                      // Page 1 replaces the adapter's rows; later pages append to them.
                      if (page == 1) {
                          adapter.setData(clubs, true);
                      } else {
                          adapter.setData(clubs, false);
                      }
                      // Advancing only here means a failed request leaves page as it was, so the
                      // next load-more asks for the same page.
                      page += 1;
                  }

                  @Override
                  public void onError(Throwable e) {
                      ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                      // On failure a toast is shown and the footer gets 3.
                      recyclerView.setLoadFinish(3);
                  }

                  @Override
                  public void onSubscribe(Disposable d) {
                      // The subscription joins the inherited disposables container.
                      disposables.add(d);
                  }
              });
    }

    private void refresh() {
        // Rewinding first makes the request be for page 1, so its reply replaces the list.
        page = 1;
        loadPage();
    }

    @Override
    public void onItemClick(String clubId) {
        NavigationUtils.openClub(getActivity(), clubId);
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        AppAnalytics.logEvent("club_item_click", bundle);
    }

    /**
     * EventBus delivers this on the main thread, and it reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubHotRefreshEvent(ClubHotRefreshEvent event) {
        refresh();
    }
}
