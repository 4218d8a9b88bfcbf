/*
 * Loads one topic's song recordings page by page into the inherited list and adapter. setupAdapter
 * shows the loading view, marks a refresh and requests page 1. Requests for pages above 1 always
 * go through, while a page-1 call outside a refresh only hides the loading view. Each successful
 * page advances the page field and reports a code to setLoadFinish.
 */
package com.belraren.mobile.ui.topic;

import com.belraren.mobile.model.topic.MusicInfo;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.log.LogUtils;
import com.belraren.mobile.widgets.ToastUtils;

import io.reactivex.disposables.Disposable;

public class MusicRecordingsFragment extends BaseTopicFragment {
    /**
     * True only during setupAdapter's synchronous loadPage(1) call, which is what lets page 1
     * through. The flag is read on entry, so resetting it afterwards does not affect the request
     * that was already sent.
     */
    private boolean refreshing;

    @Override
    protected void loadPage(int page) {
        // the first page is only loaded through setupAdapter()
        if (page > 1 || refreshing) {
            final TopicApi topicApi = RetrofitClient.getRetrofit().create(TopicApi.class);
            topicApi.getSongRecordingsSorted(String.valueOf(topicId), page, topicType)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<MusicInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(MusicInfo result) {
                            MusicRecordingsFragment.this.hideLoading();
                            if (result == null) {
                                // A null body reports code 2, the same code as an empty first
                                // load.
                                recyclerView.setLoadFinish(2);
                                return;
                            }
                            // An empty response still counts as a page when the adapter already
                            // holds items. Only an empty result on an empty adapter reports code
                            // 2.
                            if (result.recordings_info != null && result.recordings_info.size() > 0
                                    || adapter.getItemCount() > 0) {
                                result.addSongInfo();
                                // The page field, not the parameter, decides between replacing and
                                // appending. After the first success it is 2, so later pages
                                // append.
                                if (MusicRecordingsFragment.this.page == 1)
                                    adapter.setVideos(result.recordings_info);
                                else
                                    adapter.appendVideos(result.recordings_info);
                                MusicRecordingsFragment.this.page++;
                                recyclerView.setLoadFinish(result.has_more ? 0 : 1);
                            } else {
                                recyclerView.setLoadFinish(2);
                            }
                        }


                        @Override
                        public void onFailure(Throwable e) {
                            LogUtils.logVerbose(TAG, "onFailure");
                            MusicRecordingsFragment.this.hideLoading();
                        }

                        @Override
                        public void notifyError(String msg) {
                            MusicRecordingsFragment.this.hideLoading();
                            LogUtils.logWtf(TAG, msg);
                            ToastUtils.showCustomShortRes(R.string.network_error);
                            // Only notifyError reports code 3; onFailure just hides the loading
                            // view.
                            recyclerView.setLoadFinish(3);
                        }
                    });
        } else {
            hideLoading();
        }
    }

    @Override
    public void setupAdapter() {
        showLoading();
        refreshing = true;
        loadPage(1);
        // Reset right after the call, so a later loadPage(1) from elsewhere only hides the loading
        // view.
        refreshing = false;
    }

    /** The player goes on with this page's videos through the MusicVideoSource. */
    @Override
    protected int getLoaderType() {
        return 5;
    }
}
