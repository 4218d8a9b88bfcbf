/*
 * Loads one author's published works page by page from WorksApi and keeps the grid, its footer
 * state and the parent profile's work counts in step. requestWorks records the uid it was started
 * for and ignores responses that arrive after the uid has changed. A first page replaces
 * loadedWorks and the adapter data, while later pages append and copy the totals into loadedWorks.
 * Bus events for saved drafts, published or deleted videos and avatar changes act only on the
 * user's own page. removeVideo reloads from page 1 when deleting leaves fewer than 20 items and
 * more can be fetched.
 */
package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.library.http.ApiManager;
import com.belraren.library.http.observer.ApiObserver;
import com.belraren.library.http.rx.RxSchedulers;
import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.personal.model.TabInfo;
import com.belraren.mobile.ui.profile.AvatarChangedEvent;
import com.belraren.mobile.ui.record.PublishVideoEvent;
import com.belraren.mobile.ui.record.draft.SaveDraftEvent;
import com.belraren.mobile.ui.video.VideoDeletedEvent;
import com.belraren.mobile.util.ResourceUtils;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorWorksFragment extends AbstractWorksFragment {

    private String tag = AuthorWorksFragment.class.getSimpleName();

    /**
     * Stores uid under EXTRA_UID so that onCreate in the base class reads it back even after the
     * fragment is recreated from its arguments.
     */
    public static AuthorWorksFragment newInstance(String uid) {

        AuthorWorksFragment authorWorksFragment =  new AuthorWorksFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UID, uid);
        authorWorksFragment.setArguments(bundle);

        return authorWorksFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Becoming visible pushes the adapter's item count to the profile, and becoming hidden sets it
     * to 1; both are no-ops until profileFragment and adapter exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            syncWorksCount();
        } else {
            resetWorksCount();
        }
    }

    public void syncWorksCount() {
        if (profileFragment != null && adapter != null) {
            profileFragment.setWorksCount(adapter.getDataCount());
        }
    }

    public void resetWorksCount() {
        if (profileFragment != null && adapter != null) {
            profileFragment.setWorksCount(1);
        }
    }

    @Override
    int getWorksType() {
        return 1;
    }

    @Override
    protected boolean supportsDrafts() {
        return true;
    }

    @Override
    protected void requestWorks() {
        // Captures the uid the request was made for; handleWorks compares it with the field so
        // that a page for a previous user is dropped instead of mixed into the new user's list.
        final String currentUid = uid;
        ApiManager.getInstance().create(WorksApi.class)
                .getWorks(uid, page)
                .a(RxSchedulers.ioToMain())
                .e(new ApiObserver() {

                    @Override
                    public void onSubscribed(Disposable disposable) {
                        // Adds the subscription to compositeDisposable alongside the others the
                        // fragment holds.
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleWorks((WorksInfo) object);
                    }

                    @Override
                    public void onError(String message) {
                        // page is not advanced on failure, so the next attempt asks for the same
                        // page again.
                        showLoadFail();
                        clearWorksIfFirstPage();
                        LogUtils.e(tag, "requestWorks : " + message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showLoadFail();
                        clearWorksIfFirstPage();
                        if (t != null) {
                            LogUtils.e(tag, "requestWorks onFailure : " + t.getMessage());
                        }
                    }

                    // Responses whose uid no longer matches return silently, without touching the
                    // footer state or page.
                    private void handleWorks(WorksInfo worksInfo) {
                        if (currentUid.equals(uid)) {  //开启请求时uid一致
                            if (worksInfo != null) {

                                worksInfo.addUserInfo();
                                // 第一次请求，替换数据
                                if (page == 1) {
                                    loadedWorks = worksInfo;
                                    // The adapter receives the number of the page that will be
                                    // fetched next, e.g. 2 after the first page.
                                    adapter.setWorks(worksInfo, true, page + 1);
                                    adapter.setUid(currentUid);
                                    // 通知个人页作品总数
                                    if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
                                        profileFragment = ((ProfileFragment) getParentFragment());
                                        // Sends the server total rather than the number of items
                                        // loaded so far.
                                        profileFragment.onTabChanged(new TabInfo(loadedWorks.total, 0));
                                    }
                                } else {
                                    // A later page with no first page behind it is discarded,
                                    // leaving page and the footer unchanged.
                                    if (loadedWorks == null) {
                                        return;
                                    }
                                    loadedWorks.total= worksInfo.total;
                                    loadedWorks.has_more = worksInfo.has_more;
                                    loadedWorks.recording_author = worksInfo.recording_author;
                                    adapter.appendWorks(worksInfo, page + 1);
                                }

                                // Footer state after a success: 0 while has_more is set, 2 with an
                                // empty-list message and 50 when nothing at all was loaded, and 4
                                // otherwise.
                                if (worksInfo.has_more) {
                                    // 有更多
                                    recyclerView.setLoadFinish(0);
                                } else {
                                    // 没有更多时，判断是否有作品数据，为空则显示提示语
                                    if (loadedWorks.getRecordings().size() == 0) {
                                        // Uses the "my works" text when the viewed uid is the
                                        // logged-in user, and the "other works" text otherwise.
                                        String msg = ResourceUtils.getString(LoginManager.getInstance().isCurrentUser(currentUid)
                                                ? R.string.my_works_is_empty : R.string.other_works_is_empty);
                                        recyclerView.setLoadFinish(2, msg, 50);
                                    } else {
                                        recyclerView.setLoadFinish(4);
                                    }
                                }
                                // Advanced only after a handled success; for example, after page 1
                                // loads, page becomes 2, which also enables load-more in the base
                                // class.
                                page++;

                                // 告诉 profile 作品数量
                                if (profileFragment != null) {
                                    profileFragment.setWorksCount(adapter.getDataCount());
                                }
                            } else {
                                showLoadFail();
                                LogUtils.e(tag, "worksInfo == null");
                            }
                        }
                    }
                });
    }

    private void showLoadFail() {
        recyclerView.setLoadFinish(3);
    }

    /**
     * 根据 id 删除指定的 video，主页面的删除 video 事件
     * @param id 要删除视频的 recording_id
     */
    public void removeVideo(String id) {
        if (loadedWorks != null) {
            // Removes only the first video whose recording_id matches, from the list returned by
            // adapter.getVideos(), then notifies the adapter; an unknown id changes nothing.
            List<VideoInfo> videos = adapter.getVideos();
            boolean isRemoved = false;
            Iterator<VideoInfo> iterator = videos.iterator();
            while (iterator.hasNext()) {
                VideoInfo info = iterator.next();
                if (TextUtils.equals(info.recording_id, id)) {
                    isRemoved = true;

                    // 删除相关 item
                    iterator.remove();
                    adapter.notifyWorksChanged();

                    // 作品总数减一
                    if (loadedWorks.total > 0) {
                        loadedWorks.total--;
                    }

                    // 告诉个人页更新作品数目
                    if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
                        ((ProfileFragment) getParentFragment()).onTabChanged(new TabInfo(loadedWorks.total, 0));
                    }
                    break;
                }
            }

            if (isRemoved) {
                // 还有更多数据时，请求后续
                if (loadedWorks.has_more) {
                    // Example: 20 items loaded with has_more set; deleting one leaves 19, so the
                    // list is fetched again from page 1 and replaced. With 40 loaded, 39 remain
                    // and nothing is fetched.
                    if (videos.size() < 20) {
                        // 不足 20 条时从第一页重新请求
                        page = 1;
                        requestWorks();
                    }
                } else {
                    // When nothing more can be fetched and the last item was removed, shows the
                    // same empty-list footer as requestWorks.
                    if (videos.size() == 0) {
                        String msg = ResourceUtils.getString(LoginManager.getInstance().isCurrentUser(uid)
                                ? R.string.my_works_is_empty : R.string.other_works_is_empty);
                        recyclerView.setLoadFinish(2, msg, 50);
                    }
                }

                if (profileFragment != null) {
                    profileFragment.setWorksCount(adapter.getDataCount());
                }
            }
        }
    }

    /**
     * Changes only the author object held in loadedWorks; does nothing before a first page has
     * loaded.
     */
    public void updateAvatar(String avatar) {
        if (loadedWorks != null && loadedWorks.recording_author != null) {
            loadedWorks.recording_author.avatar = avatar;
        }
    }

    public int getWorksCount() {
        return adapter != null ? adapter.getDataCount() : 0;
    }

    // 保存草稿
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveRecordDraft(SaveDraftEvent event) {
        // Only the user's own page shows drafts, so other users' pages ignore draft saves.
        if (isSelf()) {
            adapter.refreshDrafts();
        }
    }

    // 发布视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishVideo(PublishVideoEvent event){
        if (isSelf()) {
            adapter.refreshDrafts();
            page = 1;
            // Restarts from page 1 with force, after the draft list has been refreshed; loadWorks
            // checks the logged-in uid only for emptiness, and the request uses the uid field.
            loadWorks(LoginManager.getInstance().getUid(), true);
        }
    }

    // 删除视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleted(VideoDeletedEvent event) {
        if (isSelf()) {
            // Deletions apply only to the user's own page; see removeVideo for how count and
            // paging react.
            removeVideo(event.videoId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadPortraitEvent(AvatarChangedEvent event) {
        // An empty avatar is ignored, and only the user's own page applies the change.
        if (!StringUtils.isEmpty((CharSequence) event.avatar)) {
            if (isSelf()) {
                updateAvatar(event.avatar);
            }
        }
    }

}
