/*
 * Paged list of videos made with one face effect, loaded from TopicApi.getFaceuRecordings into the
 * adapter and recycler view inherited from BaseTopicFragment. setupAdapter forces the first page,
 * and FaceuCollectionFragment calls it once its header request ends; later pages pass the guard in
 * loadPage on their own. Besides load states on the recycler view, it shows an image and a text
 * over the list for an empty result or a failed request, and hides them on each successful reply.
 */
package com.belraren.mobile.ui.topic.faceu;

import android.view.View;

import com.belraren.mobile.model.topic.FaceuInfo;
import com.belraren.mobile.ui.topic.BaseTopicFragment;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.disposables.Disposable;

public class FaceuVideoFragment extends BaseTopicFragment {

    private static final String TAG14 = FaceuVideoFragment.class.getSimpleName();

    /**
     * True only while setupAdapter's loadPage(1) call runs, which lets page 1 past the guard at
     * that point alone.
     */
    private boolean forceLoad;

    /**
     * The failure and empty states share loadingFailedImage and loadingFailedText and differ only
     * in drawable and text.
     */
    private void hideStatus() {
        loadingFailedImage.setVisibility(View.GONE);
        loadingFailedText.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        // Skipped once the fragment is detached, since the drawable and string need a context.
        if (getContext() == null) {
            return;
        }
        loadingFailedImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_loading_failed));
        loadingFailedText.setText(getContext().getResources().getString(R.string.collection_page_video_loading_failed));
        loadingFailedImage.setVisibility(View.VISIBLE);
        loadingFailedText.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        if (getContext() == null) {
            return;
        }
        loadingFailedImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bg_no_video));
        loadingFailedText.setText(getContext().getResources().getString(R.string.collection_page_video_no_video));
        loadingFailedImage.setVisibility(View.VISIBLE);
        loadingFailedText.setVisibility(View.VISIBLE);
    }

    public void setupAdapter() {
        showLoading();
        forceLoad = true;
        loadPage(1);
        forceLoad = false;
    }

    @Override
    protected void loadPage(final int page) {
        // The first page is only requested through setupAdapter()
        if (page > 1 || forceLoad) {
            RetrofitClient.getRetrofit()
                    .create(TopicApi.class)
                    .getFaceuRecordings(String.valueOf(topicId), page, topicType)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<FaceuInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(FaceuInfo faceuInfo) {
                            hideLoading();
                            // Clears any earlier empty or failure message before showing the
                            // reply.
                            hideStatus();

                            // With no videos, a list that already has rows ends with state 1,
                            // while an empty list shows the no-video message instead.
                            if (faceuInfo == null || StringUtils.isEmpty(faceuInfo.videoInfoList)) {
                                if (adapter.getDataCount() > 0) {
                                    recyclerView.setLoadFinish(1);
                                } else {
                                    showEmpty();
                                }
                                return ;
                            }

                            if (faceuInfo.videoInfoList.size() > 0 || adapter.getDataCount() > 0) {
                                // A page counter of 1 replaces the rows and any later value
                                // appends; the counter then moves on by one.
                                if (FaceuVideoFragment.this.page == 1) {
                                    adapter.setVideos(faceuInfo.videoInfoList);
                                } else {
                                    adapter.appendVideos(faceuInfo.videoInfoList);
                                }

                                FaceuVideoFragment.this.page++;
                                // hasMore true gives 0, false gives 1; for example, a first page
                                // with hasMore false sets the rows and ends with state 1.
                                recyclerView.setLoadFinish(faceuInfo.hasMore == true? 0: 1);
                            } else {
                                recyclerView.setLoadFinish(2);
                            }
                        }

                        @Override
                        public void notifyError(String msg) {
                            // Both error kinds show the failure message, even when rows from
                            // earlier pages are still in the list.
                            LogUtils.logWtf(TAG14, msg);
                            hideLoading();
                            showLoadFailed();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            LogUtils.logVerbose(TAG14, e.getMessage());
                            hideLoading();
                            showLoadFailed();
                        }
                    });
        } else {
            // A page-1 call made outside setupAdapter sends no request and only clears the loading
            // view.
            hideLoading();
        }
    }

    /** The player goes on with this page's videos through the FaceuVideoSource. */
    @Override
    protected int getLoaderType() {
        return 4;
    }
}
