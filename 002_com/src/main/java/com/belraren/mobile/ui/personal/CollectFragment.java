/*
 * Shows one user's collected videos, music or places in a paged list, with the kind fixed by the
 * type argument that is read when the view is created. loadData picks one of three network loaders
 * by type. On success each loader hands the page to the adapter with the current page number,
 * increments page and sets the list's load-finish state; failures go to showLoadError. EventBus
 * handlers for collect toggles either remove an un-collected item from the adapter directly or,
 * for a new collection, debounce a reload from page 1 through scheduleRefresh. The load-more
 * listener only starts loads after the first page has succeeded.
 */
package com.belraren.mobile.ui.personal;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.place.PlaceCollectionInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.music.MusicApi;
import com.belraren.mobile.ui.music.MusicItem;
import com.belraren.mobile.ui.place.NamedFlag;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.video.OptionItem;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;
import app.util.DensityUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and readArguments; the int stored under it selects one of
     * the TYPE_ constants.
     */
    private static final String TYPE_KEY = "type";

    private static final String TAG = CollectFragment.class.getSimpleName();

    /**
     * Kinds of collection; type selects the layout manager, the item decoration, the loader and
     * which collect events this instance reacts to.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_PLACE = 2;

    private int type = TYPE_VIDEO;
    /**
     * Next page to request, starting at 1. Each successful non-empty load passes the current value
     * to the adapter and then increments it, so page > 1 means at least one page has been shown.
     */
    private int page = 1;
    private LoadMoreRecyclerView recyclerView;
    private CollectAdapter adapter;
    /**
     * Last runnable posted by scheduleRefresh, kept so that a newer event can cancel it before it
     * runs.
     */
    private Runnable pendingRefresh;

    /**
     * Stores type in the fragment arguments so it is restored with the fragment; readArguments
     * reads it back in onCreateView.
     */
    public static CollectFragment newInstance(int type) {
        CollectFragment fragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Type must be read before initView, because setupLayoutManager, setupItemDecoration and
        // loadData all branch on it.
        readArguments(savedInstanceState);
        return initView(inflater.inflate(R.layout.fragment_collect, container, false));
    }

    /**
     * Reacts only in the music tab. A selected item means something was newly collected, so the
     * list is reloaded after a debounce. An unselected item is removed from the adapter by music
     * id without a request. Events that arrive while the fragment is not added are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCollectEvent(MusicItem item) {
        if (!isAdded()) {
            return;
        }
        if (type == TYPE_MUSIC && adapter != null && item.getMusic() != null) {
            if (item.isSelected()) {
                scheduleRefresh();
            } else {
                adapter.removeItem(item.getMusic().id);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaceCollectEvent(NamedFlag namedFlag) {
        if (!isAdded()) {
            return;
        }
        // Same pattern for places, keyed by the flag's name: enabled reloads the list, disabled
        // removes the named row.
        if (type == TYPE_PLACE) {
            if (namedFlag.getEnabled()) {
                scheduleRefresh();
            } else {
                adapter.removeItem(namedFlag.getName());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(OptionItem item) {
        if (!isAdded()) {
            return;
        }
        // For videos the removal key is the option's text, and checked means a new collection.
        if (type == TYPE_VIDEO && adapter != null) {
            if (item.checked) {
                scheduleRefresh();
            } else {
                adapter.removeItem(item.text);
            }
        }
    }

    /**
     * Debounces reloads: each call cancels the previous pending runnable and posts a new one 200
     * ms later. Three events 50 ms apart therefore cause one reload, 200 ms after the last. The
     * runnable resets page to 1 so the reload starts from the first page. Nothing is scheduled
     * before the view exists.
     */
    private void scheduleRefresh() {
        if (recyclerView != null) {
            if (pendingRefresh != null) {
                recyclerView.removeCallbacks(pendingRefresh);
            }
            recyclerView.postDelayed(pendingRefresh = () -> {
                page = 1;
                loadData();
            }, 200L);
        }
    }

    /**
     * Leaves type at TYPE_VIDEO when no arguments were set; savedInstanceState is not consulted.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_KEY);
        }
    }

    private View initView(View view) {

        recyclerView = view.findViewById(R.id.lst_collect);
        setupLayoutManager();
        setupItemDecoration();
        // Load-more is ignored while page is still 1, so scrolling during the initial load does
        // not request page 1 a second time.
        recyclerView.setOnLoadMoreListener(() -> {
            if (page > 1) {
                loadData();
            }
        });
        // The adapter calls this back; the empty message is only shown while the fragment is
        // attached and its list exists.
        adapter = new CollectAdapter<>(getContext(), () -> {
            if (isAdded() && recyclerView != null) {
                recyclerView.setLoadFinish(2, CommonUtils.getString2(R.string.collect_content_is_empty));
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(recyclerView);

        // The first load runs as soon as the view is built, with page at 1.
        loadData();
        return view;
    }

    /**
     * Only the place list gets spacing: 16 dp above the first row, 10 dp below each row and 16 dp
     * below the last.
     */
    private void setupItemDecoration() {
        if (type == TYPE_PLACE) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    final int pos = parent.getChildAdapterPosition(view);
                    // The last-row check comes first, so a single item (position 0 is also the
                    // last) gets 16 dp below and no top offset.
                    if (pos == state.getItemCount() - 1) {
                        outRect.bottom = DensityUtils.dpToPx(16.0F, view.getContext());
                    } else {
                        outRect.bottom = DensityUtils.dpToPx(10.0F, view.getContext());
                        if (pos == 0) {
                            outRect.top = DensityUtils.dpToPx(16.0F, view.getContext());
                        }
                    }
                }
            });
        }
    }

    /**
     * Music and places use a vertical list; videos use a two-column grid.
     */
    private void setupLayoutManager() {
        if (type == TYPE_MUSIC || type == TYPE_PLACE) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // The footer after the data items takes the whole row
                @Override
                public int getSpanSize(int position) {
                    // With five data items at positions 0 to 4, position 5 is the footer and gets
                    // both spans.
                    return position == adapter.getDataCount() ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // The cast requires the list's parent to be a ConstraintLayout; the grid is offset 2
            // dp from the top and left.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
            params.topMargin = params.leftMargin = DensityUtils.dpToPx(2.0F, getContext());
            recyclerView.setLayoutParams(params);
        }
    }

    private void loadData() {
        // A type value outside the three constants falls through without loading anything.
        switch (type) {
            case TYPE_VIDEO:
                loadVideoCollections();
                break;
            case TYPE_MUSIC:
                loadMusicCollections();
                break;
            case TYPE_PLACE:
                loadPlaceCollections();
                break;
        }
    }

    /**
     * Fetches one page of place collections. Because observeOn comes before map, the response
     * check and the cast run on the main thread, and any exception they throw ends in onError.
     */
    private void loadPlaceCollections() {
        RetrofitClient.getRetrofit()
                .create(PlaceApi.class)
                .fetchCollections(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return (PlaceCollectionInfo) response.data;
                })
                .subscribe(new SingleObserver<PlaceCollectionInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the disposables collection inherited from BaseFragment, as in
                        // every loader here.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(PlaceCollectionInfo result) {
                        // An empty first page shows the empty message; an empty later page only
                        // ends the list and keeps the rows already shown.
                        if (result == null || StringUtils.isEmpty(result.collections)) {
                            if (page == 1) {
                                recyclerView.setLoadFinish(2, CommonUtils.getString2(R.string.collect_content_is_empty));
                            } else {
                                recyclerView.setLoadFinish(1);
                            }
                        } else {
                            // Passes the page just loaded and then increments, so the next
                            // load-more asks for the following page.
                            adapter.setPageData(result.collections, page++);
                            if (result.has_more) {
                                recyclerView.setLoadFinish(0);
                            } else {
                                // With no more pages, the finish state depends on whether the
                                // adapter holds any items after this page.
                                if (adapter.getItemCount() == 0) {
                                    recyclerView.setLoadFinish(2);
                                } else {
                                    recyclerView.setLoadFinish(1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, e.toString());
                        showLoadError();
                    }
                });
    }

    /**
     * Same flow for music; both error responses and network failures end in showLoadError.
     */
    private void loadMusicCollections() {
        RetrofitClient.getRetrofit()
                .create(MusicApi.class)
                .fetchSongLists(page)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<MusicListData>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(MusicListData data) {
                        if (data == null || data.songs == null || data.songs.size() == 0) {
                            if (page == 1) {
                                recyclerView.setLoadFinish(2, CommonUtils.getString2(R.string.collect_content_is_empty));
                            } else {
                                recyclerView.setLoadFinish(1);
                            }
                        } else {
                            // songTags is replaced with an empty list when missing, before the
                            // page is handed to the adapter.
                            if (data.songs == null) {
                                data.songs = new ArrayList<>();
                            }
                            if (data.songTags == null) {
                                data.songTags = new ArrayList<>();
                            }
                            adapter.setPageData(data.songs, page++);
                            if (data.has_more) {
                                recyclerView.setLoadFinish(0);
                            } else {
                                if (adapter.getItemCount() == 0) {
                                    recyclerView.setLoadFinish(2);
                                } else {
                                    recyclerView.setLoadFinish(1);
                                }
                            }
                        }
                    }

                    @Override
                    public void notifyError(String errorMsg) {
                        showLoadError();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showLoadError();
                    }
                });
    }

    /**
     * Requests the current page of video collections for the user id held by UserSession.
     */
    private void loadVideoCollections() {
        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .getUserRecordingAt(UserSession.getInstance().getUserId(), page, 1)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<WorksInfo>() {

                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(WorksInfo info) {
                        // Like music and places, an empty video response shows the empty message
                        // on page 1 and only marks the end of the list on later pages.
                        if (info != null && info.recordings != null && info.recordings.size() > 0) {
                            // Unlike the other loaders, the finish state is set before the page is
                            // added: 0 while has_more is true, otherwise 1.
                            recyclerView.setLoadFinish(info.has_more ? 0 : 1);
                            adapter.setPageData(info.recordings, page++);
                        } else if (page == 1) {
                            recyclerView.setLoadFinish(2, CommonUtils.getString2(R.string.collect_content_is_empty));
                        } else {
                            recyclerView.setLoadFinish(1);
                        }
                    }

                    @Override
                    public void notifyError(String errorMessage) {
                        showLoadError();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showLoadError();
                    }
                });
    }

    /**
     * Shared by all loaders: puts the list in state 3 and shows the footer error text as a short
     * toast. page is not changed, so a later load retries the same page.
     */
    protected void showLoadError() {
        recyclerView.setLoadFinish(3);
        ToastUtils.showCustomShortRes(R.string.footer_error);
    }
}
