/*
 * Loads one user's collected works page by page through WorksService and feeds them to the adapter
 * and the load-more list inherited from AbstractWorksFragment. Each request captures the uid and
 * page at call time, and a response is dropped if the shown uid has changed since. The first page
 * replaces the stored WorksInfo and reports its total to a parent ProfileFragment, while later
 * pages are appended. The page counter advances only after an accepted response. A liked
 * ProfileLikeEvent restarts loading from page 1.
 */
package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.belraren.library.http.ApiClient;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.http.rx.RxSchedulers;
import app.log.LogUtils;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.personal.tab.ProfileCountEvent;
import com.belraren.mobile.ui.personal.tab.TabChangeListener;
import com.belraren.mobile.ui.video.ProfileLikeEvent;
import com.belraren.mobile.utils.ResourceUtils;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionFragment extends AbstractWorksFragment {
    /**
     * Tag for the error logs written when a response body is null or the request fails.
     */
    private String TAG = CollectionFragment.class.getSimpleName();

    /**
     * The uid travels only in the argument bundle under "extra_uid", which the framework keeps
     * when it re-creates the fragment.
     */
    public static CollectionFragment newInstance(String uid) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_uid", uid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Becoming visible refreshes only if setListener was called first; without a listener nothing
     * is requested here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && listener != null) {
            refreshForUser(listener);
        }
    }

    public void setListener(TabChangeListener listener){
        this.listener = listener;
    }

    @Override
    int getTabType() {
        return 2;
    }

    @Override
    protected boolean isSelfOnly() {
        return false;
    }

    @Override
    protected void requestWorks() {
        // Copied to finals so the callbacks see the values from request time. For example, if page
        // 2 is requested for user A and the profile then switches to B, the response fails the uid
        // check below and page stays unchanged.
        final String requestUid = uid;
        final int requestPage = page;
        ApiClient.getInstance().create(WorksService.class)
                .getWorks(uid, requestPage, 0)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new SimpleObserver<WorksInfo>() {
                    @Override
                    public void onSuccess(WorksInfo worksInfo) {
                        handleWorks(worksInfo);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription joins the shared disposables container so it can be
                        // disposed along with the fragment's other requests.
                        disposables.add(d);
                    }

                    /**
                     * 处理获取的数据
                     */
                    public void handleWorks(WorksInfo data) {
                        // ignore responses for a user that is no longer shown
                        if (!requestUid.equals(uid)) {
                            return;
                        }
                        if (data != null) {
                            // Page 1 replaces both the stored WorksInfo and the adapter data, and
                            // passes requestPage + 1 to the adapter as the next page.
                            if (requestPage == 1) {
                                worksInfo = data;
                                adapter.setData(data, true, requestPage + 1);
                                adapter.setUid(requestUid);
                                // The total is forwarded only when the parent is a
                                // ProfileFragment, which is also kept in profileFragment.
                                if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
                                    profileFragment = (ProfileFragment) getParentFragment();
                                    profileFragment.onTabChanged(new ProfileCountEvent(worksInfo.total, 1));
                                }
                            } else {
                                // An appended page with no stored first page is dropped without
                                // advancing page.
                                if (worksInfo == null) {
                                    return;
                                }
                                // Only these summary fields are merged into the stored object, and
                                // the new recordings go to the adapter. The emptiness check below
                                // therefore reads the stored first page's list.
                                worksInfo.total = data.total;
                                worksInfo.has_more = data.has_more;
                                worksInfo.recording_author = data.recording_author;
                                adapter.appendData(data, requestPage + 1);
                            }

                            // The footer state is chosen here: 0 while more pages exist; otherwise
                            // 2 with an own- or other-user empty message when the stored list is
                            // empty; otherwise 4.
                            if (data.has_more) {
                                recyclerView.setLoadFinish(0);
                            } else if (worksInfo.getRecordings().size() == 0) {
                                String emptyText = ResourceUtils.getString(LoginManager.getInstance().isSelf(requestUid) ? R.string.my_collect_is_empty : R.string.other_collect_is_empty);
                                recyclerView.setLoadFinish(2, emptyText, 50);
                            } else {
                                recyclerView.setLoadFinish(4);
                            }

                            // Advances only after an accepted response, so requestPage 1 leads to
                            // page 2 and the next load asks for page 2.
                            page = requestPage + 1;
                        } else {
                            // With a null body the footer is closed with state 3 and page is not
                            // advanced, so the next load retries the same page.
                            hideFooterLoading();
                            LogUtils.e(TAG, "worksInfo == null");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both failure paths close the footer, clear the stored works and leave
                        // page unchanged.
                        hideFooterLoading();
                        clearWorksInfo();
                        if (e != null) {
                            LogUtils.e(TAG, "requestWorks onFailure : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        hideFooterLoading();
                        clearWorksInfo();
                        LogUtils.e(TAG, "requestWorks : " + message);
                    }
                });
    }

    /**
     * Runs on the main thread. It acts only inside the me-fragment, on a like, under a
     * ProfileFragment parent and after a first page exists, and it then scrolls to the top and
     * reloads page 1, which replaces the data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickVideoLikes(ProfileLikeEvent videoLikesEvent) {
        if (isInMeFragment() && videoLikesEvent.liked == true && getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
            if (worksInfo != null) {
                recyclerView.scrollToPosition(0);
                page = 1;
                requestWorks();
            }
        }
    }

    private void hideFooterLoading() {
        recyclerView.setLoadFinish(3);
    }

    /**
     * Returns the adapter's item count, or 0 before the adapter exists.
     */
    public int setupRecyclerView() {
        return adapter != null ? adapter.getDataCount() : 0;
    }
}
