/*
 * Shows the videos a given user has collected as a tab of the personal page, loading them page by
 * page into the inherited list, adapter and footer views. loadWorks sends the user id, the page
 * and the rocket filter flag. An AtomicBoolean gate lets only one request run at a time, and
 * responses for a user other than the current userId are dropped. Tapping the rocket icon or
 * switch flips the filter and reloads from the start. Long-pressing a video opens a menu whose
 * cancel action calls updateFavor, and the BoolHolder event that updateFavor posts on success is
 * what onClickVideoLikes uses to reload the tab.
 */
package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.EmptyMarker;
import com.belraren.mobile.ui.wall.event2.IntPair;
import com.belraren.mobile.ui.personal.data.MutableText;
import com.belraren.mobile.ui.personal.dialog.LongPressCollectionDialog;
import com.belraren.mobile.ui.property.PropertyDialog;
import com.belraren.mobile.ui.video.BoolHolder;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.NavigationUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectWorksFragment extends BaseWorksFragment implements View.OnClickListener {

    /**
     * Threshold for the rocket switch: it is only shown on scroll once total reaches 10.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Each instance keeps its own toggle state, which starts at 0 to match the unselected icon.
     */
    private int rocketSelected = 0;
    private String TAG = CollectWorksFragment.class.getSimpleName();
    /**
     * Request gate where true means no request is in flight. loadWorks sets it false before
     * sending, and each callback path sets it back to true, including dropped responses.
     */
    private AtomicBoolean requesting = new AtomicBoolean(true);
    /**
     * Total from the latest first page. It is reset to 0 when the filter flips, which keeps the
     * rocket switch hidden until the new first page arrives.
     */
    private int total;

    /** The personal page this tab sits in, set when the first page arrives. */
    private PersonalInfoFragment profileFragment;

    public static CollectWorksFragment newInstance(String uid) {
        CollectWorksFragment fragment = new CollectWorksFragment();
        Bundle args = new Bundle();
        args.putString("extra_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the error text in the footer and clears the adapter's tip text so the two are not
     * shown together.
     */
    private void showErrorState() {
        footerView.setVisibility(View.VISIBLE);
        footerView.setText(getString(R.string.footer_error));
        worksAdapter.setTipText("");
    }

    @Override
    protected void loadWorks() {
        // Stops once a response has reported no more items or the list turned out empty.
        if (!canLoadMore) {
            return;
        }
        // User and page are captured now so the callback can tell whether the fragment moved to
        // another user while the request ran. The captured page is also what the callback advances
        // from.
        final String uid = userId;
        final int requestPage = page;
        // A second call while a request is in flight is logged and dropped.
        if (!requesting.get()) {
            LogUtils.logWtf(TAG, "requestWorks too many times");
            return;
        }
        requesting.set(false);

        RetrofitClient.getRetrofit().create(PersonalApi.class).getUserCollectionByRocket(uid, requestPage,
                0, rocketSelected).compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<WorksInfo>() {

                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(WorksInfo result) {
                        loading = false;
                        // The response belongs to a user no longer shown: release the gate and
                        // discard it without touching the list.
                        if (!uid.equals(userId)) {
                            requesting.set(true);
                            return;
                        }
                        if (result != null) {
                            // The first page replaces the kept worksInfo. If it has recordings,
                            // the code posts EmptyMarker, scrolls to the top and swaps the adapter
                            // contents. The tab count on the parent personal page is updated from
                            // total.
                            if (requestPage == 1) {
                                worksInfo = result;
                                if (result.recordings != null && result.recordings.size() > 0) {
                                    EmptyMarker emptyMarker = new EmptyMarker();
                                    EventBus.getDefault().post(emptyMarker);
                                    recyclerView.scrollToPosition(0);
                                    worksAdapter.clearWorks();
                                    worksAdapter.addWorks(result.recordings);
                                }
                                worksAdapter.setWorksInfo(result, true, requestPage + 1);
                                worksAdapter.setUserId(uid);
                                if (getParentFragment() != null && getParentFragment() instanceof PersonalInfoFragment) {
                                    profileFragment = (PersonalInfoFragment) getParentFragment();
                                    profileFragment.onTabChanged(new IntPair(worksInfo.total, 1));
                                }
                                total = result.total;
                            } else {
                                // A later page cannot be merged without a kept first page, so it
                                // is discarded.
                                if (worksInfo == null) {
                                    requesting.set(true);
                                    return;
                                }
                                // Later pages update the counts and author on the kept first-page
                                // info rather than replacing it, then the adapter appends the new
                                // works.
                                worksInfo.total = result.total;
                                worksInfo.has_more = result.has_more;
                                worksInfo.recording_author = result.recording_author;
                                worksAdapter.appendWorks(result, requestPage + 1);
                                if (result != null && result.recordings != null && result.recordings.size() > 0) {
                                    worksAdapter.addWorks(result.recordings);
                                }
                            }
                            // has_more drives both load-more and the footer tip text.
                            if (result.has_more) {
                                canLoadMore = true;
                                worksAdapter.setTipText(getString(R.string.footer_loading));
                            } else {
                                canLoadMore = false;
                                worksAdapter.setTipText(getString(R.string.footer_no_more));
                            }
                            // An empty list overrides the above: loading stops and the footer
                            // shows an empty message, worded for the signed-in user's own
                            // collection or for another user's.
                            if (worksInfo.getRecordings().size() == 0) {
                                canLoadMore = false;
                                int resId = UserSession.getInstance().isCurrentUser(uid) ? R.string.my_collect_is_empty : R.string.other_collect_is_empty;
                                String text = CommonUtils.getString2(resId);
                                footerView.setVisibility(View.VISIBLE);
                                footerView.setText(text);
                                worksAdapter.setTipText("");
                            } else {
                                footerView.setVisibility(View.GONE);
                            }
                            // Advances only on a non-null response. For example, a successful
                            // request for page 3 sets page to 4, while errors leave page unchanged
                            // so the next load retries it.
                            page = requestPage + 1;
                        } else {
                            // A null result is shown as an error.
                            showErrorState();
                            LogUtils.logWtf(TAG, "worksInfo == null");
                        }
                        requesting.set(true);
                    }

                    @Override
                    public void notifyError(String errorMessage) {
                        // Both error paths release the gate so a retry can be sent.
                        requesting.set(true);
                        showErrorState();
                        hideLoading();
                        LogUtils.logWtf(TAG, "requestWorks : " + errorMessage);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showErrorState();
                        hideLoading();
                        if (e != null) {
                            LogUtils.logWtf(TAG, "requestWorks onFailure : " + e.getMessage());
                        }
                        requesting.set(true);
                    }

                });
    }

    @Override
    int getWorksType() {
        return 2;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The rocket icon and the switch container share one toggle.
        switch (v.getId()) {
            case R.id.see_rocket_img:
            case R.id.switch_container:
                if (AnimationHelper.isDoubleClick()) {
                    return;
                }
                // The double-click guard ignores rapid repeat taps; the adapter is reloaded before
                // the new request.
                worksAdapter.reload();
                // Flips rocketSelected between 0 and 1 with the matching icon, then clears total
                // and refreshes so the next request sends the new flag.
                if (rocketSelected == 0) {
                    rocketIcon.setImageResource(R.drawable.ic_see_rocket_selected);
                    rocketSelected = 1;
                } else {
                    rocketIcon.setImageResource(R.drawable.ic_see_rocket_unselect);
                    rocketSelected = 0;
                }
                total = 0;
                refreshWorks();
                AppAnalytics.logEvent(AnalyticsEvents.myInfoRocketOnly, (Bundle) null);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads this tab from the top when a BoolHolder with value true arrives, such as the one
     * updateFavor posts after a successful unlike. It acts only in the own tab, inside a
     * PersonalInfoFragment, and after a first page has been kept; false events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickVideoLikes(BoolHolder holder) {
        if (!isOwnTab()) {
            return;
        }
        if (holder.value && getParentFragment() != null && getParentFragment() instanceof PersonalInfoFragment
                && worksInfo != null) {
            recyclerView.scrollToPosition(0);
            refreshWorks();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(super.onCreateView(inflater, container, savedInstanceState));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && callback != null) {
            applyCallback(callback);
        }
    }

    public void setCallback(MutableText callback) {
        this.callback = callback;
    }

    private View initView(View view) {
        // Starts with the unselected icon to match rocketSelected = 0.
        rocketIcon.setImageResource(R.drawable.ic_see_rocket_unselect);
        rocketIcon.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On downward scrolls in the own tab, shows the rocket switch once total is at
                // least PAGE_SIZE; with a total of 7 it stays hidden. Nothing here hides it again.
                if (dy > 0) {
                    if (isOwnTab()) {
                        if (total < PAGE_SIZE) {
                            return;
                        }
                        rocketSwitchView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        rocketSwitchView.setOnClickListener(this);

        worksAdapter.setItemListener(new WorksAdapter.ItemActionListener() {
            @Override
            public boolean onItemLongClick(int position, RecyclerView.ViewHolder holder, Object object) {
                // Only VideoInfo rows get the collection menu; other objects go to the listener's
                // base implementation.
                if (object instanceof VideoInfo) {
                    VideoInfo video = (VideoInfo) object;
                    boolean isCurrentUser = UserSession.getInstance().isCurrentUser(userId);
                    // The dialog is told whether the viewed user is the signed-in user.
                    LongPressCollectionDialog menuDialog = new LongPressCollectionDialog(getContext(), isCurrentUser);
                    menuDialog.setListener(new LongPressCollectionDialog.CollectionActionListener() {
                        @Override
                        public void onUseToolClick() {
                            // Opening the property dialog needs a login; a video still under
                            // review or rejected shows a toast instead.
                            if (UserSession.getInstance().isLoggedIn()) {
                                if (video.isVideoNotReviewedYet()) {
                                    ToastUtils.showCustomLongRes(R.string.toast_property_not_review_video);
                                } else if (video.isVideoRejected()) {
                                    ToastUtils.showCustomLongRes(R.string.toast_property_reject_video);
                                } else {
                                    new PropertyDialog(getActivity(), video.recording_id).setFromShare(false).show();
                                }
                            } else {
                                NavigationUtils.navigateToLoginFrom(getActivity(), "my_info_tab");
                            }
                        }

                        @Override
                        public void onCancelLikeClick() {
                            // Removes the video from favorites; the success event then reloads
                            // this tab through onClickVideoLikes.
                            updateFavor(video.recording_id, false);
                        }
                    });
                    menuDialog.show();
                    return true;
                }
                return super.onItemLongClick(position, holder, object);
            }
        });

        return view;
    }

    /**
     * Likes or unlikes a video with a JSON body whose favor_type is 0. On success FollowCache is
     * set to the requested state and BoolHolder(true) is posted. On error FollowCache is set to
     * the opposite state and BoolHolder(false) is posted. All four branches set FollowManager to
     * false.
     */
    public void updateFavor(final String videoId, boolean favorite) {
        JSONObject object = new JSONObject();
        object.put("favor_type", Integer.valueOf(0));
        if (favorite) {
            RetrofitClient.getRetrofit().create(VideoApi.class).likeVideo(videoId, object)
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleGeneralObserver<Object>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(Object object) {
                            FollowCache.getInstance().setFollowed(videoId, true);
                            FollowManager.getInstance().setFollowed(videoId, false);
                            EventBus.getDefault().post(new BoolHolder(true));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            FollowCache.getInstance().setFollowed(videoId, false);
                            FollowManager.getInstance().setFollowed(videoId, false);
                            EventBus.getDefault().post(new BoolHolder(false));
                        }
                    });
        } else {
            RetrofitClient.getRetrofit().create(VideoApi.class).unlikeVideo(videoId, object)
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleGeneralObserver<Object>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(Object object) {
                            FollowCache.getInstance().setFollowed(videoId, false);
                            FollowManager.getInstance().setFollowed(videoId, false);
                            EventBus.getDefault().post(new BoolHolder(true));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            FollowCache.getInstance().setFollowed(videoId, true);
                            FollowManager.getInstance().setFollowed(videoId, false);
                            EventBus.getDefault().post(new BoolHolder(false));
                        }
                    });
        }
    }
}
