/*
 * Loads music-collection videos page by page into the shared grid through getMusicVideos, keyed by
 * topicId and topicType. The first page is requested only from reload, which sets refreshing
 * around a synchronous loadPage(1) call; the base class's initial loadPage(1) just hides the hud.
 * Each accepted result stores or appends recordings and advances page, so later load-more calls
 * ask for the next page.
 */
package com.belraren.mobile.ui.topic;

import com.belraren.library.http.ApiClient;
import com.belraren.library.http.helper.RxSchedulers;
import com.belraren.library.http.observer.SimpleObserver;
import app.log.LogUtils;
import com.belraren.mobile.model.topic.MusicInfo;
import com.belraren.mobile.ui.topic.api.TopicService;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

public class MusicTabFragment extends BasePageContainerFragment {

    /**
     * True only during the reload call, which is the only time a page-1 request is made.
     */
    private boolean refreshing;

    @Override
    void loadPage(int pageIndex) {
        // Page 1 without refreshing skips the request and only dismisses the hud.
        if (pageIndex > 1 || refreshing) {
            //如果hud已经显示则保持loading效果
            ApiClient.getInstance().create(TopicService.class)
                    .getMusicVideos(String.valueOf(topicId), pageIndex, topicType)
                    .a(RxSchedulers.applySchedulers())
                    .e(new SimpleObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            onMusicInfo((MusicInfo) o);
                        }

                        @Override
                        public void onSubscribed(Disposable d) {
                            disposables.add(d);
                        }

                        public void onMusicInfo(MusicInfo musicInfo) {
                            hideLoading();
                            // A null body sets load state 2 and leaves page unchanged.
                            if (musicInfo == null) {
                                recyclerView.setLoadFinish(2);
                            } else if ((musicInfo.recordings_info != null
                                    && musicInfo.recordings_info.size() > 0) || adapter.getDataCount() > 0) {
                                // Accepts the result when it has recordings or the grid already
                                // holds data, so an empty later page still passes through here and
                                // advances page.
                                musicInfo.addSongInfo();
                                // Whether the data replaces or appends follows the field page, not
                                // pageIndex.
                                if (page == 1) {
                                    adapter.setData(musicInfo.recordings_info);
                                } else {
                                    adapter.addData(musicInfo.recordings_info);
                                }

                                page++;
                                // has_more gives state 0, otherwise 1.
                                recyclerView.setLoadFinish(musicInfo.has_more ? 0 : 1);
                            } else {
                                recyclerView.setLoadFinish(2);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Dismisses the hud without changing the list's load state.
                            LogUtils.d(TAG, "onFailure");
                            hideLoading();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            hideLoading();
                            LogUtils.e(TAG, errorMsg);
                            ToastUtils.showError(R.string.network_error);
                        }
                    });
        } else {
            hideLoading();
        }
    }

    public void reload() {
        showLoading();
        refreshing = true;
        loadPage(1);
        // The request is already built and subscribed when loadPage returns, so clearing the flag
        // here only affects later calls.
        refreshing = false;
    }
}
