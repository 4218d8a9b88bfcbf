/*
 * Shows one horizontally scrolling page of gallery items with loading, error and list states, and
 * passes selection and load requests on to a GalleryCallback owner. newInstance picks a subclass
 * from the GalleryData type, which fixes whether load-more is wired and whether author info is
 * shown, and stores the data and page position in the arguments. In onCreate, readArguments reads
 * them back and announces the page through onChildAttached, which also finds the callback from the
 * parent fragment or activity when it is not already set. Loads are requested from the callback
 * through onDataLoaded, and results come back through onListStateChanged, which switches the views
 * and feeds the adapter. loadState gathers flags from lifecycle methods and list states and
 * decides whether onResume reloads.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.gallery.model.LoadFlags;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.DensityUtils;

import java.util.List;

public abstract class GalleryPageFragment extends BaseFragment implements GalleryCallback {

    /**
     * The position defaults to 0, which also makes initViews preselect the first item of the page.
     */
    public static GalleryPageFragment newInstance(GalleryCallback callback, GalleryData galleryData) {
        return newInstance(callback, galleryData, 0);
    }

    /**
     * Only galleryData and position go into the arguments. The callback lives only in the field,
     * so a recreated instance looks it up from its parent fragment or activity.
     */
    public static GalleryPageFragment newInstance(GalleryCallback callback, GalleryData galleryData, int position) {
        // The GalleryData type chooses the subclass, and the subclass fixes load-more and author
        // visibility for this page.
        GalleryPageFragment fragment = createFragment(galleryData.getType());
        fragment.setCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putSerializable(GalleryData.TAG, galleryData);
        // The position is stored under "CATEGORY" and read back into category by readArguments.
        bundle.putInt("CATEGORY", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setCallback(GalleryCallback callback) {
        this.callback = callback;
    }

    @Nullable
    private GalleryCallback findCallback() {
        if (getParentFragment() instanceof GalleryCallback) {
            return (GalleryCallback) getParentFragment();
        }
        if (getActivity() instanceof GalleryCallback) {
            return (GalleryCallback) getActivity();
        }
        return null;
    }

    @NonNull
    private static GalleryPageFragment createFragment(int itemType) {
        switch (itemType) {
            case 1:
                return new AuthorFragment();
            case 2:
                return new LoadMoreFragment();
            case 3:
                return new LoadMoreAuthorFragment();
            case 4:
                return new AuthorFragment();
            case 5:
                return new GalleryVideoFragment();
            default:
                return new AuthorFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because initViews and setupAdapter need
        // galleryData and category.
        readArguments();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_gallery_page_item, container, false);
        initViews(view);
        return view;
    }

    /**
     * With no arguments, galleryData and category keep their field defaults and nothing is
     * announced. Otherwise the page reports itself through onChildAttached, which is also where a
     * recreated fragment gets its callback back.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        galleryData = (GalleryData) getArguments().getSerializable(GalleryData.TAG);
        category = getArguments().getInt("CATEGORY", 0);
        onChildAttached(galleryData.getType(), category, this);
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.view_video_gallery_loading);
        // The loading view shows from the start until the first list state arrives through
        // onListStateChanged.
        loadingView.setVisibility(View.VISIBLE);

        errorView = view.findViewById(R.id.view_video_gallery_error);

        reloadButton = view.findViewById(R.id.img_video_gallery_reload);
        // Reload calls fetchPage with isLoadMore true and isRefresh false, so dataLoaded is left
        // unchanged. A click that AnimationHelper reports as a double click is ignored.
        reloadButton.setOnClickListener((view1) -> {
            if (!AnimationHelper.isDoubleClick()) {
                fetchPage(true, false);
            }
        });
        // The adapter must exist before setupRecyclerView runs, because that method attaches it to
        // the list.
        setupAdapter();
        setupRecyclerView(view);

        // Only the page at category 0 preselects its first item.
        if (category == 0) {
            scrollAdapterTo(0);
        }
    }

    /**
     * Rank type 1 gives VideoRankAdapter, which always shows authors, and 2 gives UserRankAdapter.
     * Any other value uses VideoAdapter with this subclass's isAuthorVisible. Each adapter reports
     * selection back through onItemSelected.
     */
    protected void setupAdapter() {
        switch (galleryData.getRankType()) {
            case 1:
                adapter = new VideoRankAdapter(getContext(), this::onItemSelected);
                break;
            case 2:
                adapter = new UserRankAdapter(getContext(), this::onItemSelected);
                break;
            default:
                adapter = new VideoAdapter(getContext(), isAuthorVisible(), this::onItemSelected);
                break;
        }
    }

    public void refreshItems() {
        // Does nothing before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Called by the adapter with the chosen position. It tells the callback the page type,
     * category and position, brings the item into view, and logs the click.
     */
    protected void onItemSelected(int position) {
        int type = galleryData.getType();
        onPositionChanged(type, category, position);
        recyclerView.scrollToPosition(position);
        reportClick(type, position);
    }

    /**
     * Type 5 pages log nothing. Ranked data logs the rank event with the position as a string, so
     * position 2 gives index "2". Unranked data logs the hot rank event with no bundle.
     */
    private void reportClick(int type, int position) {
        if (type == 5) {
            return;
        }

        if (galleryData.hasRank()) {
            Bundle bundle = new Bundle();
            bundle.putString("index", String.valueOf(position));//rank_player_bottem_nav_click
            AppAnalytics.logEvent("rank_player_bottem_nav_click", bundle);
        } else {
            AppAnalytics.logEvent(AnalyticsEvents.hotRankMovieNavClick, (Bundle) null);
        }
    }

    public void loadData() {
        fetchPage(false, false);
    }

    /**
     * The load itself is done by the callback. This method passes galleryData, category as the
     * page and isLoadMore as requestMore, and always passes refresh as false. isRefresh only sets
     * dataLoaded, so the next loading state leaves the current list on screen.
     */
    protected void fetchPage(boolean isLoadMore, boolean isRefresh) {
        if (isRefresh) {
            dataLoaded = true;
        }
        onDataLoaded(galleryData, category, isLoadMore, false);
    }

    /**
     * Used by the load-more listener: requestRefresh(true) becomes fetchPage(true, true).
     */
    private void requestRefresh(boolean requestMoreData) {
        fetchPage(true, requestMoreData);
    }

    /**
     * Expects callback to have been set, either by newInstance or by onChildAttached.
     */
    @Override
    public void onPositionChanged(int subCategory, int category, int position) {
        callback.onPositionChanged(subCategory, category, position);
    }

    @Override
    public void onDataLoaded(GalleryData galleryData, int page, boolean requestMore, boolean refresh) {
        callback.onDataLoaded(galleryData, page, requestMore, refresh);
    }

    @Override
    public void onListStateChanged(VideoListState state) {
        // Type -1 shows the error view, 0 shows the loading view, and any other value shows the
        // list.
        switch (state.getType()) {
            case -1:
                showError();
                break;
            case 0:
                showLoading();
                break;
            default:
                showVideoList(state);
                break;
        }
    }

    @Override
    public void onChildAttached(int type, int subCategory, GalleryCallback child) {
        if (callback == null) {
            callback = findCallback();
        }
        if (callback == null) {
            return;
        }
        callback.onChildAttached(galleryData.getType(), subCategory, this);
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {

    }

    /**
     * Only changes the adapter's selection; unlike scrollListTo, it does not scroll the list.
     */
    public void scrollAdapterTo(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Each step is skipped while its view or adapter is not built yet, so callers may use this
     * before onCreateView.
     */
    public void scrollListTo(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }

        if (adapter != null) {
            adapter.selectItem(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume while loadState reports active. That state depends on flags set
        // in onViewCreated, setUserVisibleHint, showError and showVideoList.
        if (loadState.isActive()) {
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the page visible to loadState once its views exist.
        loadState.setVisible(true);
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_video_gallery_page_item);
        recyclerView.setItemAnimator(new GalleryItemAnimator());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The list is a single horizontal row, so GalleryItemDecoration spaces items only on their
        // left and right.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new GalleryItemDecoration());
        recyclerView.setAdapter(adapter);
        // Only load-more subclasses register this listener, and a load-more request becomes
        // requestRefresh(true).
        if (isLoadMoreEnabled()) {
            recyclerView.setOnLoadMoreListener(() -> requestRefresh(true));
        }
    }

    /**
     * Each subclass fixes this value; true wires the list's load-more listener.
     */
    protected abstract boolean isLoadMoreEnabled();

    /**
     * Passed to VideoAdapter to show or hide author info; the rank adapters do not read it.
     */
    protected abstract boolean isAuthorVisible();

    /**
     * Clears dataLoaded, so the next loading state hides the list and shows the loading view
     * again.
     */
    private void showError() {
        loadState.setPaused(true);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        dataLoaded = false;
    }

    /**
     * When data is already shown, only the error view is hidden and the list stays on screen.
     * Otherwise the list is swapped for the loading view.
     */
    private void showLoading() {
        errorView.setVisibility(View.GONE);
        if (!dataLoaded) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showVideoList(VideoListState state) {
        loadState.setPaused(true);

        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        dataLoaded = true;

        List<VideoInfo> videoList = state.getVideoItems();
        boolean needLoadMore = state.hasNextPage();
        // The adapter gets the whole list from the state, not just an appended page.
        adapter.setVideos(videoList);
        if (needLoadMore) {
            // 0 is passed when the state has a next page, and 1 is passed when it has none.
            recyclerView.setLoadFinish(0);
        } else {
            //没有更多的数据了
            recyclerView.setLoadFinish(1);
        }
        // When the state carries an index, that item is selected and scrolled into view; for
        // example, index 4 selects and shows the fifth item.
        if (state.hasIndex()) {
            int index = state.getIndex();
            adapter.selectItem(index);
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loadState is built by its field initializer, so it exists even if this arrives before
        // onCreate.
        loadState.setEnabled(isVisibleToUser);
    }

    /**
     * Adds 16dp at both ends of the row and 10dp between items. For example, with 3 items,
     * position 0 gets 16dp left and 10dp right, position 1 gets 0 and 10dp, and position 2 gets 0
     * and 16dp. With a single item, both sides get 16dp.
     */
    class GalleryItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // dp2px needs a context, so no offsets are set while the fragment is detached.
            if (getContext() == null) {
                return;
            }

            int itemCount = state.getItemCount();
            if (itemCount == 0) {
                return;
            }

            int itemSpace = DensityUtils.dp2px(10, getContext());//item 的内部空隙
            int paddingSpace = DensityUtils.dp2px(16, getContext());
            int itemPosition = parent.getChildAdapterPosition(view);
            int left = itemPosition == 0 ? paddingSpace : 0;

            int right;
            if (itemPosition == itemCount - 1) {
                //最后一个Item是否为加载更多的Item
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                // A PlaceholderHolder as the last item gets no end padding, since it collapses to
                // zero width when not loading.
                if (holder instanceof PlaceholderHolder) {
                    right = 0;
                } else {
                    right = paddingSpace;
                }
            } else {
                right = itemSpace;
            }

            outRect.set(left, 0, right, 0);
        }
    }

    private LoadMoreRecyclerView recyclerView;
    /**
     * Protected so subclasses that override setupAdapter can assign their own adapter.
     */
    protected GalleryVideoAdapter adapter;

    private View errorView;
    private ImageView reloadButton;
    private View loadingView;

    /**
     * Flags from visibility, lifecycle and list state that onResume checks before reloading.
     */
    private LoadFlags loadState = new LoadFlags();
    /**
     * True once a list has been shown or a refresh requested, and false after an error;
     * showLoading uses it to decide whether to hide the list.
     */
    private boolean dataLoaded = false;

    private GalleryData galleryData;
    /**
     * The page position from the arguments; it is sent to the callback as the page and decides
     * first-item preselection.
     */
    private int category = 0;
    /**
     * Set by newInstance or found by findCallback; every relayed call goes through it.
     */
    private GalleryCallback callback;
}
