/*
 * Fetches pages of a topic's videos from TopicService, hands them to the adapter and advances
 * currentPage. It also sets the recycler's load state: 2 when nothing came back, 1 or 0 after a
 * page depending on has_more, and 3 after an error. The first page is fetched only through
 * setupAdapter, which sets hasLoaded while loadPage(1) runs. The inherited disposables container
 * collects each subscription.
 */
package com.belraren.mobile.ui.topic;

import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.helper.RxSchedulers;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.mobile.model.topic.TopicInfo;
import com.belraren.mobile.ui.topic.api.TopicService;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import java.util.Collection;

public class TopicTabFragment extends BasePageContainerFragment {

  private boolean hasLoaded;

  @Override
  void loadPage(int page) {

    // The first page is only requested through setupAdapter()
    if (page > 1 || hasLoaded) {
      ApiClient.getInstance()
          .create(TopicService.class).getTopicVideos(String.valueOf(topicId), page, topicType)
          .a(RxSchedulers.ioToMain()).e(new SimpleObserver<TopicInfo>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          disposables.add(disposable);
        }

        @Override
        public void onNext(TopicInfo topicInfo) {
          onPageLoaded(topicInfo);
        }

        @Override
        public void onError(Throwable throwable) {
          LogUtils.d("requestData", throwable.getMessage());
          hideLoading();
          ToastUtils.show(R.string.network_error);
          // Unlike onFailure, a thrown error also changes the recycler's load state.
          recyclerView.setLoadFinish(3);
        }

        @Override
        public void onFailure(String errorMessage) {
          LogUtils.e("requestData", errorMessage);
          hideLoading();
          ToastUtils.show(R.string.network_error);
        }

        public void onPageLoaded(TopicInfo topicInfo) {
          hideLoading();
          // A null response or an empty recordings list ends loading with state 2.
          if (topicInfo == null || StringUtils
              .isEmpty((Collection<?>) topicInfo.recordings_info)) {
            recyclerView.setLoadFinish(2);
          } else if ((topicInfo.recordings_info != null && topicInfo.recordings_info.size() > 0)
              || adapter.getDataCount() > 0) {
            // addTopicInfo runs on the response before its list reaches the adapter.
            topicInfo.addTopicInfo();
            // Page 1 replaces the rows and later pages append; incrementing afterwards makes the
            // next request ask for the following page.
            if (1 == currentPage) {
              adapter.setVideos(topicInfo.recordings_info);
            } else {
              adapter.appendVideos(topicInfo.recordings_info);
            }
            currentPage++;
            recyclerView.setLoadFinish(topicInfo.has_more ? 0 : 1);
          } else {
            recyclerView.setLoadFinish(2);
          }
        }
      });
    } else {
      hideLoading();
    }
  }

  public void setupAdapter() {
    showLoading();
    // The flag is read synchronously while loadPage builds the request, so clearing it right after
    // the call does not cancel the fetch. It only makes later calls for page 1 skip the request.
    hasLoaded = true;
    loadPage(1);
    hasLoaded = false;
  }
}
