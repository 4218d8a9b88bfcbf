/*
 * Fills BaseTopicFragment's list from TagApi.getWorks, using the fields it inherits from that
 * class: adapter, recyclerView, page, topicId and disposables. setupAdapter resets to page 1 and
 * asks for it. Each loadPage call fetches one page, replaces the list for page 1 or appends to it
 * otherwise, then moves page forward. Each call ends by setting the footer state, which tells the
 * list whether more pages remain.
 */
package com.belraren.mobile.ui.tag;

import com.belraren.mobile.model.tag.TagWorksInfo;
import com.belraren.mobile.ui.topic.BaseTopicFragment;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

/**
 * The videos of a tag ("extra_topic_id" holds the tag id), as a grid, page by page.
 */
public class TagVideoListFragment extends BaseTopicFragment {
    /** The tag page's request kind, as the tag video source sends it. */
    private static final int WORKS_TYPE = 12;
    /**
     * Number of videos requested per page.
     */
    private static final int PAGE_SIZE = 21;

    @Override
    public void setupAdapter() {
        showLoading();
        // page is reset before the first request, so a reload starts over.
        page = 1;
        loadPage(1);
    }

    @Override
    protected void loadPage(int requested) {
        // topicId holds the tag id as a string. A non-numeric value hides the loader and sends no
        // request, leaving the footer unchanged.
        long tagId;
        try {
            tagId = Long.parseLong(topicId);
        } catch (NumberFormatException e) {
            hideLoading();
            return;
        }
        RetrofitClient.getRetrofit().create(TagApi.class)
                .getWorks(tagId, requested, WORKS_TYPE, PAGE_SIZE)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<TagWorksInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(TagWorksInfo info) {
                        hideLoading();
                        // The empty state is shown only when nothing is listed yet. With 42 videos
                        // shown, an empty page 3 falls through, appends nothing, sets page to 4
                        // and sets the footer from has_more.
                        if (info == null || info.recordings_info == null
                                || (info.recordings_info.isEmpty() && adapter.getDataCount() == 0)) {
                            recyclerView.setLoadFinish(FooterViewHolder.STATE_NULL_DATA);
                            return;
                        }
                        // Page 1 replaces the list, so a reload drops the old videos.
                        if (requested == 1) {
                            adapter.setVideos(info.recordings_info);
                        } else {
                            adapter.appendVideos(info.recordings_info);
                        }
                        // page advances only on success, so a failed page is asked for again with
                        // the same number.
                        page = requested + 1;
                        // has_more keeps the loading footer; otherwise the footer shows the end of
                        // the list.
                        recyclerView.setLoadFinish(info.has_more ? FooterViewHolder.STATE_LOADING : FooterViewHolder.STATE_THE_END);
                    }

                    @Override
                    public void notifyError(String message) {
                        hideLoading();
                        recyclerView.setLoadFinish(FooterViewHolder.STATE_ERROR);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A network failure is shown the same way as a server error.
                        notifyError(null);
                    }
                });
    }

    /** The player goes on with this page's videos through the TagWorksSourcePolicy. */
    @Override
    protected int getLoaderType() {
        return 14;
    }
}
