/*
 * Runs the works tab of a personal page. It pages a user's published videos from PersonalApi into
 * the base class's works adapter, and keeps the footer text and the parent PersonalInfoFragment's
 * count in step. Every request adds its disposable to the shared disposables set. A long press, or
 * showMoreMenu, stores the chosen video in selectedVideo and opens LongPressMyWorksDialog with
 * this fragment as listener, so onDeleteClick, onTopToggle and onUseToolClick all act on that
 * stored video. Pinning and unpinning restart paging from the first page. deleteVideo posts its
 * result on EventBus, where onVideoDeleted, when subscribed, passes it to removeDeletedVideo.
 */
package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.EmptyMarker;
import com.belraren.mobile.ui.personal.data.IntHolder;
import com.belraren.mobile.ui.wall.event2.IntPair;
import com.belraren.mobile.ui.video.TextHolder;
import com.belraren.mobile.ui.personal.dialog.LongPressMyWorksDialog;
import com.belraren.mobile.ui.personal.dialog.ToppingConditionDialog;
import com.belraren.mobile.ui.profile.UserInfoField;
import com.belraren.mobile.ui.property.PropertyDialog;
import com.belraren.mobile.ui.record.draft.DraftsUpdatedEvent;
import com.belraren.mobile.ui.video.KeyValuePair;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.NavigationUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorksFragment extends BaseWorksFragment implements LongPressMyWorksDialog.WorksActionListener {
    /**
     * Log tag for this class's error messages.
     */
    private String tag = WorksFragment.class.getSimpleName();

    /** The personal page this tab sits in, when it has one. */
    private PersonalInfoFragment infoFragment;

    /**
     * The video the dialog callbacks act on. It is set by a long press on a video or by
     * showMoreMenu, and read when a callback fires.
     */
    private VideoInfo selectedVideo;

    /**
     * Passes the user id to the fragment in its arguments under extra_uid.
     */
    public static WorksFragment newInstance(String uid) {
        WorksFragment fragment = new WorksFragment();
        Bundle args = new Bundle();
        args.putString("extra_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * top a video
     */
    private void topVideo(String video_id) {
        // Asks the server to pin the video, and errors show a generic toast. A null UserStats
        // result resets to the first page, posts an EmptyMarker and reloads. A non-null one shows
        // its recording, like and follow counts in ToppingConditionDialog, whose listener posts a
        // main-event IntHolder with 3.
        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .setRecordingOnTop(video_id)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<UserStats>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShortMessage(getString(R.string.unknown_error));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(UserStats userStats) {
                        if (userStats == null) {
                            pageState.setState(PageState.FIRST_PAGE);
                            EventBus.getDefault().post(new EmptyMarker());
                            loadNextPage();
                        } else {
                            ToppingConditionDialog dialog = new ToppingConditionDialog();
                            dialog.setCounts(userStats.recordingCount, userStats.likeCount, userStats.followCount);
                            dialog.setListener(() -> {
                                EventBus.getDefault().post(new com.belraren.mobile.ui.main.event.IntHolder(3));
                            });
                            dialog.show(getChildFragmentManager(), ToppingConditionDialog.TAG);
                        }
                    }
                });
    }

    /**
     * untop a video
     */
    private void untopVideo(String video_id) {
        // validate() runs inside map, so anything it throws reaches onError and shows a toast. The
        // mapped empty string only signals success, which resets to the first page and reloads.
        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .removeRecordingFromTop(video_id)
                .compose(SchedulerTransformers.observableSchedulers())
                .map(response -> {
                    response.validate();
                    return "";
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String integerBaseResponse) {
                        pageState.setState(PageState.FIRST_PAGE);
                        loadNextPage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShortMessage(getString(R.string.unknown_error));
                    }
                });
    }

    /**
     * Shows the error text in the footer view and clears the adapter's own tip text.
     */
    private void showFooterError() {
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(getString(R.string.footer_error));
        worksAdapter.setTipText("");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // infoFragment is set only here, and only when the parent is a PersonalInfoFragment;
        // otherwise it stays null. attachItemClick then runs on the view returned by the base
        // class's onCreateView.
        if (getParentFragment() != null && getParentFragment() instanceof PersonalInfoFragment) {
            infoFragment = (PersonalInfoFragment) getParentFragment();
        }
        return attachItemClick(super.onCreateView(inflater, container, savedInstanceState));
    }

    /**
     * Value reported to the base class as this tab's works type.
     */
    @Override
    int getWorksType() {
        return 1;
    }

    @Override
    protected void loadWorks() {
        // After a response reports no more items, further calls do nothing until a later response
        // sets hasMore again.
        if (!hasMore) {
            return;
        }

        // Captures the user id at request time, and handleValue drops the response if userId has
        // changed since. A reply for an earlier user therefore never lands in the list.
        final String uid = userId;

        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .getUserRecordings(userId, page)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<WorksInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(WorksInfo response) {
                        loading = false;
                        // uid should equal to current userId
                        if (!uid.equals(userId)) {
                            return;
                        }
                        if (response != null) {
                            response.addUserInfo();
                            // On the first page the cached worksInfo is replaced by the response;
                            // later pages merge into it.
                            if (page == 1) {
                                worksInfo = response;
                                if (response.recordings != null && response.recordings.size() > 0) {
                                    // If the first recording is not pinned, an IntHolder with the
                                    // adapter's current works size is posted. That size is read
                                    // before clearWorks below, so it counts the list as it stood
                                    // before this response. If the first recording is pinned and a
                                    // user is logged in, a flag is saved under
                                    // SP_KEY_TOPPING_GUIDE joined with that user's id.
                                    if (!worksInfo.recordings.get(0).isTopping) {
                                        EventBus.getDefault().post(new IntHolder(worksAdapter.getWorks().size()));
                                    } else {
                                        if (UserSession.getInstance().isLoggedIn()) {
                                            CommonPrefs.getInstance().putBoolean(CommonPrefs.getInstance().joinKey("SP_KEY_TOPPING_GUIDE", UserSession.getInstance().getUserId()), true);
                                        }
                                    }
                                }
                                // An empty first page leaves the adapter's earlier works in place,
                                // but the response and the next page number still go to
                                // setWorksInfo.
                                if (response.recordings != null && response.recordings.size() > 0) {
                                    worksAdapter.clearWorks();
                                    worksAdapter.addWorks(response.recordings);
                                    worksAdapter.setToppingWorks(response.recordings, true);
                                }
                                worksAdapter.setWorksInfo(response, true, page + 1);
                                worksAdapter.setUserId(uid);
                                // Reports the server total to the parent's tab. The instanceof
                                // check guards infoFragment, which onCreateView set from the same
                                // parent.
                                if (getParentFragment() != null && getParentFragment() instanceof PersonalInfoFragment) {
                                    infoFragment.onTabChanged(new IntPair(worksInfo.total, 0));
                                }
                            } else {
                                // A later page that arrives with no first page cached is dropped,
                                // and page is left unchanged.
                                if (worksInfo == null) {
                                    return;
                                }
                                // Later pages copy only the total, has_more and author into the
                                // cached info; their recordings go to the adapter.
                                worksInfo.total = response.total;
                                worksInfo.has_more = response.has_more;
                                worksInfo.recording_author = response.recording_author;
                                worksAdapter.appendWorks(response, page + 1);
                                if (response.recordings != null && response.recordings.size() > 0) {
                                    worksAdapter.addWorks(response.recordings);
                                }
                            }

                            // show tip text according to total video count
                            // no works tip
                            if (worksInfo.getRecordings().size() == 0 && worksAdapter.getWorkCount() == 0) {
                                // Reached only when both the cached recordings and the adapter's
                                // work count are zero. The tip text depends on whether uid is the
                                // logged-in user.
                                hasMore = false;
                                String tip = CommonUtils.getString2(
                                        UserSession.getInstance().isCurrentUser(uid) ? R.string.my_works_is_empty
                                                : R.string.other_works_is_empty);
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(tip);
                                worksAdapter.setTipText("");
                            } else {
                                footerText.setVisibility(View.GONE);
                            }

                            // footer
                            if (response.has_more) {
                                // This runs after the empty check and sets hasMore from the
                                // response again. For example, an empty first page with has_more
                                // true ends with hasMore true and the loading tip.
                                hasMore = true;
                                worksAdapter.setTipText(getString(R.string.footer_loading));
                            } else {
                                hasMore = false;
                                worksAdapter.setTipText(getString(R.string.footer_no_more));
                            }

                            // page advances only after a non-null response. The error paths leave
                            // it as it is, so the next loadWorks asks for the same page again.
                            page++;
                            if (infoFragment != null) {
                                infoFragment.notifyPageScroll(worksAdapter.getWorkCount());
                            }
                        } else {
                            // A null response shows the footer error; loading was already cleared
                            // at the top of handleValue.
                            showFooterError();
                            LogUtils.logWtf(tag, "worksInfo == null");
                        }
                    }

                    @Override
                    public void notifyError(String msg) {
                        // Server-reported errors and transport failures both show the footer error
                        // and end the loading state without advancing page.
                        showFooterError();
                        finishLoading();
                        LogUtils.logWtf(tag, "requestWorks : " + msg);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showFooterError();
                        finishLoading();
                        if (e != null) {
                            LogUtils.logWtf(tag, "requestWorks onFailure : " + e.getMessage());
                        }
                    }
                });
    }

    private View attachItemClick(View view) {
        // Every long press is logged to analytics. A VideoInfo is stored and opens the action
        // dialog, which gets whether userId is the logged-in user and the video's isTopping flag,
        // and the press counts as handled. Any other data falls back to the listener's base
        // implementation.
        worksAdapter.setItemListener(new WorksAdapter.ItemActionListener() {

            @Override
            public boolean onItemLongClick(int position, RecyclerView.ViewHolder holder, Object data) {
                AppAnalytics.logEvent(AnalyticsEvents.myInfoPressMovie, (Bundle) null);
                if (data instanceof VideoInfo) {
                    selectedVideo = (VideoInfo) data;
                    // show the long-press menu dialog
                    LongPressMyWorksDialog dialog =
                            new LongPressMyWorksDialog(getContext(),
                                    UserSession.getInstance().isCurrentUser(userId), selectedVideo.isTopping);
                    dialog.setListener(WorksFragment.this);
                    dialog.show();
                    return true;
                }

                return super.onItemLongClick(position, holder, data);
            }
        });

        return view;
    }

    /**
     * Does nothing before the first page is cached or when the id is not in the adapter. On
     * removal the total drops by one, never below zero, and the parent tab gets the new total.
     */
    public void removeDeletedVideo(String recording_id) {
        if (worksInfo == null) {
            return;
        }
        boolean found = worksAdapter.removeWork(recording_id);
        if (found) {
            if (worksInfo.total > 0) {
                --worksInfo.total;
            }
            if (getParentFragment() != null && getParentFragment() instanceof PersonalInfoFragment) {
                ((PersonalInfoFragment) getParentFragment()).onTabChanged(new IntPair(worksInfo.total,
                        0));
            }
            // With more pages on the server, fewer than 20 remaining works triggers the next page
            // load; removing one of 20 leaves 19 and loads more. With no more pages, an emptied
            // list shows the empty-works tip.
            if (worksInfo.has_more) {
                // load new items
                if (worksAdapter.getWorks().size() < 20) {
                    loadNextPage();
                }
            } else {
                if (worksAdapter.getWorks().size() == 0) {
                    String tip = CommonUtils.getString2(
                            UserSession.getInstance().isCurrentUser(userId) ? R.string.my_works_is_empty
                                    : R.string.other_works_is_empty);
                    footerText.setVisibility(View.VISIBLE);
                    footerText.setText(tip);
                    worksAdapter.setTipText("");
                }
            }
            if (infoFragment != null) {
                infoFragment.notifyPageScroll(worksAdapter.getWorkCount());
            }
        }
    }

    /**
     * Visibility changes become page scroll notifications to the parent: the work count when
     * shown, a fixed 1 when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            notifyTabVisible();
        } else {
            notifyTabHidden();
        }
    }

    public void notifyTabVisible() {
        if (infoFragment != null && worksAdapter != null) {
            infoFragment.notifyPageScroll(worksAdapter.getWorkCount());
        }
    }

    public void notifyTabHidden() {
        if (infoFragment != null && worksAdapter != null) {
            infoFragment.notifyPageScroll(1);
        }
    }

    /**
     * Changes only the cached author's avatar; no row is rebound here.
     */
    public void updateAvatar(String avatar) {
        if (worksInfo != null && worksInfo.recording_author != null) {
            worksInfo.recording_author.avatar = avatar;
        }
    }

    /**
     * Asks for confirmation first. The delete uses selectedVideo's recording and user ids as they
     * are when confirm is tapped. Without an activity it only logs.
     */
    @Override
    public void onDeleteClick() {
        if (getActivity() == null) {
            LogUtils.logError(tag, "onDeleteVideoClick : getActivity() == null");
            return;
        }
        new MessageDialog(getActivity())
                .setTitleAndMessageRes(R.string.notice,
                        R.string.delete_works_warning)
                .setCancelAndConfirm(R.string.cancel, null,
                        R.string.confirm, v -> deleteVideo(selectedVideo.recording_id, selectedVideo.user_id))
                .show();
    }

    /**
     * A null selection does nothing. Videos still under review or rejected get a toast and no
     * request; otherwise isTop true pins and false unpins.
     */
    @Override
    public void onTopToggle(boolean isTop) {
        if (null == selectedVideo) {
            return;
        }

        if (selectedVideo.isVideoNotReviewedYet()) {
            ToastUtils.showCustomLongRes(R.string.str_video_is_reviewing);
        } else if (selectedVideo.isVideoRejected()) {
            ToastUtils.showCustomLongRes(R.string.str_video_is_rejected);
        } else {
            if (isTop) { // top it.
                topVideo(selectedVideo.recording_id);
            } else { // cancel top.
                untopVideo(selectedVideo.recording_id);
            }
        }
    }

    /**
     * Logged-out users go to login with the my_info_tab source. Logged-in users get a toast for
     * videos under review or rejected, and otherwise the property dialog, opened as not coming
     * from share. The analytics event is logged in every case.
     */
    @Override
    public void onUseToolClick() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (selectedVideo.isVideoNotReviewedYet()) {
                ToastUtils.showCustomLongRes(R.string.toast_property_not_review_video);
            } else if (selectedVideo.isVideoRejected()) {
                ToastUtils.showCustomLongRes(R.string.toast_property_reject_video);
            }
            else {
                PropertyDialog dialog = new PropertyDialog(getActivity(), selectedVideo.recording_id);
                dialog.setFromShare(false);
                dialog.show();
            }
        } else {
            NavigationUtils.navigateToLoginFrom(getActivity(), "my_info_tab");
        }

        AppAnalytics.logEvent(AnalyticsEvents.myInfoPressMenuPropertyClick, (Bundle) null);
    }

    /**
     * Needs at least two works and uses the one at index 1, cast to VideoInfo. It then opens the
     * same dialog as a long press, with its guide enabled.
     */
    public void showMoreMenu() {
        if (worksAdapter == null || worksAdapter.getWorks() == null || worksAdapter.getWorks().size() < 2) {
            return;
        }
        selectedVideo = (VideoInfo) worksAdapter.getWorks().get(1);

        LongPressMyWorksDialog dialog =
                new LongPressMyWorksDialog(getContext(),
                        UserSession.getInstance().isCurrentUser(userId), selectedVideo.isTopping);
        dialog.setListener(this);
        dialog.enableGuide();
        dialog.show();
    }

    /**
     * Empty avatar text is ignored, and the cache is touched only once the view is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadPortraitEvent(UserInfoField event) {
        if (StringUtils.isEmpty(event.text)) {
            return;
        }

        if (isViewReady()) {
            updateAvatar(event.text);
        }
    }

    /**
     * Draft changes reload the adapter's drafts, but only once the view is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveRecordDraft(DraftsUpdatedEvent event) {
        if (isViewReady()) { // to avoid loading when view is not ready
            worksAdapter.loadDrafts();
        }
    }

    /**
     * The event's value is taken as the recording id to remove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleted(KeyValuePair pair) {
        if (isViewReady()) {
            removeDeletedVideo(pair.value);
        }
    }

    /**
     * On success, posts a KeyValuePair built from the video and user ids, plus a TextHolder with
     * the user id. Failures show a network toast and change nothing locally.
     */
    public void deleteVideo(final String video_id, final String userId) {
        RetrofitClient.getRetrofit()
                .create(VideoApi.class)
                .deleteVideo(video_id)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o) {
                        KeyValuePair pair = new KeyValuePair(video_id, userId);
                        EventBus.getDefault()
                                .post(pair);
                        EventBus.getDefault().post(new TextHolder(userId));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Turns on paging in the base class for this tab.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
