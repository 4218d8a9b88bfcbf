/*
 * Loads a topic's recordings from TopicApi page by page into the adapter and recycler view
 * inherited from BaseTopicFragment. setupAdapter shows the loading state and forces page 1 through
 * loadPage. Each accepted reply fills or extends the adapter, advances the page counter and
 * reports a load state to the recycler view. Every subscription joins the inherited disposables.
 */
package com.belraren.mobile.ui.topic;

import com.belraren.mobile.model.topic.TopicInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.mobile.widgets.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class TopicRecordingsFragment extends BaseTopicFragment {

    /**
     * Set only while setupAdapter's loadPage(1) call runs, so the guard in loadPage lets page 1
     * through there and nowhere else.
     */
    private boolean refreshing;

    public void setupAdapter() {
        showLoading();
        refreshing = true;
        loadPage(1);
        // Cleared as soon as the request is issued; the reply arrives later through the observer,
        // which does not read this flag.
        refreshing = false;
    }

    @Override
    protected void loadPage(final int page) {
        // The first page is only requested through setupAdapter()
        if (page > 1 || refreshing) {
            RetrofitClient.getRetrofit()
                    .create(TopicApi.class)
                    .getTopicRecordings(String.valueOf(topicId), page, topicType)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<TopicInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(TopicInfo topicInfo) {
                            hideLoading();

                            // A null reply or an empty recordings list ends loading with state 2
                            // and leaves the adapter and the page counter as they were.
                            if (topicInfo == null || StringUtils.isEmpty(topicInfo.recordings_info)) {
                                recyclerView.setLoadFinish(2);
                                return ;
                            }

                            List<VideoInfo> videoInfos = topicInfo.recordings_info;
                            // Because && binds tighter than ||, this reads as (a non-empty list)
                            // or (the adapter already holds rows).
                            if (videoInfos != null && videoInfos.size() > 0 || adapter.getDataCount() > 0) {
                                try {
                                    // If Long.valueOf throws NumberFormatException, setTopicInfo
                                    // is skipped and addTopicInfo and the adapter update still
                                    // run.
                                    topicInfo.setTopicInfo(Long.valueOf(topicId));
                                } catch (NumberFormatException ignored) {

                                }
                                topicInfo.addTopicInfo();
                                // The fragment's page counter, not the page argument, decides the
                                // branch: at 1 the rows are replaced, at any later value the new
                                // videos are appended.
                                if (TopicRecordingsFragment.this.page == 1) {
                                    adapter.setVideos(topicInfo.recordings_info);
                                } else {
                                    adapter.appendVideos((topicInfo.recordings_info));
                                }

                                TopicRecordingsFragment.this.page++;
                                // has_more true gives state 0, false gives 1.
                                recyclerView.setLoadFinish(topicInfo.has_more == true? 0: 1);
                            } else {
                                recyclerView.setLoadFinish(2);
                            }
                        }

                        @Override
                        public void notifyError(String msg) {
                            LogUtils.logWtf("requestData", msg);
                            hideLoading();
                            ToastUtils.showCustomShortRes(R.string.network_error);
                            // Server-reported errors get a toast and state 3, while onFailure
                            // below only logs and hides the loading view.
                            recyclerView.setLoadFinish(3);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            LogUtils.logVerbose("requestData", e.getMessage());
                            hideLoading();
                        }
                    });
        } else {
            // A page-1 call made outside setupAdapter sends no request and only clears the loading
            // view.
            hideLoading();
        }
    }

    /** The player goes on with this page's videos through the TopicLoader. */
    @Override
    protected int getLoaderType() {
        return 3;
    }
}
