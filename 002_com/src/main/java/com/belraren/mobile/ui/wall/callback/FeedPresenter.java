/*
 * Sends feed actions for a video to the wall API and reports their outcome. A play request
 * launches a rocket, and its result goes to a RocketResultDispatcher; the two toggle handlers post
 * their results on the default EventBus. Every request runs through the shared scheduler
 * transformer, and its Disposable is collected in one CompositeDisposable so destroy() can cancel
 * whatever is still pending. Per-id busy flags live in the RocketSentCache and FollowManager
 * singletons; each is set when a request subscribes and cleared in doFinally, so it drops on
 * success, error or disposal alike.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.rocketsend.RocketResultDispatcher;
import com.belraren.mobile.ui.rocketsend.RocketSentCache;
import com.belraren.mobile.ui.video.BoolHolder;
import com.belraren.mobile.ui.video.OptionItem;
import com.belraren.mobile.ui.wall.event.ItemInfo;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;

import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class FeedPresenter implements VideoStateListener {

    /**
     * Network source for every request; it is built here, so it cannot be swapped in through the
     * constructor.
     */
    private WallApi service = new WallApiImpl();
    private RocketResultDispatcher rocketPresenter;
    /**
     * Holds every request subscription made by this presenter until destroy() runs.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The listener is not kept; it is handed to a new dispatcher that receives each non-null
     * rocket result.
     */
    public FeedPresenter(RocketResultDispatcher.Listener listener) {
        rocketPresenter = new RocketResultDispatcher(listener);
    }

    @Override
    public void destroy() {
        // clear() disposes all pending requests but leaves the container usable, so later calls on
        // this presenter still register their subscriptions.
        if (disposables != null) { disposables.clear(); }
    }

    @Override
    public void onVideoPlay(VideoInfo video) {
        final String recordingId = video.recording_id;
        // A null or empty recording id sends no request.
        if (StringUtils.isEmpty(recordingId)) {
            return ;
        }
        // A launch for this recording is already in flight
        if (RocketSentCache.getInstance().isLaunching(recordingId)) {
            return ;
        }
        service.launchRocket(recordingId)
            .compose(SchedulerTransformers.observableSchedulers())
            .doFinally(() -> RocketSentCache.getInstance().setLaunching(recordingId, false))
            .subscribe(new SingleGeneralObserver<RocketLaunchResult>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                    // The recording is marked as launching at subscribe time, before any response
                    // arrives, so a second play of the same recording during the request returns
                    // early at the check above.
                    RocketSentCache.getInstance().setLaunching(recordingId, true);
                }

                @Override
                public void handleValue(RocketLaunchResult value) {
                    // A null result is dropped silently; only errors show a toast.
                    if (value != null) { rocketPresenter.dispatch(value, video); }
                }

                @Override
                public void onError(Throwable e) { ToastUtils.showShortRes(R.string.network_exception_try_later); }
            });

    }

    @Override
    public void onVideoFavor(String videoId, boolean favored) {
        if (StringUtils.isEmpty(videoId)) {
            return ;
        }

        // true calls likeVideo and false calls favorVideo. In both branches, success stores and
        // posts the value of favored, while an error stores and posts its inverse. Listeners
        // therefore get one BoolHolder and one ItemInfo for every request, whichever way it ends.
        if (favored) {
            service.likeVideo(videoId)
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(() -> FollowManager.getInstance().setRequesting(videoId, false))
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // Busy flag for this id, cleared by doFinally once the request ends or is
                        // disposed.
                        FollowManager.getInstance().setRequesting(videoId, true);
                    }

                    @Override
                    public void handleValue(Object value) {
                        // The cache is written before the events are posted, so subscribers that
                        // read FollowCache see the new value.
                        FollowCache.getInstance().setFollowed(videoId, true);
                        EventBus.getDefault().post(new BoolHolder(true));
                        EventBus.getDefault().post(new ItemInfo(videoId, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowCache.getInstance().setFollowed(videoId, false);
                        EventBus.getDefault().post(new BoolHolder(false));
                        EventBus.getDefault().post(new ItemInfo(videoId, false));
                    }
                });
        } else {
            service.favorVideo(videoId)
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(() -> FollowManager.getInstance().setRequesting(videoId, false))
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        FollowManager.getInstance().setRequesting(videoId, true);
                    }

                    @Override
                    public void handleValue(Object value) {
                        FollowCache.getInstance().setFollowed(videoId, false);
                        EventBus.getDefault().post(new BoolHolder(false));
                        EventBus.getDefault().post(new ItemInfo(videoId, false));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowCache.getInstance().setFollowed(videoId, true);
                        EventBus.getDefault().post(new BoolHolder(true));
                        EventBus.getDefault().post(new ItemInfo(videoId, true));
                    }
                });
        }
    }

    @Override
    public void onVideoLike(String videoId, boolean liked) {
        if (StringUtils.isEmpty(videoId)) {
            return ;
        }

        // No busy flag is kept on this path. The second OptionItem argument is the liked value on
        // success and its inverse on error, and the third is true only on success. For example,
        // liked=false with a failed request posts (videoId, true, false).
        if (liked) {
            service.unlikeVideo(videoId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object value) {
                        EventBus.getDefault().post(new OptionItem(videoId, true, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new OptionItem(videoId, false, false));
                    }
                });
        } else {
            service.unfavorVideo(videoId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object value) {
                        EventBus.getDefault().post(new OptionItem(videoId, false, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new OptionItem(videoId, true, false));
                    }
                });
        }
    }
}
