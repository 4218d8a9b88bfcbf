/*
 * Loads one author's videos around a chosen recording and keeps that author's follow state,
 * pushing the results to a RightNavView. selectVideo binds a new video: it resets state, sets the
 * author and anchor id, and updates the follow button. loadVideos then asks
 * ProfileSource.fetchWorks for a page before, after or around the anchor and merges it into the
 * shared videos list. Load and follow-status requests share loadDisposables, which resetState
 * clears, while follow and unfollow requests sit in followDisposables, which only destroy clears.
 * Follow results are also written to StaticFollowCache and posted on EventBus.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.TextFlag;

import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表的 Presenter，负责视频列表的请求、分页管理、关注等交互行为
 */
public class VideoPresenter implements VideoView {

    private final static String TAG = "VideoPresenter";
    private RightNavView view;

    private ProfileSource repository;

    /**
     * 所有视频的数据列表
     */
    private List<VideoInfo> videos;


    /**
     * 页面加载请求句柄
     */
    private CompositeDisposable loadDisposables;

    /**
     * 用户关注请求句柄
     */
    private CompositeDisposable followDisposables;

    /**
     * Linear search for the first non-null entry whose recording_id equals videoId. It returns -1
     * for an empty id or no match, and that value is passed on to the view as the index.
     */
    private int indexOfVideo(String videoId) {
        int index = -1;
        if (!StringUtils.isEmpty(videoId)) {
            for (int i = 0; i < videos.size(); i++) {
                VideoInfo videoInfo = videos.get(i);
                if (videoInfo != null && !StringUtils.isEmpty(videoInfo.recording_id) &&
                        videoInfo.recording_id.equals(videoId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 记录初始视频 id
     */
    private String pendingVideoId;

    /**
     * 标记下次加载时是否直接以已有列表刷新视图
     */
    private boolean pendingReload;

    /**
     * 标记是否还有上一页
     */
    private boolean hasPreviousPage;


    /**
     * 标记是否还有下一页
     */
    private boolean hasNextPage;

    /**
     * 分页请求的锚点视频 id
     */
    private String selectedVideoId;

    /**
     * 视频作者 id
     */
    private String authorId;

    /**
     * 视频作者头像
     */
    private String authorAvatar;

    /**
     * Video given to selectVideo; bindVideo sets it and resetState clears it.
     */
    private VideoInfo currentVideo;

    /**
     * 当前作者是否已关注
     */
    private boolean followed;

    public VideoPresenter(RightNavView view, ProfileSource repository) {
        this.view = view;
        this.repository = repository;
        this.loadDisposables = new CompositeDisposable();
        this.followDisposables = new CompositeDisposable();
        this.videos = new ArrayList<>();
    }


    /**
     * Unlike resetState, this also clears followDisposables, so pending follow and unfollow
     * requests stop only when the page is destroyed.
     */
    @Override
    public void destroy() {
        clearSubscriptions();
        followDisposables.clear();
    }

    /**
     * Picks the paging anchor: the first video for PREVIOUS, the last for NEXT, and the pending id
     * for NONE. If the edge entry is null or has no id, the previous anchor is kept. For example,
     * with videos [A, B, C], NEXT anchors on C.
     */
    private void updateSelectedVideoId(int category) {
        switch (category) {
            case LoadDirection.PREVIOUS:
                if (!StringUtils.isEmpty(videos) &&
                        videos.get(0) != null &&
                        !StringUtils.isEmpty(videos.get(0).recording_id)) {
                    selectedVideoId = videos.get(0).recording_id;
                }
                break;
            case LoadDirection.NONE:
                selectedVideoId = pendingVideoId;
                break;
            case LoadDirection.NEXT:
                if (!StringUtils.isEmpty(videos)) {
                    int lastIndex = videos.size() - 1;
                    if (videos.get(lastIndex) != null && !StringUtils.isEmpty(videos.get(lastIndex).recording_id)) {
                        selectedVideoId = videos.get(lastIndex).recording_id;
                    }
                }
                break;
        }
    }


    /**
     * 更新 View
     */
    private void notifyViewUpdated() {
        // Replays the whole cached list as a NONE load and then clears pendingReload, so only the
        // first loadVideos after markPendingLoad takes this path.
        int index = indexOfVideo(pendingVideoId);
        view.showVideoListPage(videos, index, LoadDirection.NONE, hasPreviousPage, hasNextPage);
        view.showVideoList(videos, index, LoadDirection.NONE);
        pendingReload = false;
    }

    /**
     * Clearing loadDisposables drops responses still pending for the previous video. The list is
     * emptied in place rather than replaced.
     */
    private void resetState() {
        pendingVideoId = null;
        currentVideo = null;
        authorId = null;
        selectedVideoId = null;
        authorAvatar = null;
        followed = false;
        pendingReload = false;
        hasPreviousPage = false;
        hasNextPage = false;
        clearSubscriptions();
        if (!StringUtils.isEmpty(videos)) {
            videos.clear();
        }
    }

    private void prepareRefresh() {
        this.view.refreshList();
    }

    /**
     * The button is hidden when there is no author or the author is the signed-in user. It does
     * not read followed; refreshFollowState sets the button's state.
     */
    private void updateFollowState() {
        String authorId = this.authorId;

        if (StringUtils.isEmpty(authorId)) {
            view.setFollowButtonVisible(false);
            return;
        }

        if (UserSession.getInstance().isCurrentUser(authorId)) {
            view.setFollowButtonVisible(false);
            return;
        }

        view.setFollowButtonVisible(true);
    }

    /**
     * 关注/取消关注点击事件处理函数
     */
    @Override
    public void toggleFollow() {
        // The choice rests on the local followed flag, which stays false until refreshFollowState
        // or a successful follow sets it.
        if (StringUtils.isEmpty(authorId)) {
            return;
        }

        if (followed) {
            unfollowAuthor(authorId);
        } else {
            followAuthor(authorId);
        }
    }


    /**
     * For PREVIOUS and NEXT, returns a new list without null entries, entries lacking an id, and
     * the anchor video, so the anchor already held in videos is not added twice. If no anchor is
     * set, the result is empty. For NONE, the input list is returned as is.
     */
    private List<VideoInfo> filterOutCurrentVideo(List<VideoInfo> videos, int direction) {
        List<VideoInfo> newVideos = new ArrayList<>();
        if (direction == LoadDirection.PREVIOUS || direction == LoadDirection.NEXT) {
            if (!StringUtils.isEmpty(selectedVideoId)) {
                for (VideoInfo videoInfo : videos) {
                    if (videoInfo != null && !StringUtils.isEmpty(videoInfo.recording_id) &&
                            !selectedVideoId.equals(videoInfo.recording_id)) {
                        newVideos.add(videoInfo);
                    }
                }
            }
        } else {
            newVideos = videos;
        }
        return newVideos;
    }

    private void unfollowAuthor(final String userId) {
        repository.unfollow(userId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in followDisposables, which resetState leaves alone, so a result
                        // can still arrive after another video has been selected.
                        followDisposables.add(d);
                    }

                    @Override
                    public void handleValue(String result) {
                        StaticFollowCache.setFollowed(userId, false);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TextFlag(userId, false));
                        // The cache and the event always record the result for userId; the view
                        // and followed change only if that user is still the bound author.
                        if (!StringUtils.isEmpty(authorId) && authorId.equals(userId)) {
                            view.setFavorState(false);
                            VideoPresenter.this.followed = false;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetworkError();
                    }

                });
    }

    @Override
    public void loadInitialVideos() {
        loadVideos(LoadDirection.NONE);
    }

    @Override
    public void loadVideos(@LoadDirection int direction) {
        // Nothing loads until selectVideo has set both an author and a pending id.
        if (StringUtils.isEmpty(authorId) || StringUtils.isEmpty(pendingVideoId)) {
            return;
        }
        // After markPendingLoad, any direction only re-shows the cached list instead of fetching.
        if (pendingReload && !StringUtils.isEmpty(videos)) {
            notifyViewUpdated();
            return;
        }
        // Only a full load asks the view to refresh its list first.
        if (direction == LoadDirection.NONE) {
            prepareRefresh();
        }

        updateSelectedVideoId(direction);
        if (StringUtils.isEmpty(selectedVideoId)) {
            return;
        }

        // fetchWorks receives the inverted direction: PREVIOUS is sent as NEXT and NEXT as
        // PREVIOUS, while NONE stays NONE.
        repository.fetchWorks(authorId, selectedVideoId, invertDirection(direction))
                .subscribe(new SingleObserver<VideoPage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposables.add(d);
                        // The empty state is shown at subscribe time, before any result arrives.
                        view.showEmptyState();
                    }

                    @Override
                    public void onSuccess(VideoPage videoPage) {
                        if (videoPage == null) {
                            return;
                        }
                        // The paging flags are updated even when filtering leaves nothing to add,
                        // in which case the view is not called.
                        updatePagingFlags(videoPage, direction);
                        List<VideoInfo> newVideos = videoPage.getVideos();
                        newVideos = filterOutCurrentVideo(newVideos, direction);
                        if (!StringUtils.isEmpty(newVideos)) {
                            appendVideos(newVideos, direction);
                            // The index is found in the merged list. For example, videos [X]
                            // anchored on X plus a PREVIOUS page [P1, P2] gives [P1, P2, X] and
                            // index 2. showVideoListPage receives only the new page, while
                            // showVideoList receives the whole list.
                            int index = indexOfVideo(pendingVideoId);
                            view.showVideoListPage(newVideos, index, direction, hasPreviousPage, hasNextPage);
                            view.showVideoList(videos, index, direction);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetworkError();
                    }
                });
    }

    private void setCurrentVideo(VideoInfo video) {
        // The order matters: resetState wipes the old author and list, and bindVideo fills in the
        // new ids before updateFollowState and the avatar read them.
        resetState();
        bindVideo(video);
        updateFollowState();
        view.showAuthorAvatar(authorAvatar);
    }

    private void followAuthor(final String userId) {
        repository.follow(userId).compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        followDisposables.add(d);
                    }

                    @Override
                    public void handleValue(String result) {
                        StaticFollowCache.setFollowed(userId, true);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TextFlag(userId, true));
                        if (!StringUtils.isEmpty(authorId) && authorId.equals(userId)) {
                            view.setFavorState(true);
                            VideoPresenter.this.followed = true;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetworkError();
                    }


                });
    }

    /**
     * 更新分页标记
     */
    private void updatePagingFlags(VideoPage videoPage, int direction) {
        // A directional load updates only its own flag; NONE and any other value set both.
        switch (direction) {
            case LoadDirection.PREVIOUS:
                hasPreviousPage = videoPage.hasPrevious();
                break;
            case LoadDirection.NEXT:
                hasNextPage = videoPage.hasNext();
                break;
            default:
                hasPreviousPage = videoPage.hasPrevious();
                hasNextPage = videoPage.hasNext();
                break;
        }
    }


    private void bindVideo(VideoInfo video) {
        // The video must be non-null and have a recording_id, which becomes the anchor through the
        // NONE case. Without recording_author, authorId stays null after the reset, so loading and
        // following do nothing.
        currentVideo = video;
        setPendingVideoId(currentVideo.recording_id);
        updateSelectedVideoId(LoadDirection.NONE);
        UserInfo userInfo = video.recording_author;
        if (userInfo != null) {
            authorId = userInfo.user_id;
            authorAvatar = userInfo.avatar;
        }
    }

    @Override
    public void markPendingLoad(){
        pendingReload = true;
    }

    /**
     * 将一页视频数据追加到所有视频列表
     */
    private void appendVideos(List<VideoInfo> newVideos, @LoadDirection int direction) {
        // NONE inserts at the front like PREVIOUS; on the list that selectVideo emptied, this is
        // the same as a plain add.
        if (direction == LoadDirection.NEXT) {
            videos.addAll((newVideos));
        } else { // NONE 和 PREVIOUS
            videos.addAll(0, newVideos);
        }
    }

    @Override
    public void selectVideo(VideoInfo videoInfo) {
        if (null == videoInfo)
            return;
        // Selecting the video that is already pending is ignored, so its list, paging flags and
        // follow state are kept.
        boolean isSameVideoID = (!StringUtils.isEmpty(pendingVideoId) && pendingVideoId.equals(videoInfo.recording_id));
        if (!isSameVideoID)
            setCurrentVideo(videoInfo);
    }

    /**
     * 刷新视频作者的关注状态
     */
    @Override
    public void refreshFollowState() {
        if (StringUtils.isEmpty(authorId)) {
            return;
        }
        final String userId = authorId;
        // The static cache takes precedence over the network: fetchUserInfo runs only when the
        // cache has no entry. That request is tied to loadDisposables, so selecting another video
        // drops it.
        if (StaticFollowCache.hasState(userId)) {
            followed = StaticFollowCache.isFollowed(userId);
            view.setFavorState(followed);
            return;
        }
        repository.fetchUserInfo(userId).subscribe(new SingleObserver<UserInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposables.add(d);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // The cache is checked again because a follow action may have filled it meanwhile;
                // that value is kept in the cache, but followed and the button still take the
                // server's value.
                if (!StaticFollowCache.hasState(userId)) {
                    StaticFollowCache.setFollowed(userId, userInfo.followed);
                }
                followed = userInfo.followed;
                view.setFavorState(followed);
            }

            @Override
            public void onError(Throwable e) {
                // Errors go only to the login-error handling, with no network toast as in the
                // follow calls.
                ResponseChecker.handleLoginError(e);
            }
        });

    }


    @Override
    public void setPendingVideoId(String id) {
        this.pendingVideoId = id;
    }

    /**
     * Any value other than -1 or 1 maps to NONE.
     */
    private int invertDirection(int originalDirection) {
        switch (originalDirection) {
            case LoadDirection.PREVIOUS:
                return LoadDirection.NEXT;
            case LoadDirection.NEXT:
                return LoadDirection.PREVIOUS;
            default:
                return LoadDirection.NONE;
        }
    }

    @Override
    public void clearSubscriptions() {
        if (null != loadDisposables) {
            loadDisposables.clear();
        }
    }
}
