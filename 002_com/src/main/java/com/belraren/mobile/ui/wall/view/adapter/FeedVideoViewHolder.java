/*
 * Binds one video post of the wall feed to its card: the cover image, a topic, effect or music
 * label, the more-action sheet entries, like, rocket and comment counts, and a play/pause button,
 * and forwards taps to the WallItemActionListener given at construction. bind resets state, then
 * loadCoverImage sizes the container right away from the recording's dbo_width/dbo_height, or
 * later from the loaded cover through coverLoadListener. adjustLayoutSize records the chosen
 * orientation in layoutMode. A shared TextureView from the TextureHost is moved into
 * textureContainer and registered with VideoPlayerManager only once the card is both visible
 * (setVisible) and laid out (layoutMode not idle), whichever of the two comes last.
 * releaseTextureView undoes that attachment, and count callbacks from StringLongCallback and
 * StringIntCallback refresh the like and rocket widgets.
 */
package com.belraren.mobile.ui.wall.view.adapter;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.wall.FeedItemMoreActionInfo;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.wall.callback.MoreActionListener;
import com.belraren.mobile.ui.wall.callback.VideoActionListener;
import com.belraren.mobile.ui.wall.callback.WallActionListener;
import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.event2.StringIntCallback;
import com.belraren.mobile.ui.wall.event2.StringLongCallback;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.StoryDetail;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.mobile.widgets.TopicTagView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.ViewHelper;
import com.belraren.mobile.widgets.dialog.sheet.SheetItem;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.ConfigManager;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.AppAnalytics;
import app.util.RocketTextFormatter;
import app.util.ScreenMetrics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedVideoViewHolder extends WallItemViewHolder
        implements
        StringLongCallback, StringIntCallback {
    private static final String TAG = "FeedVideoViewHolder";

    /**
     * 封面/视频窗口高度系数
     *
     * 相对总高度
     */
    private static final float COVER_HEIGHT_RATIO = 0.55f;
    /**
     * 竖向封面/视频窗口宽度的缩小系数
     */
    private static final float ASPECT_RATIO_THRESHOLD = 1.23f;

    private static final boolean DEBUG = false;

    private ViewGroup containerView;
    private SimpleDraweeView coverImageView;
    private ImageView playButton;
    private TopicTagView topicTagView;
    private TextView musicTextView;
    private TextView effectTextView;
    private ProgressBar bufferingView;
    private View debugPlayingView;
    private View debugPausedView;
    private ViewGroup textureContainer;

    /**
     * Id of the bound recording, copied from videoInfo in bind and returned by getRecordingId.
     */
    private String recordingId;
    /**
     * Local play state flipped by the play button; it decides which icon setPlaying shows and what
     * onPlayPauseClick reports next.
     */
    private boolean playing;

    /**
     * 封面尺寸未知时，用于在图片加载后获取尺寸
     */
    private com.facebook.drawee.controller.ControllerListener coverLoadListener;

    /**
     * 避免重绘布局
     */
    private int layoutMode;

    /**
     * Square decode bound built in initCoverResources from the same height ratio as the container,
     * so the cover request is capped at the tallest container size.
     */
    private com.facebook.imagepipeline.common.ResizeOptions coverResizeOptions;
    /**
     * Container height in pixels set in setContainerHeight; adjustLayoutSize uses it as the height
     * of tall covers and to compute the container's height-to-width ratio.
     */
    private int coverHeight;

    /**
     * Set in bind and read by each click handler and by onMoreClick.
     */
    private VideoInfo videoInfo;

    /**
     * Set by setVisible and cleared by resetState; attachTextureView does nothing while it is
     * false.
     */
    private boolean visible;
    /**
     * Source of the TextureView shared with the player; when null, no texture is attached.
     */
    private TextureHost textureProvider;
    private WallItemActionListener actionListener;

    /**
     * Starts with playing true and layoutMode idle, so no texture is attached until a layout is
     * chosen. The same listener is later assigned to VideoActionListener, WallActionListener and
     * MoreActionListener variables, so its type is assignable to all three.
     */
    public FeedVideoViewHolder(View itemView, TextureHost textureProvider, WallItemActionListener actionListener) {
        super(itemView, actionListener);

        playing = true;
        layoutMode = PlaybackState.STATE_IDLE;
        this.textureProvider = textureProvider;
        this.actionListener = actionListener;
    }

    /**
     * All three guards must pass: a visible card, a chosen layout and a texture provider. The view
     * is first removed from whatever parent holds it, because a View can have only one parent and
     * addView would otherwise throw. It is then added here and registered with VideoPlayerManager
     * as the render surface. synchronized serializes the calls made from setVisible and
     * adjustLayoutSize on this holder.
     */
    private synchronized void attachTextureView() {
        if (!visible) {
            return;
        }
        if (layoutMode == PlaybackState.STATE_IDLE) {
            return;
        }
        if (textureProvider == null) {
            return;
        }

        TextureView textureView = textureProvider.getTextureView();

        detachFromParent(textureView);
        textureContainer.addView(textureView);
        VideoPlayerManager.getInstance().attachSurfaceView(textureView);
    }

    private void applyContainerRadius() {
        ViewHelper.setCornerRadius(containerView, DensityUtils.dpToPx(12.0f, containerView.getContext()));
    }

    private void initCoverResources() {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        // Example: an available height of 2000 px gives 1100, so decoded covers are bounded to
        // 1100 x 1100.
        int maxCoverSize = (int) (metrics.getAvailableHeight() * COVER_HEIGHT_RATIO);
        coverResizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(maxCoverSize, maxCoverSize);

        // Used only for covers whose size the recording lacks; when the final image arrives, its
        // real width and height drive adjustLayoutSize. A null ImageInfo leaves the layout as it
        // is.
        coverLoadListener = new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int width = imageInfo.getWidth();
                int height = imageInfo.getHeight();
                adjustLayoutSize(width, height);
            }
        };
    }

    @Override
    public Rect getWindowBounds() {
        // Builds the container's rectangle in window coordinates from its top-left window position
        // plus its current width and height; a container not yet laid out gives a zero-size
        // rectangle.
        int[] loc = new int[2];
        containerView.getLocationInWindow(loc);

        Rect rect = new Rect(
                loc[0],
                loc[1],
                loc[0] + containerView.getWidth(),
                loc[1] + containerView.getHeight());
        return rect;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Each tap goes through PositionClickListener, which supplies the view and a position, and
        // only the play button uses the position. The share icon and the comment icon both call
        // onCommentClick, told apart by the boolean, and the music label calls onPausedClick.
        imgFeedMore.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onMoreClick()));
        containerView.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onContainerClick()));
        topicTagView.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onTopicClick()));
        musicTextView.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onPausedClick()));
        effectTextView.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onPropertyCollectionClick()));
        playButton.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onPlayPauseClick(position)));
        imgIcRocket.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onRocketClick(view)));
        imgIcShare.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onCommentClick(view, true)));
        imgIcComment.setOnClickListener(new WallItemViewHolder.PositionClickListener((view, position) -> onCommentClick(view, false)));
    }

    @Override protected void onLikeClick(View view, int position) {
        // Guests are sent to login with the source "like", and nothing else changes.
        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(containerView.getContext(), "like");
            return;
        }

        String storyId = videoInfo.recording_id;
        if (StringUtils.isEmpty(storyId)) {
            return;
        }

        // A recording that FollowManager reports as followed is left untouched: no icon, count or
        // listener change.
        if (FollowManager.getInstance().isFollowed(storyId)) {
            return;
        }

        // The target inverts the cached state when FollowCache has one for this id, and otherwise
        // inverts the bound liked flag. Example: liked false, no cached state, likeCount 10 gives
        // target true, the liked icon, a delta of +1 and a count of 11.
        boolean targetRocketFlag = FollowCache.getInstance().hasState(storyId) ?
                !FollowCache.getInstance().isFollowed(storyId) :
                !liked;
        int iconResourceId = targetRocketFlag ?
                R.drawable.ic_feed_liked :
                R.drawable.ic_feed_like;
        // The count shown is bound likeCount, adjusted by one when the target differs from the
        // bound liked state, set before the listener answers. onItemTimestamp later replaces likeCount.
        int delta = targetRocketFlag == liked ? 0 : (targetRocketFlag ? 1 : -1);

        // Kept so onItemTimestamp can compare it with FollowCache when the result arrives.
        this.rocketFlag = targetRocketFlag;

        AnimationHelper.playElasticAnimation(view);
        ImageLoaderHelper.getLoader().displayImage(iconResourceId, imgIcLike);
        tvLikeCount.setText(String.valueOf(likeCount + delta));

        VideoActionListener videoListener = actionListener;
        if (videoListener != null) {
            // The listener receives the new flag and the adapter position of this item.
            videoListener.onVideoFollowChanged(storyId, targetRocketFlag, position);
        }
    }

    @Override protected void onRocketOrCommentClick(View view, final boolean rocket) {
        // Only the rocket path animates; both paths report onCommentReport with the bound video.
        if (rocket) {
            AnimationHelper.playElasticAnimation(view);
        }

        WallActionListener wallListener = actionListener;
        if (wallListener != null) {
            wallListener.onCommentReport(WallItemCommentActionInfo.newInstance(videoInfo));
        }
    }

    protected void onRocketClick(View view) {
        // 小火箭
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(containerView.getContext(), "rocket");
            return;
        }

        String storyId = videoInfo.recording_id;
        boolean sent = RocketState.getInstance().isSent(storyId);
        // An id that RocketState already marks as sent shows a toast instead of animating or
        // reporting.
        if (sent) {
            ToastUtils.showCustomShortRes(R.string.rocket_sent_tip);
            return;
        }

        AnimationHelper.playElasticAnimation(view);
        VideoActionListener listener = actionListener;
        if (listener != null) {
            // Reports the whole VideoInfo through onVideoComment.
            listener.onVideoComment(videoInfo);
        }
    }

    @Override
    protected void bindCounts(StoryDetail footer) {
        // The superclass fills the shared count views first.
        super.bindCounts(footer);

        String recordingId = footer.getStoryId();
        // updateLikeIcon sets imgIcRocket from RocketState's sent flag for this id.
        updateLikeIcon(recordingId);

        // 小火箭
        updateRocketCount();

        // Requires footer to be a RecordingStory; any other StoryDetail subtype throws
        // ClassCastException here.
        RecordingStory story = (RecordingStory) footer;
        // tvRocketCount shows the story's rocket value through updateCommentCount.
        updateCommentCount(story.getRocket());

        // 分享图标
        ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_feed_share, imgIcShare);
    }

    /**
     * The flag is always stored, but only a card with a chosen layout tries to attach the texture;
     * passing false does not detach a texture that is already attached.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.layoutMode == PlaybackState.STATE_IDLE) {
            return;
        }
        if (this.layoutMode == PlaybackState.STATE_PLAYING ||
            this.layoutMode == PlaybackState.STATE_PAUSED) {
            attachTextureView();
            return;
        }
    }

    /**
     * Called at the start of each bind. A recycled holder then re-runs adjustLayoutSize for the
     * new item even when the orientation repeats, and attaches no texture until setVisible is
     * called again.
     */
    private void resetState() {
        visible = false;
        layoutMode = PlaybackState.STATE_IDLE;
    }

    private void setContainerHeight(ViewGroup container) {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        // Same ratio as the decode bound: 55 percent of the available height, for example 1100 px
        // of 2000.
        coverHeight = (int) (metrics.getAvailableHeight() * COVER_HEIGHT_RATIO);

        ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) container.getLayoutParams();
        layout.height = this.coverHeight;
        // Presetting the height gives the card its size before any cover dimensions are known.
        container.setLayoutParams(layout);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        this.containerView = rootView.findViewById(R.id.container);
        // Must run before adjustLayoutSize, which reads coverHeight.
        setContainerHeight(containerView); // 高度预先设定
        this.coverImageView = rootView.findViewById(R.id.img_cover);
        this.textureContainer = rootView.findViewById(R.id.texture_container);
        this.playButton = rootView.findViewById(R.id.btn_video_play);
        this.bufferingView = rootView.findViewById(R.id.pbr_buffering);
        this.topicTagView = rootView.findViewById(R.id.feed_topic_tag);
        this.musicTextView = rootView.findViewById(R.id.tv_feed_music);
        this.effectTextView = rootView.findViewById(R.id.tv_feed_faceu);
        this.debugPlayingView = rootView.findViewById(R.id.tv_debug_playing);
        this.debugPausedView = rootView.findViewById(R.id.tv_debug_pause);

        applyContainerRadius();
        // initCoverResources builds the listener whose callback resizes containerView, so it runs
        // after the views are found.
        initCoverResources();
    }

    /**
     * Shows at most one label, in priority order: the first topic, else the first faceuInfo entry,
     * else song and singer text. The other two labels are hidden in each case.
     */
    private void bindTopicOrMusic(VideoInfo recording) {
        String topicText, coverUrl;

        // A null first entry falls through to the next source rather than showing an empty tag.
        if (!StringUtils.isEmpty(recording.topics) && (!(recording.topics.get(0) == null))) {
            TopicItemInfo topic = recording.topics.get(0);

            String topicName = topic.name;
            coverUrl = topic.tag_cover_url;

            // A topic with an empty name hides the tag, and because effect and music are hidden
            // too, no label shows.
            if (StringUtils.isEmpty(topicName)) {
                topicTagView.setVisibility(View.GONE);
            } else {
                topicTagView.setVisibility(View.VISIBLE);
                topicText = String.format("# %s", topicName);
                topicTagView.setTopicText(topicText);
                topicTagView.setTopicTagCoverByUrl(coverUrl);
            }

            effectTextView.setVisibility(View.GONE);
            musicTextView.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(recording.faceuInfo) && (!(recording.faceuInfo.get(0) == null))) {
            // 属性收集
            AppAnalytics.logEvent("player_property_collection_show", (Bundle) null);
            // ...render property name
            effectTextView.setVisibility(View.VISIBLE);

            effectTextView.setText(recording.faceuInfo.get(0).name);
            // Selects the label once after its next layout and then removes itself; each bind adds
            // a fresh one-shot listener.
            effectTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    effectTextView.removeOnLayoutChangeListener(this);
                    effectTextView.setSelected(true);
                }
            });

            topicTagView.setVisibility(View.GONE);
            musicTextView.setVisibility(View.GONE);
        } else {
            String singerId = null;

            // A missing song_info or an empty singer_id hides the music label and reaches the
            // hide-all step below.
            if (recording.song_info != null) {
                singerId = recording.song_info.singer_id;
            }

            if (StringUtils.isEmpty(singerId)) {
                musicTextView.setVisibility(View.GONE);
            } else {
                String songName = recording.song_info.name;
                String singerName = null;
                if (recording.singer_info != null) {
                    singerName = recording.singer_info.name;
                }
                boolean withoutSinger = StringUtils.isEmpty(singerName);
                // Example: song "A" with singer "B" gives "A - B"; with no singer name, only "A"
                // shows.
                String fullText = withoutSinger ?
                        songName :
                        String.format("%s - %s", songName, singerName);

                if (StringUtils.isEmpty(fullText)) {
                    musicTextView.setVisibility(View.GONE);
                } else {
                    musicTextView.setVisibility(View.VISIBLE);

                    musicTextView.setText(fullText);
                    musicTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            musicTextView.removeOnLayoutChangeListener(this);
                            musicTextView.setSelected(true);
                        }
                    });

                    topicTagView.setVisibility(View.GONE);
                    effectTextView.setVisibility(View.GONE);
                    // Returns early so the hide-all step below does not hide the label just shown.
                    return;
                }
            }

            topicTagView.setVisibility(View.GONE);
            effectTextView.setVisibility(View.GONE);
            musicTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(StoryDetail payload, int position) {
        // The cast happens before the null check, so super.bind may also receive a null item.
        RecordingStory data = (RecordingStory) payload;

        super.bind(data, position);

        // Null data, or a recording without VideoInfo, leaves this holder's previously bound
        // fields as they were.
        if (data == null) {
            return;
        }

        VideoInfo video = data.getRecording();
        if (video == null) {
            return;
        }

        resetState();
        videoInfo = video;
        this.recordingId = video.recording_id;

        // Cover loading follows resetState, so layoutMode is idle and adjustLayoutSize always
        // applies the new size.
        loadCoverImage(video);
        bindTopicOrMusic(video);

        // Each bound card starts with the pause icon, matching playing set to true.
        setPlaying(true);

        bindMoreActions(video);
        // bindMoreActions leaves three entries here, so the more button is shown.
        imgFeedMore.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bindMoreActions(VideoInfo recording) {
        // Rebuilds the actions list from scratch: entries 1 and 2, then 4 when aside.favored is
        // true or 3 otherwise. A null aside counts as not favored.
        actions.clear();
        actions.add(new SheetItem(1));
        actions.add(new SheetItem(2));

        MutualInfo aside = recording.aside;
        boolean favored = aside != null && aside.favored;
        actions.add(new SheetItem(favored ? 4 : 3));
    }

    private void loadCoverImage(VideoInfo video) {
        com.facebook.drawee.controller.ControllerListener coverLoadListener = null;
        // Known dimensions size the container at once and no listener is passed; if either
        // dimension is zero, the size comes from the loaded image through coverLoadListener.
        boolean requireFixed = video.dbo_width != 0 && video.dbo_height != 0;
        if (requireFixed) {
            adjustLayoutSize(video.dbo_width, video.dbo_height);
        } else {
            coverLoadListener = this.coverLoadListener;
        }

        // 封面信息
        ImageLoaderHelper.getLoader().displayImage(video.static_cover_url, coverImageView, loaderContext, coverResizeOptions, coverLoadListener);
    }

    /**
     * 按封面图尺寸调整容器大小
     *
     * @param imageWidth  封面图片宽度
     * @param imageHeight 封面图片高度
     */
    private void adjustLayoutSize(int imageWidth, int imageHeight) {
        // Square images, with height equal to width, take the wide branch.
        float imageRatio = imageHeight / (float) imageWidth;
        boolean tallVideo = imageHeight > imageWidth;
        if (tallVideo) {
            // Returning on an unchanged mode skips both the relayout and the texture attach at the
            // end.
            if (layoutMode == PlaybackState.STATE_PAUSED) {
                return;
            }
            layoutMode = PlaybackState.STATE_PAUSED;

            // 窄的，tall
            int maxWidth = (int) ((ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dpToPx(16.0f, containerView.getContext()) * 2) / ASPECT_RATIO_THRESHOLD);

            // Example with a 1080 px screen and 16dp = 48 px: maxWidth is (1080 - 96) / 1.23 =
            // 800, and with coverHeight 1100 the container ratio is 1.375.
            float hd = coverHeight;
            float wd = maxWidth;
            float containerRatio = hd / wd;

            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) containerView.getLayoutParams();
            layout.width = maxWidth;
            GenericDraweeHierarchy hierarchy = coverImageView.getHierarchy();

            // A 720 x 1280 cover (ratio 1.78) is taller than 1.375, so it is cropped to fill 800 x
            // 1100; a 900 x 1000 cover (ratio 1.11) fits whole in 800 x 888.
            if (imageRatio > containerRatio) {
                // 窄
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                layout.height = coverHeight;
            } else {
                // 扁
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                layout.height = (int) (wd * imageRatio);
            }

            containerView.setLayoutParams(layout);
        } else {
            if (layoutMode == PlaybackState.STATE_PLAYING) {
                return;
            }
            layoutMode = PlaybackState.STATE_PLAYING;

            // 扁的
            int maxWidth = ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dpToPx(16.0f, containerView.getContext()) * 2;
            // Wide covers use the full width minus 16dp per side. Example: a 1080 px screen at 48
            // px per 16dp gives 984 wide, and a 1280 x 720 cover gives a height of 553.
            float wd = maxWidth;

            ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) containerView.getLayoutParams();
            layout.width = maxWidth;
            GenericDraweeHierarchy hierarchy = coverImageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            layout.height = (int) (wd * imageRatio);

            containerView.setLayoutParams(layout);
        }

        // The container lays out again with its new size before the texture is attached.
        ViewHelper.refreshLayout(containerView);

        // A card that is already visible when its layout is first chosen gets its texture here.
        attachTextureView();
    }

    /**
     * Only the share path animates. Share sends onVideoShare and the comment icon sends
     * onCommentReport, both with the bound video.
     */
    protected void onCommentClick(View view, final boolean share) {
        if (share) {
            AnimationHelper.playElasticAnimation(view);
        }

        VideoActionListener listener = actionListener;
        if (listener != null) {
            if (share) {
                listener.onVideoShare(videoInfo);
            } else {
                listener.onCommentReport(WallItemCommentActionInfo.newInstance(videoInfo));
            }
        }
    }

    @Override
    protected void onAuthorClick() {
        // Forwards the poster's user_id to onUserReport.
        MoreActionListener listener = actionListener;
        if (listener != null) {
            listener.onUserReport(videoInfo.user_id);
        }
    }

    @Override
    protected void onNicknameClick() {
        // Forwards the poster's user_id to onUserBlock.
        MoreActionListener listener = actionListener;
        if (listener != null) {
            listener.onUserBlock(videoInfo.user_id);
        }
    }

    /**
     * These four overrides only delegate to the superclass.
     */
    @Override
    public void onTitleClick(WallItemCommentActionInfo action) {
        super.onTitleClick(action);
    }

    @Override
    public void onCommentClick(WallItemCommentActionInfo action) {
        super.onCommentClick(action);
    }

    @Override
    public void onReplyClick(WallItemCommentActionInfo action) {
        super.onReplyClick(action);
    }

    @Override
    public void onLinkClick(String url) {
        super.onLinkClick(url);
    }

    private void updateRocketCount() {
        // Shows RocketState's current count against its upper bound, formatted by
        // RocketTextFormatter.
        tvFeedUserRocketCount.setText(RocketTextFormatter.buildRocketRemainText(RocketState.getInstance().getCount(), RocketState.getInstance().getUpperBound()));
    }

    private void updateLikeIcon(String storyId) {
        boolean rocketFlag = RocketState.getInstance().isSent(storyId);
        int resourceId = rocketFlag ? R.drawable.ic_rocket_can_not_send : R.drawable.ic_rocket_can_send;
        ImageLoaderHelper.getLoader().displayImage(resourceId, imgIcRocket);
    }

    private void updateCommentCount(int commentCount) {
        tvRocketCount.setText(String.valueOf(commentCount));
    }

    /**
     * Ignores empty ids; otherwise it posts to the count view so that the comment count and rocket
     * icon update on the UI thread.
     */
    @Override public void onItemCount(final String storyId, final int commentCount) {
        if (StringUtils.isEmpty(storyId)) {
            return;
        }

        tvRocketCount.post(new Runnable() {
            @Override
            public void run() {
                updateCommentCount(commentCount);
                updateLikeIcon(storyId);
            }
        });
    }

    @Override
    public void onItemTimestamp(final String storyId, long likeCount) {
        if (StringUtils.isEmpty(storyId)) {
            return;
        }

        // likeCount is stored even when no redraw follows. If the flag set by the last click
        // disagrees with FollowCache, the icon is set to the cached state and the count shows the
        // new value; rocketFlag itself is not changed here.
        boolean followFlag = FollowCache.getInstance().isFollowed(storyId);
        this.likeCount = likeCount;
        boolean needChange = this.rocketFlag != followFlag;

        if (!needChange) {
            return;
        }
        int likeResourceId = this.rocketFlag ?
                R.drawable.ic_feed_like :
                R.drawable.ic_feed_liked;

        ImageLoaderHelper.getLoader().displayImage(likeResourceId, imgIcLike);
        tvLikeCount.setText(String.valueOf(this.likeCount));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 释放视图，准备回收
     */
    public void releaseTextureView() {
        // Acts only when the first child of textureContainer is a TextureRenderView. Its
        // SurfaceTexture is released before the view is detached from VideoPlayerManager.
        TextureRenderView textureRenderView = findTextureRenderView();
        if (textureRenderView == null) {
            return;
        }
        View child = textureContainer.getChildAt(0);
        if (!(child instanceof TextureRenderView)) {
            return;
        }
        textureContainer.removeView(child);

        TextureView textureView = (TextureView) child;
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        VideoPlayerManager.getInstance().detachSurfaceView(textureView);
    }

    public void setBuffering(boolean buffering) {
        // Only one of the progress bar and the play button is visible at a time.
        if (buffering) {
            bufferingView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            bufferingView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // The icon shows the opposite action: pause while playing, play while paused.
        playButton.setImageResource(playing ? R.drawable.ic_feed_pause : R.drawable.ic_feed_play);
    }

    public void postRocketUpdate() {
        // Posted so the rocket text updates on the UI thread.
        tvFeedUserRocketCount.post(new Runnable() {
            @Override
            public void run() {
                updateRocketCount();
            }
        });
    }

    private void onContainerClick() {
        // Container taps report onVideoRemoved with the bound video.
        WallItemActionListener baseListener = actionListener;
        if (baseListener != null) {
            baseListener.onVideoRemoved(videoInfo);
        }
    }

    private void onTopicClick() {
        // Topic tag taps report onVideoHidden with the bound video.
        WallItemActionListener baseListener = actionListener;
        if (baseListener != null) {
            baseListener.onVideoHidden(videoInfo);
        }
    }

    private void onPausedClick() {
        // Music label taps report onVideoPaused with the bound video.
        WallItemActionListener baseListener = actionListener;
        if (baseListener != null) {
            baseListener.onVideoPaused(videoInfo);
        }
    }

    private void onPropertyCollectionClick() {
        // Logs the click event before reporting onVideoSelected.
        AppAnalytics.logEvent("player_property_collection_click", (Bundle) null);
        WallItemActionListener baseListener = actionListener;
        if (baseListener != null) {
            baseListener.onVideoSelected(videoInfo);
        }
    }

    private void onPlayPauseClick(int videoPosition) {
        // The icon flips before the listener is told, so the button changes even with no listener;
        // the listener gets the adapter position and the new flag.
        boolean playFlag = !playing;
        setPlaying(playFlag);

        WallItemActionListener baseListener = actionListener;
        if (baseListener != null) {
            baseListener.onItemFlagChanged(videoPosition, playFlag);
        }
    }

    public TextureRenderView findTextureRenderView() {
        // Only the first child is inspected; an empty container or a different view type yields
        // null.
        if (!(textureContainer.getChildCount() > 0)) {
            return null;
        }
        View child = textureContainer.getChildAt(0);
        if (!(child instanceof TextureRenderView)) {
            return null;
        }
        return (TextureRenderView) child;
    }

    private void detachFromParent(TextureView textureView) {
        // Removes the view from its current container so attachTextureView can add it here.
        if (textureView.getParent() != null) {
            ViewGroup container = (ViewGroup) textureView.getParent();
            container.removeView(textureView);
        }
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public String getRecordingId() {
        return recordingId;
    }

    protected void onMoreClick() {
        MoreActionListener listener = actionListener;
        if (listener != null) {
            bindMoreActions(videoInfo); // the video's collect state may have changed since bind
            listener.onMoreAction(new FeedItemMoreActionInfo(videoInfo, actions));
        }
    }

    /**
     * Source-only int constants. In this class layoutMode uses them for the applied layout: idle
     * before any, PLAYING after a wide or square cover, PAUSED after a tall one.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaybackState {
        /**
         * 空状态/初始化状态
         */
        int STATE_IDLE = 0;
        /**
         * 水平状态
         */
        int STATE_PLAYING = 1;
        /**
         * 垂直状态
         */
        int STATE_PAUSED = 2;
    }
}
