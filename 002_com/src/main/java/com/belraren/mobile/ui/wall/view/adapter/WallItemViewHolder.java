/*
 * Abstract RecyclerView row for a wall story. The constructor looks up the row's views, attaches
 * click handlers and creates the action list, in that order. bind then fills the author,
 * description, like and comment counts, like icon and comment preview from a StoryDetail. Every
 * click is routed through PositionClickListener to abstract handlers that subclasses implement.
 * Comment-preview and result callbacks either go to the StoryWallActionListener passed in at
 * construction or update the preview directly.
 */
package com.belraren.mobile.ui.wall.view.adapter;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.feed.view.FeedCommentView;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.wall.event2.CommentCallback;
import com.belraren.mobile.ui.wall.event2.IdCallback;
import com.belraren.mobile.ui.wall.playback.story.StoryDetail;
import com.belraren.mobile.widgets.dialog.sheet.SheetItem;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * wall中基础布局
 * 基础信息、基础点击、基础数据设置
 */

public abstract class WallItemViewHolder extends WallItemViewHolder2 implements FeedCommentView.CommentClickListener, IdCallback, CommentCallback {

    private static final String TAG = "WallItemViewHolder";

    /**
     * Used only as the load options for the author label image, where a listener resizes the label
     * once the image arrives.
     */
    ImageOptions loaderContext = new ImageOptions();

    protected List<SheetItem> actions;

    StoryWallActionListener listener;

    boolean rocketFlag;

    // 适配器中的评论预览视图
    FeedCommentView commentPreview;

    TextView tvAuthor;
    // 分享
    TextView tvShare;
    // 微波
    SimpleDraweeView imgIcRocket;
    // 点赞
    SimpleDraweeView imgIcLike;
    // 评论
    SimpleDraweeView imgIcComment;
    // 分享
    SimpleDraweeView imgIcShare;
    // 微波数量
    TextView tvRocketCount;
    // 用户微波数量
    TextView tvFeedUserRocketCount;
    // 点赞数量
    TextView tvLikeCount;
    // 评论数量
    TextView tvCommentCount;
    // 微波 操作View
    View storyRocketItem;
    // 点赞 操作View
    View storyLikeItem;
    // 评论 操作View
    View storyCommentItem;
    // 分享 操作View
    View storyShareItem;
    // 头像
    SimpleDraweeView imgAuthorAvatar;
    // 标签
    SimpleDraweeView imgAuthorLabel;
    // 描述
    TextView tvDescription;
    // 更多
    View imgFeedMore;

    /**
     * These three are copied from MutualInfo in bind and read later by updateLikeIcon and
     * bindCounts, so bind must set them before bindCounts runs.
     */
    boolean liked;
    long likeCount;
    long commentCount;

    /**
     * bindViews has to run before initListeners, because the listeners are attached to the views
     * it finds. The actions list is created last, so a subclass override of either method still
     * sees it as null.
     */
    public WallItemViewHolder(View itemView, StoryWallActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
        initListeners();
        actions = new ArrayList<>();
    }

    /**
     * Each handler is wrapped in PositionClickListener, so a click does nothing when the row has
     * no adapter position or the click counts as a double click. The comment icon passes true as
     * isRocketItem, while the comment count and the preview pass false.
     */
    protected void initListeners() {

        imgAuthorAvatar.setOnClickListener(new PositionClickListener((v, position) -> onAuthorClick()));

        tvAuthor.setOnClickListener(new PositionClickListener((v, position) ->onNicknameClick()));

        imgIcLike.setOnClickListener(new PositionClickListener((v, position) -> onLikeClick(v, position)));

        tvCommentCount.setOnClickListener(new PositionClickListener((v, position) -> onRocketOrCommentClick(v, false)));

        imgIcComment.setOnClickListener(new PositionClickListener((v, position) -> onRocketOrCommentClick(v, true)));

        commentPreview.setOnClickListener(new PositionClickListener((v, position) -> onRocketOrCommentClick(v, false)));
    }


    protected void bindViews(View view) {
        imgAuthorAvatar = (SimpleDraweeView) view.findViewById(R.id.img_author_avatar);
        tvAuthor = (TextView) view.findViewById(R.id.tv_author);
        imgAuthorLabel = (SimpleDraweeView) view.findViewById(R.id.img_author_label);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);

        imgFeedMore = view.findViewById(R.id.img_feed_more);

        storyRocketItem = view.findViewById(R.id.story_rocket_item);
        storyLikeItem = view.findViewById(R.id.story_like_item);
        storyCommentItem = view.findViewById(R.id.story_comment_item);
        storyShareItem = view.findViewById(R.id.story_share_item);

        imgIcRocket = (SimpleDraweeView) view.findViewById(R.id.img_ic_rocket);
        imgIcLike = (SimpleDraweeView) view.findViewById(R.id.img_ic_like);
        imgIcComment = (SimpleDraweeView) view.findViewById(R.id.img_ic_comment);
        imgIcShare = (SimpleDraweeView) view.findViewById(R.id.img_ic_share);

        tvFeedUserRocketCount = (TextView) view.findViewById(R.id.tv_feed_user_rocket_count);
        tvRocketCount = (TextView) view.findViewById(R.id.tv_rocket_count);
        tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
        tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);

        tvShare = (TextView) view.findViewById(R.id.tv_share);
        // The config flag is read only once per holder, when its views are bound, so holders
        // created earlier keep their visibility if the setting changes later.
        if (ConfigManager.getInstance().isRocketSystemEnabled()) {
            storyRocketItem.setVisibility(View.VISIBLE);
        } else {
            storyRocketItem.setVisibility(View.GONE);
        }

        // Find video comment preview
        commentPreview = (FeedCommentView) view.findViewById(R.id.comment_preview);
    }

    protected abstract void onAuthorClick();

    protected abstract void onNicknameClick();

    protected abstract void onRocketOrCommentClick(View v, boolean isRocketItem);

    protected abstract void onLikeClick(View v, int position);

    protected void onRocketClick(View v, int position) {
    }

    /**
     * An empty id returns before any icon is loaded, so a recycled row keeps its previous icon.
     * Example: if the bound liked is false but FollowCache has a state for the id and reports it
     * as followed, ic_feed_liked is shown.
     */
    private void updateLikeIcon(String storyId) {
        if (StringUtils.isEmpty(storyId)) {
            return;
        }
        boolean actuallyLiked = liked;
        // cached state takes precedence over the bound value
        if (FollowCache.getInstance().hasState(storyId)) {
            actuallyLiked = FollowCache.getInstance().isFollowed(storyId);
        }
        int likeResId = actuallyLiked ? R.drawable.ic_feed_liked : R.drawable.ic_feed_like;
        ImageLoaderHelper.getLoader().displayImage(likeResId, imgIcLike);
    }

    /**
     * Forwards to the listener's onCommentDelete. The overrides below each forward to a listener
     * method: link click to onCommentRemoved with the url, title click to onCommentLike, comment
     * click to onCommentReport, reply to onCommentReply.
     */
    public void onCommentDelete(WallItemCommentActionInfo actionInfo) {
        listener.onCommentDelete(actionInfo);
    }

    @Override
    public void onLinkClick(String url) {
        listener.onCommentRemoved(url);
    }

    @Override
    public void onTitleClick(WallItemCommentActionInfo actionInfo) {
        listener.onCommentLike(actionInfo);
    }

    @Override
    public void onCommentClick(WallItemCommentActionInfo actionInfo) {
        listener.onCommentReport(actionInfo);
    }

    @Override
    public void onReplyClick(WallItemCommentActionInfo actionInfo) {
        listener.onCommentReply(actionInfo);
    }

    /**
     * Returns without touching any view if the story is null, its id is empty, or its user or
     * mutual info is missing, so the row keeps whatever the last bound item left. The comment
     * preview is rebound only when the story has a video.
     */
    public void bind(StoryDetail story, int position) {
        if (story == null) {
            return;
        }
        String id = story.getStoryId();
        UserInfo userInfo = story.getUser();
        MutualInfo mutualInfo = story.getMutual();
        if (StringUtils.isEmpty(id) || userInfo == null || mutualInfo == null) {
            return;
        }
        liked = mutualInfo.liked;
        likeCount = mutualInfo.like_count;
        commentCount = mutualInfo.comment_count;

        bindAuthor(userInfo, story.getText());
        bindCounts(story);

        VideoInfo videoInfo = story.getVideo();
        // 评论
        List<FeedCommentInfo> comments = story.getComments();
        if (videoInfo != null) {
            WallItemCommentActionInfo actionInfo = WallItemCommentActionInfo.newInstance(videoInfo);
            // Bind comment preview with comment data
            bindComments(actionInfo, comments);
        }
    }

    protected void bindComments(WallItemCommentActionInfo actionInfo, List<FeedCommentInfo> comments) {
        commentPreview.setFeedComment(actionInfo, comments);
        commentPreview.setCommentClickCallback(this);
    }

    /**
     * A null user skips the avatar, nickname and label, but the description is still set.
     */
    private void bindAuthor(UserInfo userInfo, String videoInfoText) {
        if (userInfo != null) {
            // Avatar url
            ImageLoaderHelper.getLoader().displayImage(userInfo.avatar, imgAuthorAvatar);
            // userName
            if (!StringUtils.isEmpty(userInfo.nick_name)) {
                tvAuthor.setText(userInfo.nick_name);
            }
            UserInfo.LabelTypes newTypes = userInfo.new_type;
            // The label is shown only when new_type exists, its location contains "2" and its
            // image is non-empty. In every other case it is hidden so a recycled row doesn't show
            // a stale label.
            if (newTypes == null ||
                    StringUtils.isEmpty(newTypes.location) ||
                    !newTypes.location.contains("2") ||
                    StringUtils.isEmpty(newTypes.image)) {
                imgAuthorLabel.setVisibility(View.GONE);
            } else {
                imgAuthorLabel.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getLoader().displayImage(newTypes.image, imgAuthorLabel, loaderContext, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        // A missing image or zero height returns early, which also avoids dividing
                        // by zero in the ratio.
                        if (imageInfo == null || imageInfo.getHeight() == 0)
                            return;
                        // Width is scaled to keep the image's aspect at the layout's fixed height.
                        // Example: a 60x20 image gives ratio 3, so a params.height of 16 gives a
                        // width of 48.
                        float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                        ViewGroup.LayoutParams params = imgAuthorLabel.getLayoutParams();
                        params.width = (int) (params.height * ratio);
                        imgAuthorLabel.setLayoutParams(params);
                    }
                });
            }
        }
        // Setting an empty string when there is no text clears the description left by a
        // previously bound item.
        if (!StringUtils.isEmpty(videoInfoText)) {
            tvDescription.setText(videoInfoText);
        } else {
            tvDescription.setText("");
        }
    }

    /**
     * Counts come from the fields set in bind rather than from the story itself. Only the story id
     * is read, and it is used to pick the like icon.
     */
    protected void bindCounts(StoryDetail story) {
        updateLikeIcon(story.getStoryId());
        ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_feed_comment, imgIcComment);
        tvLikeCount.setText(String.valueOf(likeCount));
        tvCommentCount.setText(String.valueOf(commentCount));
    }

    /**
     * Writes the received value straight into the comment count text.
     */
    @Override
    public void onId(long localId) {
        tvCommentCount.setText(String.valueOf(localId));
    }

    @Override
    public void onCommentResult(@NonNull FeedCommentInfo info, boolean success) {
        if (commentPreview != null)
            commentPreview.updateComment(info, success);
    }
    
    /**
     * Converts a plain view click into an ItemClickListener call that carries the row's current
     * adapter position.
     */
    protected class PositionClickListener implements View.OnClickListener {

        ItemClickListener callback;
        
        public PositionClickListener(ItemClickListener callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or a layout update is
            // pending, and such clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // When AnimationHelper reports a double click, the click is dropped before the
            // callback runs.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            callback.onItemClick(v, position);
        }
    }

    
}
