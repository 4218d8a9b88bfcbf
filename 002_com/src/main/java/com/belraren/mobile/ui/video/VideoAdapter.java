/*
 * Supplies the pages of a vertical video pager and keeps each page's cover, author, music, topic,
 * ad and count views in step with a shared list of VideoInfo items. Pages are built or reused in
 * instantiateItem, tagged with their list index, and put back in a reuse queue by destroyItem
 * after their TextureView is released. The page the pager reports as primary is the target of
 * every click, play-state change and hint bubble, while update methods reach its neighbours
 * through findViewWithTag(index ± 1). Like, follow and favor changes are reflected locally at once
 * and passed to the VideoActionListener, with LikeCache, FollowCache and LikeSyncCache deciding
 * which states to apply or report. A timed bubble cycle (like, then follow, then comment) runs on
 * the primary page after activatePage.
 */
package com.belraren.mobile.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.p;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.library.util.NetworkUtils;
import app.log.StringUtils;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.TagInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.cache.FollowCache;
import com.belraren.mobile.ui.cache.LikeCache;
import com.belraren.mobile.ui.cache.LikeSyncCache;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.view.MarqueeText;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.disc.DiscView;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.AnimationHelper;
import com.belraren.mobile.util.ClickFilter;
import com.belraren.mobile.util.CountFormatter;
import app.util.DensityUtils;
import com.belraren.mobile.util.LinkRouter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.widgets.FavorLayout;
import com.belraren.mobile.widgets.PraiseAnimator;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.EditTextDialog;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

public class VideoAdapter extends PagerAdapter implements View.OnClickListener, VideoItemView.OnGestureListener {

    /**
     * Options for the video cover, the author badge and the top banner images; left with its
     * default settings.
     */
    ImageOptions imageOptions;

    /**
     * Avatar options configured with the default avatar placeholder.
     */
    ImageOptions avatarOptions;
    /**
     * 作品列表.
     **/
    private List<VideoInfo> videos;
    /**
     * 当前听歌状态的View，包括（播放、或者暂停状态）
     **/
    private VideoItemView primaryView;
    /**
     * 最近一次激活播放的View
     **/
    private VideoItemView pausedView;
    /**
     * 为true时已有页面保持不变，否则重建页面
     **/
    boolean refreshRequired;

    /**
     * Stored by setAdvertiseInfo; page ads are read from each item's own advertising list instead.
     */
    private Advertisement.AdvertiseInfo advertiseInfo;

    private Context context;

    private Handler handler;

    /**
     * Pending delayed follow request from the follow button; kept so reset() can remove it from
     * the handler.
     */
    private Runnable followRunnable;

    /**
     * Pending step of the hint cycle, posted on the primary view; cancelHint removes only this
     * one.
     */
    private Runnable hintRunnable;
    /**
     * Per-stage runnables that end a shown bubble; the remind clicks in onClick remove and re-post
     * them at once.
     */
    private HintAnimRunnable praiseAnim;
    private HintAnimRunnable followAnim;
    private HintAnimRunnable commentAnim;
    private int hintCount;
    /**
     * Together with recordingId, decides in setDescriptionText whether the description gets an
     * edit icon (mode 1 only).
     */
    private int mode;
    /**
     * Recording to jump to; when a page for it is built and VideoNavigation asks for comments,
     * they are opened once.
     */
    private String recordingId;
    /**
     * Base and range for the random heat bonus shown after a like: the bonus is 100 + random ×
     * 400, so 100 to 499.
     */
    private final int baseHot = 100;
    private final int hotRange = 400;

    /**
     * 回收的view
     **/
    private LinkedList<View> recycledViews = new LinkedList<>();

    /**
     * 视频播放事件监听.
     **/
    VideoActionListener listener;

    /**
     * Must be set before pages are built or gestures arrive, since those paths call the listener
     * without a null check.
     */
    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * The handler is bound to the context's main looper, so the delayed follow request runs on the
     * UI thread.
     */
    public VideoAdapter(Context context, int mode, String recordingId) {
        this.context = context;
        videos = new ArrayList<>();
        this.mode = mode;
        this.recordingId = recordingId;
        imageOptions = new ImageOptions();
        avatarOptions = new ImageOptions();
        avatarOptions.setPlaceholder(R.drawable.icon_personal_def_avatar);
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 更新列表数据.
     **/
    public void updateData(List<VideoInfo> data, boolean clearBefore, boolean refresh) {
        // Read later by getItemPosition: false makes notifyDataSetChanged drop and rebuild every
        // page.
        refreshRequired = refresh;
        if (clearBefore) videos.clear();
        videos.addAll(data);
        if (refresh == false) {
            // Pages are about to be rebuilt, so the last playing page is returned to its stopped
            // look first.
            resetPausedView();
        }
        //刷新列表
        notifyDataSetChanged();
    }

    /**
     * 更新广告参数
     *
     * @param advertiseInfo 广告参数
     */
    public void setAdvertiseInfo(Advertisement.AdvertiseInfo advertiseInfo) {
        this.advertiseInfo = advertiseInfo;
    }

    /**
     * 删除视频
     **/
    public boolean removeVideo(int position) {
        // Forcing a full rebuild matters because every later item shifts down one index: removing
        // index 2 of 5 turns items 3 and 4 into 2 and 3, and their pages must be re-tagged.
        boolean result = false;
        this.refreshRequired = false;
        if (position >= 0 && position <= videos.size() - 1) {
            //移除数据
            videos.remove(position);
            result = true;
            //把暂停view的数据状态清空
            resetPausedView();
            //刷新view
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * 页面激活.
     **/
    public void activatePage(int position) {
        // Applies only when the primary page is the one at this index; otherwise nothing starts.
        if (primaryView != null) {
            ViewHolder holder = (ViewHolder) primaryView.getViewHolder();
            if (holder.position == position) {
                // playState 1 is what later allows updatePrimaryState to restart the animations on
                // resume.
                holder.playState = 1;
                holder.backgroundView.setVisibility(View.GONE);
                holder.discView.startRotate();
                holder.musicText.startScroll();
                holder.favorParams.start();
                startHintCycle();
                // Remembered so resetPausedView can stop this page's animations after the pager
                // moves on.
                pausedView = primaryView;
            }
        }
    }

    /**
     * 设置播放视图的可见性.
     **/
    public void setPlayerVisible(boolean visible) {
        if (primaryView != null) {
            ViewHolder holder = (ViewHolder) primaryView.getViewHolder();
            if (visible) {
                // The pause view is passed to ClickFilter.guard only when it is being shown.
                ClickFilter.guard(holder.pauseView);
            }
            holder.pauseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 展示背景图片.
     **/
    public void showBackground() {
        if (primaryView != null) {
            ViewHolder holder = (ViewHolder) primaryView.getViewHolder();
            holder.backgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置暂停的view
     **/
    public void resetPausedView() {
        // Puts the page back to its stopped look: cover visible, pause icon hidden, disc, marquee
        // and floating notes stopped.
        if (pausedView != null) {
            ViewHolder viewHolder = (ViewHolder) pausedView.getViewHolder();
            viewHolder.playState = -1;
            viewHolder.backgroundView.setVisibility(View.VISIBLE);
            viewHolder.pauseView.setVisibility(View.GONE);
            viewHolder.discView.stopRotate();
            viewHolder.musicText.stopScroll();
            viewHolder.favorParams.stop();
        }
    }

    /**
     * 取消提示气泡定时器.
     **/
    public void cancelHintTimer() {
        // Removes only the pending cycle step; a bubble already showing ends through its own
        // HintAnimRunnable.
        cancelHint();
    }

    /**
     * 重置听歌中的view.
     **/
    public void resetPrimaryView() {
        // Same reset as resetPausedView, but applied to the current primary page.
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            viewHolder.playState = -1;
            viewHolder.backgroundView.setVisibility(View.VISIBLE);
            viewHolder.pauseView.setVisibility(View.GONE);
            viewHolder.discView.stopRotate();
            viewHolder.musicText.stopScroll();
            viewHolder.favorParams.stop();
        }
    }

    /**
     * 更新播放中的状态.
     **/
    public void updatePrimaryState(int playState) {
        // Animations restart only when the caller reports playing and the page was already
        // activated (playState 1); any other combination stops them, so a resume before
        // activatePage leaves the page still.
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            if (playState == 1
                    && viewHolder.playState == 1) {
                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.discView.startRotate();
                viewHolder.musicText.startScroll();
                viewHolder.favorParams.start();
            } else {
                viewHolder.discView.stopRotate();
                viewHolder.musicText.stopScroll();
                viewHolder.favorParams.stop();
            }
        }
    }

    /**
     * Counts the primary page's item only; the count never goes below zero on decrement.
     */
    public void updateCommentCount(boolean increase) {
        if (primaryView == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
        int pos = viewHolder.position;
        if (pos < 0 || pos >= videos.size()) {
            return;
        }
        if (videos.get(pos).aside == null) {
            return;
        }
        if (increase) {
            // Changes the shared model as well, so a page rebuilt later shows the new count.
            videos.get(pos).aside.comment_count++;
        } else {
            if (videos.get(pos).aside.comment_count > 0) {
                videos.get(pos).aside.comment_count--;
            }
        }
        viewHolder.commentCountText.setText(CountFormatter.format(videos.get(pos).aside.comment_count));
    }

    /**
     * 更新关注状态.
     **/
    public void updateFollowState(View parent, String userId, boolean follow) {
        // Updates the primary page and its neighbours at index − 1 and + 1, the ones found by
        // their integer tag; pages built later take the state from FollowCache in instantiateItem.
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            int position = viewHolder.position;
            applyFollowState(viewHolder, userId, follow);
            int previous = position - 1;
            if (previous >= 0) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(previous);
                if (itemView != null) {
                    applyFollowState((ViewHolder) itemView.getViewHolder(), userId, follow);
                }
            }
            int next = position + 1;
            if (next < videos.size()) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(next);
                if (itemView != null) {
                    applyFollowState((ViewHolder) itemView.getViewHolder(), userId, follow);
                }
            }
        }
    }

    /**
     * 应用关注状态.
     **/
    public void applyFollowState(ViewHolder viewHolder, String userId, boolean follow) {
        if (viewHolder == null) {
            return;
        }
        // Re-enables the follow button that the follow click disabled, even when the author does
        // not match.
        int position = viewHolder.position;
        if (position >= 0 && position < videos.size()) {
            viewHolder.followButton.setEnabled(true);
            UserInfo userInfo = videos.get(position).recording_author;
            if (userInfo == null || StringUtils.isEmpty(userInfo.user_id)) {
                return;
            }
            // Only pages whose author matches userId change: following hides the button,
            // unfollowing shows it and rewinds its animation to the first frame.
            if (userInfo.user_id.equals(userId)) {
                viewHolder.followButton.setVisibility(follow ? View.INVISIBLE : View.VISIBLE);
                userInfo.followed = follow;
                if (!follow && viewHolder.followButton.getBackground() != null) {
                    // The background is the animation drawable that instantiateItem sets, so the
                    // cast holds.
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.followButton.getBackground();
                    AnimationHelper.selectFrame(drawable, 0);
                }
            }
        }
    }

    /**
     * 刷新喜欢状态.
     **/
    public void refreshLikeStates(View parent) {
        // Same neighbour walk as updateFollowState, but each page re-reads LikeCache.
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            int position = viewHolder.position;
            applyLikeState(viewHolder);
            int previous = position - 1;
            if (previous >= 0) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(previous);
                if (itemView != null) {
                    applyLikeState((ViewHolder) itemView.getViewHolder());
                }
            }
            int next = position + 1;
            if (next < videos.size()) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(next);
                if (itemView != null) {
                    applyLikeState((ViewHolder) itemView.getViewHolder());
                }
            }
        }
    }

    /**
     * 应用喜欢状态，如果有变化，则在页面展示.
     **/
    public void applyLikeState(ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        int position = viewHolder.position;
        // Nothing changes unless LikeCache holds an entry for this recording; setLikeState then
        // adjusts the count only when the state differs.
        if (position >= 0 && position < videos.size()) {
            String recordingId = videos.get(position).recording_id;
            viewHolder.praiseButton.setEnabled(true);
            if (LikeCache.contains(recordingId)) {
                boolean liked = LikeCache.isLiked(recordingId);
                setLikeState(viewHolder, liked);
            }
        }
    }

    /**
     * 更新收藏状态.
     **/
    public void updateFavorState(View parent, String recordingId, boolean favor) {
        // Scans from the end and stops at the first match, so with duplicate ids only the last
        // copy is changed.
        if (videos == null) {
            return;
        }
        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoInfo info = videos.get(i);
            if (info != null && StringUtils.equals(recordingId, info.recording_id)) {
                if (info.aside != null) info.aside.favored = favor;
                applyFavorState(parent, favor, i);
                break;
            }
        }
    }

    /**
     * A page is updated only when the changed index is the primary page or one of its immediate
     * neighbours; otherwise only the model flag changes.
     */
    private void applyFavorState(View parent, boolean favor, int position) {
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            int currentIndex = viewHolder.position;
            int previousIndex = currentIndex - 1;
            int nextIndex = currentIndex + 1;
            if (position == currentIndex) {
                viewHolder.collectButton.setSelected(favor);
            } else if (position == previousIndex) {
                // Guards index 0, where there is no previous page.
                if (previousIndex >= 0) {
                    VideoItemView itemView = (VideoItemView) parent.findViewWithTag(previousIndex);
                    if (itemView != null) {
                        ((ViewHolder) itemView.getViewHolder()).collectButton.setSelected(favor);
                    }
                }
            } else if (position == nextIndex && nextIndex < videos.size()) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(nextIndex);
                if (itemView != null) {
                    ((ViewHolder) itemView.getViewHolder()).collectButton.setSelected(favor);
                }
            }
        }
    }

    /**
     * 更新描述信息.
     **/
    public void updateDescription(View parent, String recordingId, String description) {
        // Scans from the end for the last item with this id, stores the text in the model and
        // refreshes its page if visible.
        if (videos == null) {
            return;
        }
        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoInfo info = videos.get(i);
            if (info != null && StringUtils.equals(recordingId, info.recording_id)) {
                info.description = description;
                applyDescription(parent, description, i);
                break;
            }
        }
    }

    /**
     * Same primary-or-neighbour rule as applyFavorState, but sets the description text through
     * setDescriptionText so the edit icon rule applies.
     */
    private void applyDescription(View parent, String description, int position) {
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            int currentIndex = viewHolder.position;
            int previousIndex = currentIndex - 1;
            int nextIndex = currentIndex + 1;
            if (position == currentIndex) {
                setDescriptionText(viewHolder.descriptionText, description);
            } else if (position == previousIndex) {
                if (previousIndex >= 0) {
                    VideoItemView itemView = (VideoItemView) parent.findViewWithTag(previousIndex);
                    if (itemView != null) {
                        setDescriptionText(((ViewHolder) itemView.getViewHolder()).descriptionText, description);
                    }
                }
            } else if (position == nextIndex && nextIndex < videos.size()) {
                VideoItemView itemView = (VideoItemView) parent.findViewWithTag(nextIndex);
                if (itemView != null) {
                    setDescriptionText(((ViewHolder) itemView.getViewHolder()).descriptionText, description);
                }
            }
        }
    }

    /**
     * Counter only; instantiateItem sets it back to zero each time a page is built.
     */
    public void incrementHintCount() {
        hintCount++;
    }

    /**
     * Stage 0 is the start; after its delay it runs the like bubble (stage 1).
     */
    private void startHintCycle() {
        scheduleHint(0);
    }

    /**
     * 安排气泡提示定时器.
     *
     * @param now 当前正在循环哪个
     */
    private void scheduleHint(int now) {
        // Only one cycle step is ever pending: the earlier one is removed before the next is
        // posted.
        cancelHint();
        if (primaryView != null) {
            final int next = now + 1;
            int delay = 0;
            // The delay is 5000 ms before stage 1 and 3000 ms before stages 2 and 3; any other
            // stage, such as 3 after the comment bubble, gets 0 and posts runHint(4), which
            // matches no case and so ends the cycle.
            switch (now) {
                //初始5秒
                case 0:
                    delay = 5000;
                    break;
                //第二轮3秒
                case 1:
                case 2:
                    delay = 3000;
                    break;
            }
            // Captures next, the stage to run, so a later scheduleHint cannot change which stage
            // this post runs.
            hintRunnable = () -> runHint(next);
            primaryView.postDelayed(hintRunnable, delay);
        }
    }

    /**
     * 取消定时器.
     **/
    private void cancelHint() {
        if (primaryView != null && hintRunnable != null) {
            primaryView.removeCallbacks(hintRunnable);
        }
    }

    /**
     * 执行定时任务.
     **/
    private void runHint(int now) {
        // Bails out if the pager has no primary page or the page has no holder.
        if (primaryView == null) return;
        ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
        if (viewHolder == null) return;
        int position = viewHolder.position;
        // Stage 1 is the like bubble, stage 2 the follow bubble and stage 3 the comment bubble; a
        // stage already done by the user is skipped.
        switch (now) {
            case 1:
                if (videos != null && position >= 0 && position < videos.size()) {
                    VideoInfo videoInfo = videos.get(position);
                    if (videoInfo != null && videoInfo.aside != null) {
                        // Already liked: skip straight to scheduling stage 2 after 3000 ms; this
                        // break leaves the switch.
                        if (videoInfo.aside.liked) {
                            scheduleHint(now);
                            break;
                        }
                    }
                }
                // Swaps the like button for its bubble and loops the bubble's frame animation;
                // after 6720 ms the HintAnimRunnable swaps back and schedules stage 2.
                if (viewHolder.praiseRemind != null) {
                    viewHolder.praiseRemind.setVisibility(View.VISIBLE);
                    viewHolder.praiseButton.setVisibility(View.INVISIBLE);
                    // The background is set only once per view, so a reused page keeps the
                    // drawable from before.
                    if (viewHolder.praiseRemind.getBackground() == null) {
                        viewHolder.praiseRemind.setBackgroundResource(R.drawable.ic_praise_remind_anim);
                    }
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.praiseRemind.getBackground();
                    if (drawable != null) {
                        drawable.setOneShot(false);
                        drawable.start();
                        praiseAnim = new HintAnimRunnable(drawable, viewHolder.praiseRemind, viewHolder.praiseButton, now);
                        viewHolder.praiseRemind.postDelayed(praiseAnim, 6720);
                    }
                }
                break;
            case 2:
                if (videos != null && position >= 0 && position < videos.size()) {
                    VideoInfo videoInfo = videos.get(position);
                    if (videoInfo != null && videoInfo.recording_author != null) {
                        // Already following the author: skip to stage 3 after 3000 ms.
                        if (videoInfo.recording_author.followed) {
                            scheduleHint(now);
                            break;
                        }
                    }
                }
                // Shows the follow bubble for 3000 ms, then its HintAnimRunnable schedules stage
                // 3.
                if (viewHolder.followRemind != null) {
                    viewHolder.followRemind.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setVisibility(View.INVISIBLE);
                    if (viewHolder.followRemind.getBackground() == null) {
                        viewHolder.followRemind.setBackgroundResource(R.drawable.ic_follow_anim);
                    }
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.followRemind.getBackground();
                    if (drawable != null) {
                        drawable.setOneShot(false);
                        drawable.start();
                        followAnim = new HintAnimRunnable(drawable, viewHolder.followRemind, viewHolder.followButton, now);
                        viewHolder.followRemind.postDelayed(followAnim, 3000);
                    }
                }
                break;
            case 3:
                if (videos != null && position >= 0 && position < videos.size()) {
                    VideoInfo videoInfo = videos.get(position);
                    if (videoInfo != null && videoInfo.aside != null) {
                        // A commented value of 1 ends the cycle with no bubble and no further
                        // step.
                        if (videoInfo.aside.commented == 1) {
                            break;
                        }
                    }
                }
                // Shows the comment bubble for 4440 ms; its HintAnimRunnable then calls
                // scheduleHint(3), which ends the cycle as traced above.
                if (viewHolder.commentRemind != null) {
                    viewHolder.commentRemind.setVisibility(View.VISIBLE);
                    viewHolder.commentButton.setVisibility(View.INVISIBLE);
                    if (viewHolder.commentRemind.getBackground() == null) {
                        viewHolder.commentRemind.setBackgroundResource(R.drawable.ic_comment_remind_anim);
                    }
                    AnimationDrawable drawable = (AnimationDrawable) viewHolder.commentRemind.getBackground();
                    if (drawable != null) {
                        drawable.setOneShot(false);
                        drawable.start();
                        commentAnim = new HintAnimRunnable(drawable, viewHolder.commentRemind, viewHolder.commentButton, now);
                        viewHolder.commentRemind.postDelayed(commentAnim, 4440);
                    }
                }
                break;
        }
    }

    public VideoInfo getVideoInfo(int position) {
        // Returns null for any index outside the list, including when the list is empty.
        if (position >= 0 && position < getCount()) {
            return videos.get(position);
        }
        return null;
    }

    /**
     * 释放SurfaceTexture.
     **/
    public void releaseTexture(VideoItemView itemView) {
        // Expects the page's first child to be a FrameLayout holding the TextureView as its own
        // first child; any other layout is left untouched.
        if (itemView == null) return;
        View childAt = itemView.getChildAt(0);
        if (childAt == null) return;
        if (childAt instanceof FrameLayout) {
            View texture = ((FrameLayout) childAt).getChildAt(0);
            if (texture == null) return;
            if (texture instanceof TextureView) {
                ((FrameLayout) childAt).removeView(texture);
                if (((TextureView) texture).getSurfaceTexture() != null) {
                    ((TextureView) texture).getSurfaceTexture().release();
                }
                VideoPlayerManager.getInstance().recycle((TextureView) texture);
            }
        }
    }

    public void setContentVisible(boolean visible) {
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            viewHolder.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 重置数据，清除所有数据列表.
     */
    public void reset() {
        // Releases the playing texture, removes a pending follow request and empties the list;
        // pausedView is forgotten so resetPausedView does nothing until a page is activated again.
        if (primaryView != null) {
            releaseTexture(primaryView);
        }
        if (handler != null) {
            handler.removeCallbacks(followRunnable);
        }
        if (videos != null) {
            videos.clear();
        }
        pausedView = null;
    }

    /**
     * A null argument is ignored, so the current primary view stays.
     */
    public void setPrimaryView(VideoItemView itemView) {
        if (itemView != null) {
            this.primaryView = itemView;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this each time the current page changes, which keeps every primary-page
        // method pointed at the page on screen.
        primaryView = (VideoItemView) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_UNCHANGED keeps existing pages on notifyDataSetChanged; POSITION_NONE makes the
        // pager destroy and rebuild all of them.
        if (refreshRequired) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder viewHolder;
        VideoItemView itemView;
        // Reuses the oldest page from the queue that destroyItem fills; only a new page is
        // inflated and has its holder bound.
        if (recycledViews.size() == 0) {
            itemView = (VideoItemView) LayoutInflater.from(context).inflate(R.layout.item_video, null);
            viewHolder = new ViewHolder();
            initViewHolder(itemView, viewHolder);
            itemView.setViewHolder(viewHolder);
        } else {
            itemView = (VideoItemView) recycledViews.removeFirst();
            viewHolder = (ViewHolder) itemView.getViewHolder();
            itemView.reset();
        }
        //关闭气泡提示
        viewHolder.followRemind.setVisibility(View.GONE);
        viewHolder.praiseRemind.setVisibility(View.GONE);
        viewHolder.commentRemind.setVisibility(View.GONE);
        //数据
        viewHolder.position = position;
        // A fresh page starts stopped (-1) until activatePage marks it playing.
        viewHolder.playState = -1;
        VideoInfo item = videos.get(position);
        String myUserId = LoginManager.getInstance().getUserId();
        hintCount = 0;

        if (item != null) {
            if (!TextUtils.isEmpty(item.description)) {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionText.setVisibility(View.GONE);
            }
            // Called even for empty text, because in edit mode setDescriptionText shows the view
            // with only the edit icon.
            setDescriptionText(viewHolder.descriptionText, item.description);
            final ViewHolder holderRef = viewHolder;
            // When the cover loads, the two values read from the image info are compared and one
            // of two options is applied to the view's hierarchy.
            ImageLoaderHelper.getInstance().load(item.static_cover_url, viewHolder.videoImage,
                    imageOptions, new com.facebook.drawee.controller.b<com.facebook.imagepipeline.e.f>() {
                        @Override
                        public void a(String s, @Nullable com.facebook.imagepipeline.e.f imageInfo, @Nullable Animatable animatable) {
                            if (imageInfo != null) {
                                com.facebook.drawee.generic.a_2 hierarchy =
                                        (com.facebook.drawee.generic.a_2) holderRef.videoImage.getHierarchy();
                                if (hierarchy != null) {
                                    int width = imageInfo.a();
                                    int height = imageInfo.b();
                                    if (width < height) {
                                        hierarchy.a(p.c_2.g_3);
                                    } else {
                                        hierarchy.a(p.c_2.c);
                                    }
                                }
                            }
                        }
                    });
        }

        //话题
        TextView[] topicViews = new TextView[]{viewHolder.topicView1, viewHolder.topicView2, viewHolder.topicView3};
        // Up to three topics are shown; each text is '#' plus the name, with only the '#' coloured
        // yellow (span 0 to 1).
        for (int i = 0; i < topicViews.length; i++) {
            if (item != null && !StringUtils.isEmpty(item.topics) && i < item.topics.size()) {
                topicViews[i].setVisibility(View.VISIBLE);
                String topicContent = String.format("#%s", item.topics.get(i).name);
                SpannableString spannableString = new SpannableString(topicContent);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_yellow)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                topicViews[i].setText(spannableString);
            } else {
                topicViews[i].setVisibility(View.GONE);
            }
        }

        // Share is the default; the author's own video swaps share and its count for the option
        // button further down.
        viewHolder.shareButton.setVisibility(View.VISIBLE);
        viewHolder.shareCountText.setVisibility(View.VISIBLE);
        viewHolder.optionButton.setVisibility(View.GONE);
        //用户信息
        if (item != null && item.recording_author != null) {
            viewHolder.userNameText.setText(String.format("@%s", item.recording_author.nick_name));
            int width = cn.qqtheme.framework.d.b.a(context, 30f);
            if (StringUtils.isEmpty(item.recording_author.avatar)) {
                viewHolder.userAvatar.setActualImageResource(R.drawable.icon_personal_def_avatar);
            } else {
                ImageLoaderHelper.getInstance().load(item.recording_author.avatar, viewHolder.userAvatar,
                        new com.facebook.imagepipeline.common.d(width, width));
            }
            // A cached follow state wins over the server value and is written back into the model.
            if (FollowCache.contains(item.recording_author.user_id)) {
                item.recording_author.followed = FollowCache.isFollowed(item.recording_author.user_id);
            }
            viewHolder.followButton.setVisibility(item.recording_author.followed ? View.INVISIBLE : View.VISIBLE);
            if (!StringUtils.isEmpty(myUserId) && myUserId.equals(item.recording_author.user_id)) {
                viewHolder.shareButton.setVisibility(View.GONE);
                viewHolder.shareCountText.setVisibility(View.GONE);
                viewHolder.optionButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.followButton.setVisibility(View.INVISIBLE);
            viewHolder.userAvatar.setActualImageResource(R.drawable.icon_personal_def_avatar);
        }
        viewHolder.followButton.setEnabled(true);
        // Resets the follow animation to frame 0 so a reused page does not keep the played follow
        // animation.
        if (viewHolder.followButton.getBackground() == null) {
            viewHolder.followButton.setBackgroundResource(R.drawable.ic_do_follow_anim);
        }
        if (viewHolder.followButton.getBackground() != null) {
            AnimationDrawable drawable = (AnimationDrawable) viewHolder.followButton.getBackground();
            AnimationHelper.selectFrame(drawable, 0);
        }
        //音乐信息
        if (item.song_info != null) {
            if (item.singer_info != null) {
                viewHolder.musicText.setText(item.song_info.name + " - " + item.singer_info.name);
            } else {
                viewHolder.musicText.setText(item.song_info.name);
            }
            int width = cn.qqtheme.framework.d.b.a(context, 30f);
            if (StringUtils.isEmpty(item.song_info.cover)) {
                viewHolder.discImage.setActualImageResource(R.drawable.icon_disc);
            } else {
                ImageLoaderHelper.getInstance().load(item.song_info.cover, viewHolder.discImage,
                        new com.facebook.imagepipeline.common.d(width, width));
            }
        } else {
            if (item.recording_author != null) {
                viewHolder.musicText.setText(context.getResources().getString(R.string.creative_music, item.recording_author.nick_name));
            }
            viewHolder.discImage.setActualImageResource(R.drawable.icon_disc);
        }
        //喜欢状态
        viewHolder.hotCount = 0;
        // hotCount holds the server heat value so a like can show a temporary bonus and an unlike
        // can restore it.
        if (item.aside != null) {
            viewHolder.hotCount = item.aside.hot_count;
            // Syncs a cached like state into the model and nudges the count by one, never below
            // zero: like_count 10 with a cached like the server did not have becomes 11.
            if (LikeCache.contains(item.recording_id)) {
                boolean liked = LikeCache.isLiked(item.recording_id);
                if (item.aside.liked != liked) {
                    item.aside.liked = liked;
                    if (liked) {
                        item.aside.like_count += 1;
                    } else {
                        item.aside.like_count -= 1;
                    }
                    if (item.aside.like_count < 0) {
                        item.aside.like_count = 0;
                    }
                }
            }
            viewHolder.praiseButton.setEnabled(true);
            viewHolder.praiseButton.setSelected(item.aside.liked);
            viewHolder.collectButton.setSelected(item.aside.favored);
            // A liked video shows the praise animation's last frame; otherwise frame 0.
            viewHolder.favorAnimator.showFrame(item.aside.liked ? viewHolder.favorAnimator.getFrameCount() - 1 : 0);
            viewHolder.likeCountText.setText(CountFormatter.format(item.aside.like_count));
            viewHolder.commentCountText.setText(CountFormatter.format(item.aside.comment_count));
            viewHolder.shareCountText.setText(CountFormatter.format(item.aside.share_count));
            viewHolder.hotCountText.setText(CountFormatter.format(item.aside.hot_count));

            if (!TextUtils.isEmpty(item.aside.hot_type)) {
                viewHolder.hotTypeView.setVisibility(View.VISIBLE);
                // hot_type is parsed as a colour and painted as a solid fill with 4 dp rounded
                // corners; the eight radii are the x and y radius of each of the four corners.
                int radius = DensityUtils.dpToPx(4f, context);
                float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                RectF inset = new RectF(0, 0, 0, 0);
                float[] innerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0,};
                RoundRectShape rr = new RoundRectShape(outerRadii, inset, innerRadii);
                ShapeDrawable drawable = new ShapeDrawable(rr);
                drawable.getPaint().setColor(Color.parseColor(item.aside.hot_type));
                drawable.getPaint().setAntiAlias(true);
                drawable.getPaint().setStyle(Paint.Style.FILL);
                viewHolder.hotTypeView.setBackground(drawable);
            } else {
                viewHolder.hotTypeView.setVisibility(View.GONE);
            }
        }
        //广告
        Advertisement.AdvertiseInfo advertiseInfo;
        // Only the first advertising entry is used; its colour strings are prefixed with '#'
        // before parsing.
        if (!StringUtils.isEmpty(item.advertising) && (advertiseInfo = item.advertising.get(0)) != null) {
            ImageLoaderHelper.getInstance().load(advertiseInfo.image, viewHolder.adIcon, 0);
            viewHolder.adIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(advertiseInfo.rank)) {
                viewHolder.adTitle.setText(advertiseInfo.rank);
                viewHolder.adTitle.setTextColor(Color.parseColor("#" + advertiseInfo.rank_hex));
                viewHolder.adTitle.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(advertiseInfo.ticket)) {
                viewHolder.adMessage.setText(advertiseInfo.ticket);
                viewHolder.adMessage.setTextColor(Color.parseColor("#" + advertiseInfo.ticket_hex));
                viewHolder.adMessage.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.adIcon.setVisibility(View.GONE);
            viewHolder.adTitle.setVisibility(View.GONE);
            viewHolder.adMessage.setVisibility(View.GONE);
        }
        viewHolder.userCustomImage.setVisibility(View.GONE);
        // The author badge is shown only when the author's new_type has an image and its location
        // contains "2".
        if (item.recording_author != null && item.recording_author.new_type != null
                && !TextUtils.isEmpty(item.recording_author.new_type.image)
                && item.recording_author.new_type.location != null
                && item.recording_author.new_type.location.contains("2")) {
            viewHolder.userCustomImage.setVisibility(View.VISIBLE);
            final ViewHolder holderRef = viewHolder;
            ImageLoaderHelper.getInstance().load(item.recording_author.new_type.image, viewHolder.userCustomImage,
                    imageOptions, new com.facebook.drawee.controller.b<com.facebook.imagepipeline.e.f>() {
                        // Keeps the badge's layout height and sets its width from the ratio a() /
                        // b() of the image info: 300 / 100 = 3.0 with a 60 px height gives 180 px;
                        // a b() of 0 is skipped.
                        @Override
                        public void a(String s, @Nullable com.facebook.imagepipeline.e.f imageInfo, @Nullable Animatable animatable) {
                            if (imageInfo != null && imageInfo.b() != 0) {
                                float scale = (float) imageInfo.a() / imageInfo.b();
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holderRef.userCustomImage.getLayoutParams();
                                lp.width = (int) (scale * lp.height);
                                holderRef.userCustomImage.setLayoutParams(lp);
                            }
                        }
                    });
        }
        String topBannerImage = null;
        // The first tag whose location is 1 supplies the top banner image.
        if (item.tags != null && item.tags.size() > 0) {
            for (TagInfo tagInfo : item.tags) {
                if (tagInfo != null && tagInfo.location == 1) {
                    topBannerImage = tagInfo.image;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(topBannerImage)) {
            viewHolder.customImage.setVisibility(View.GONE);
        } else {
            viewHolder.customImage.setVisibility(View.VISIBLE);
            final ViewHolder holderRef = viewHolder;
            ImageLoaderHelper.getInstance().load(topBannerImage, viewHolder.customImage,
                    imageOptions, new com.facebook.drawee.controller.b<com.facebook.imagepipeline.e.f>() {
                        @Override
                        public void a(String s, @Nullable com.facebook.imagepipeline.e.f imageInfo, @Nullable Animatable animatable) {
                            // Same width-from-ratio sizing as the author badge.
                            if (imageInfo != null && imageInfo.b() != 0) {
                                float scale = (float) imageInfo.a() / imageInfo.b();
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holderRef.customImage.getLayoutParams();
                                lp.width = (int) (scale * lp.height);
                                holderRef.customImage.setLayoutParams(lp);
                            }
                        }
                    });
        }
        //定位到指定recording
        if (StringUtils.equals(recordingId, item.recording_id) && VideoNavigation.state.openComments) {
            VideoNavigation.state.openComments = false;
            listener.openComments(Long.valueOf(item.recording_id), item.small_static_cover_url);
        }
        //事件
        itemView.setOnGestureListener(this);
        viewHolder.followButton.setOnClickListener(this);
        viewHolder.followRemind.setOnClickListener(this);
        viewHolder.topicView1.setOnClickListener(this);
        viewHolder.topicView2.setOnClickListener(this);
        viewHolder.topicView3.setOnClickListener(this);
        viewHolder.praiseButton.setOnClickListener(this);
        viewHolder.collectButton.setOnClickListener(this);
        viewHolder.praiseRemind.setOnClickListener(this);
        viewHolder.userAvatar.setOnClickListener(this);
        viewHolder.userNameText.setOnClickListener(this);
        viewHolder.discImage.setOnClickListener(this);
        viewHolder.commentButton.setOnClickListener(this);
        viewHolder.commentRemind.setOnClickListener(this);
        viewHolder.shareButton.setOnClickListener(this);
        viewHolder.optionButton.setOnClickListener(this);
        viewHolder.adIcon.setOnClickListener(this);

        // The integer tag is how updateFollowState and the other neighbour updates find this page
        // with findViewWithTag.
        itemView.setTag(position);
        container.addView(itemView);
        return itemView;
    }

    private void initViewHolder(VideoItemView itemView, ViewHolder viewHolder) {
        // Looks up every child view once per inflated page and stores it in the holder, so reused
        // pages skip these lookups.
        final View background = itemView.findViewById(R.id.video_background);//视频背景图-1
        final View contentView = itemView.findViewById(R.id.video_content);//视频播放布局-2
        final View followButton = itemView.findViewById(R.id.follow_layout);//关注按钮-3
        final SimpleDraweeView videoImage = (SimpleDraweeView) itemView.findViewById(R.id.video_image);//播放前封面-4
        final SimpleDraweeView userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);//用户头像-5
        final SimpleDraweeView discImage = (SimpleDraweeView) itemView.findViewById(R.id.disc_image);//音乐碟片封面
        final DiscView discView = (DiscView) itemView.findViewById(R.id.disc_view);//音乐碟片-6
        final MarqueeText musicText = (MarqueeText) itemView.findViewById(R.id.video_music);//滚动音乐名-7
        final TextView hotTag = (TextView) itemView.findViewById(R.id.video_hot);//最热标签-8
        final TextView topicView1 = (TextView) itemView.findViewById(R.id.video_topic);//话题-9
        final TextView topicView2 = (TextView) itemView.findViewById(R.id.video_topic2);
        final TextView topicView3 = (TextView) itemView.findViewById(R.id.video_topic3);
        final TextView username = (TextView) itemView.findViewById(R.id.video_user);//用户名-10
        final SimpleDraweeView customImage = (SimpleDraweeView) itemView.findViewById(R.id.video_custom);//自定义图片-11
        final SimpleDraweeView userCustomImage = (SimpleDraweeView) itemView.findViewById(R.id.user_custom);//用户自定义图片
        final TextView description = (TextView) itemView.findViewById(R.id.video_description);//视频描述-12
        final View pauseView = itemView.findViewById(R.id.video_pause);//视频暂停按钮-13
        final View praiseView = itemView.findViewById(R.id.praise_video);//喜爱按钮-14
        final View commentView = itemView.findViewById(R.id.comment_video);//评论按钮-15
        final View shareView = itemView.findViewById(R.id.share_video);//分享按钮-16
        final View optionView = itemView.findViewById(R.id.video_option);//选项按钮-17
        final View collectView = itemView.findViewById(R.id.collect);//收藏按钮-18
        final TextView likeCountText = (TextView) itemView.findViewById(R.id.praise_count);//喜欢数量
        final TextView commentCountText = (TextView) itemView.findViewById(R.id.comment_count);//评论数量-19
        final TextView shareCountText = (TextView) itemView.findViewById(R.id.share_count);//分享数量-20
        final TextView hotCountText = (TextView) itemView.findViewById(R.id.video_fire);//爆款值
        View followRemind = itemView.findViewById(R.id.follow_remind);
        View praiseRemind = itemView.findViewById(R.id.praise_remind);
        View commentRemind = itemView.findViewById(R.id.comment_remind);
        SimpleDraweeView adIcon = (SimpleDraweeView) itemView.findViewById(R.id.img_ad_icon);
        TextView adTitle = (TextView) itemView.findViewById(R.id.img_ad_title);
        TextView adMessage = (TextView) itemView.findViewById(R.id.img_ad_message);
        FavorLayout favorLayout = (FavorLayout) itemView.findViewById(R.id.favor_layout);
        FavorLayout.Params favorParams = new FavorLayout.Params(favorLayout, DensityUtils.dpToPx(17f, context), DensityUtils.dpToPx(17f, context)
                , R.drawable.icon_music_notation, R.drawable.icon_music_notation1, R.drawable.icon_music_notation2);
        // The disc view takes the song cover view as its image.
        discView.setDiscImage(discImage);
        //点赞动画
        int[] favorAnimDrawables = new int[]{R.drawable.ic_praise, R.drawable.ic_praise1, R.drawable.ic_praise2, R.drawable.ic_praise3
                , R.drawable.ic_praise4, R.drawable.ic_praise5, R.drawable.ic_praise6, R.drawable.ic_praise7, R.drawable.ic_praise8
                , R.drawable.ic_praise9, R.drawable.ic_praise10, R.drawable.ic_praise11, R.drawable.ic_praise12, R.drawable.ic_praise13
                , R.drawable.ic_praise14, R.drawable.ic_praise15, R.drawable.ic_praise16, R.drawable.ic_praise17, R.drawable.ic_praise18
                , R.drawable.ic_praise19, R.drawable.ic_praise20, R.drawable.ic_praise21, R.drawable.ic_praise22, R.drawable.ic_praise23
                , R.drawable.ic_praise24, R.drawable.ic_praise25, R.drawable.ic_praise26, R.drawable.ic_praise27, R.drawable.ic_praise28
                , R.drawable.ic_praise29, R.drawable.ic_praise30, R.drawable.ic_praise31, R.drawable.ic_praise32, R.drawable.ic_praise33
                , R.drawable.ic_praise34};
        // 35 frame drawables (ic_praise to ic_praise34); instantiateItem and setLikeState jump to
        // the first or last of them.
        PraiseAnimator favorAnimator = new PraiseAnimator(praiseView, favorAnimDrawables, 28, false);

        viewHolder.followButton = followButton;
        viewHolder.contentView = contentView;
        viewHolder.pauseView = pauseView;
        viewHolder.backgroundView = background;
        viewHolder.praiseButton = praiseView;
        viewHolder.collectButton = collectView;
        viewHolder.discView = discView;
        viewHolder.musicText = musicText;
        viewHolder.likeCountText = likeCountText;
        viewHolder.commentCountText = commentCountText;
        viewHolder.shareCountText = shareCountText;
        viewHolder.hotCountText = hotCountText;
        viewHolder.descriptionText = description;
        viewHolder.followRemind = followRemind;
        viewHolder.praiseRemind = praiseRemind;
        viewHolder.commentRemind = commentRemind;
        viewHolder.commentButton = commentView;
        viewHolder.videoImage = videoImage;
        viewHolder.userAvatar = userAvatar;
        viewHolder.discImage = discImage;
        viewHolder.hotTypeView = hotTag;
        viewHolder.topicView1 = topicView1;
        viewHolder.topicView2 = topicView2;
        viewHolder.topicView3 = topicView3;
        viewHolder.userNameText = username;
        viewHolder.customImage = customImage;
        viewHolder.userCustomImage = userCustomImage;
        viewHolder.shareButton = shareView;
        viewHolder.optionButton = optionView;
        viewHolder.adIcon = adIcon;
        viewHolder.adTitle = adTitle;
        viewHolder.adMessage = adMessage;
        viewHolder.favorLayout = favorLayout;
        viewHolder.favorParams = favorParams;
        viewHolder.favorAnimator = favorAnimator;
    }

    /**
     * Edit mode needs mode 1 and LoginManager accepting the recordingId field as the current user;
     * it also makes the text clickable to open the edit dialog.
     */
    private void setDescriptionText(TextView descriptionText, String text) {
        //满足条件时在描述末尾显示编辑图标
        if (mode == 1
                && LoginManager.getInstance().isCurrentUser(recordingId)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setOnClickListener(this);
            // A '#' placeholder is appended and then covered by the edit icon: "hello" becomes
            // "hello#", with the icon spanning index 5 to 6; null text leaves only the icon.
            if (text == null) {
                text = "#";
            } else {
                text += "#";
            }
            SpannableString spannable = new SpannableString(text);
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_edit_title);
            // The icon is drawn at 45.9 × 17 dp whatever the text size.
            drawable.setBounds(0, 0,
                    DensityUtils.dpToPx(45.9f, context), DensityUtils.dpToPx(17f, context));
            spannable.setSpan(new ImageSpan(drawable), text.length() - 1, text.length(),
                    0);
            descriptionText.setText(spannable);
        } else {
            descriptionText.setText(text);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //移除后放入回收队列复用
        if (object instanceof VideoItemView) {
            // The texture is released before the page joins the reuse queue, so a reused page
            // never holds an old surface.
            releaseTexture((VideoItemView) object);
        }
        container.removeView((View) object);
        recycledViews.add((View) object);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void onSwipeUp() {
        //回调界面处理上划动作
        listener.onSwipeUp();
    }

    @Override
    public void onDoubleTap(View view, float x, float y) {
        // The listener gets every double tap, even when the user is not logged in or offline.
        listener.onGestureTap(view, x, y);
        if (primaryView == null) return;
        if (!LoginManager.getInstance().isLoggedIn()) {
            Navigator.toLogin(context);
        } else if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(R.string.network_exception);
        } else {
            // Passes onlyLike true, so a double tap can like but never unlike.
            toggleLike((ViewHolder) primaryView.getViewHolder(), true, true);
        }
    }

    @Override
    public void onSwipeDown() {
        //回调界面处理下划动作
        listener.onSwipeDown();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while there is no primary page.
        if (primaryView != null) {
            ViewHolder viewHolder = (ViewHolder) primaryView.getViewHolder();
            int position = viewHolder.position;

            switch (view.getId()) {
                case R.id.follow_layout://关注点击
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Navigator.toLogin(context);
                        break;
                    }
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.show(R.string.network_exception);
                        break;
                    }
                    // Disables the button and starts its animation, then sends the follow request
                    // 1000 ms later; the runnable re-checks the index because the list may change
                    // meanwhile.
                    if (videos.get(position).recording_author != null) {
                        viewHolder.followButton.setEnabled(false);
                        if (viewHolder.followButton.getBackground() != null) {
                            AnimationDrawable drawable = (AnimationDrawable) viewHolder.followButton.getBackground();
                            drawable.start();
                        }
                        followRunnable = () -> {
                            if (StringUtils.isEmpty(videos) || position < 0 || position >= videos.size()) {
                                return;
                            }
                            listener.followUser(videos.get(position).recording_author);
                        };
                        // The button stays disabled until applyFollowState enables it again.
                        handler.postDelayed(followRunnable, 1000);
                    }
                    break;
                case R.id.video_option://选项
                    ClickFilter.filter(view);
                    // true marks the option menu for the author's own video; the share button
                    // passes false.
                    listener.showOptions(true);
                    break;
                case R.id.praise_video://点赞
                    ClickFilter.filter(view);
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Navigator.toLogin(context);
                        break;
                    }
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.show(R.string.network_exception);
                        break;
                    }
                    toggleLike(viewHolder, false, false);
                    break;
                case R.id.collect://收藏
                    ClickFilter.filter(view);
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Navigator.toLogin(context);
                        break;
                    }
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.show(R.string.network_exception);
                        break;
                    }
                    toggleFavor(viewHolder);
                    break;
                case R.id.share_video://分享
                    ClickFilter.filter(view);
                    listener.showOptions(false);
                    break;
                case R.id.comment_video://评论
                    ClickFilter.filter(view);
                    VideoInfo item = videos.get(position);
                    // recording_id is a string and is parsed here to a long for the listener.
                    listener.openComments(Long.valueOf(item.recording_id), item.small_static_cover_url);
                    Analytics.logEvent(AnalyticsEvent.COMMENT_VIDEO, (Bundle) null);
                    break;
                case R.id.disc_image://碟片
                    VideoInfo videoInfo = videos.get(position);
                    // Only videos with song info open the music page; the click is logged either
                    // way.
                    if (videoInfo.song_info != null) {
                        String songId = videos.get(position).song_info.id;
                        listener.openMusic(Long.valueOf(songId));
                    }
                    Analytics.logEvent(AnalyticsEvent.DISC_CLICK, (Bundle) null);
                    break;
                case R.id.video_user://用户名
                    listener.openProfile();
                    Analytics.logEvent(AnalyticsEvent.USER_CLICK, (Bundle) null);
                    break;
                case R.id.user_avatar://用户头像
                    listener.openProfile();
                    Analytics.logEvent(AnalyticsEvent.USER_AVATAR_CLICK, (Bundle) null);
                    break;
                case R.id.follow_remind://关注提示
                    // Running the bubble's runnable now hides the bubble, restores the button and
                    // moves the hint cycle on; the button's own click then does the action.
                    viewHolder.followRemind.removeCallbacks(followAnim);
                    viewHolder.followRemind.post(followAnim);
                    viewHolder.followButton.callOnClick();
                    break;
                case R.id.praise_remind://喜欢提示
                    viewHolder.praiseRemind.removeCallbacks(praiseAnim);
                    viewHolder.praiseRemind.post(praiseAnim);
                    viewHolder.praiseButton.callOnClick();
                    break;
                case R.id.comment_remind://评论提示
                    viewHolder.commentRemind.removeCallbacks(commentAnim);
                    viewHolder.commentRemind.post(commentAnim);
                    viewHolder.commentButton.callOnClick();
                    break;
                case R.id.video_topic:
                case R.id.video_topic2:
                case R.id.video_topic3:
                    if (videos != null && position >= 0 && position < videos.size()
                            && videos.get(position).topics != null) {
                        // Maps the clicked view to topic 0, 1 or 2 and opens it only if the item
                        // has that many topics.
                        int which = 1;
                        if (view.getId() == R.id.video_topic) {
                            which = 0;
                        } else if (view.getId() == R.id.video_topic2) {
                            which = 1;
                        } else {
                            which = 2;
                        }
                        if (which < videos.get(position).topics.size()) {
                            int id = videos.get(position).topics.get(which).id;
                            listener.openTopic(id);
                        }
                    }
                    Analytics.logEvent(AnalyticsEvent.TOPIC_CLICK, (Bundle) null);
                    break;
                case R.id.video_description:
                    // Returns at once on a fast repeat click, so no dialog opens twice.
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    VideoInfo info = videos.get(position);
                    showEditDialog(info.recording_id, info.description);
                    break;
                case R.id.img_ad_icon:
                    // Opens the first ad's url when it has one; the click is logged either way.
                    VideoInfo item1 = videos.get(position);
                    if (item1 != null && item1.advertising != null) {
                        List<Advertisement.AdvertiseInfo> advertising = videos.get(position).advertising;
                        if (!StringUtils.isEmpty(advertising) && advertising.get(0) != null) {
                            Advertisement.AdvertiseInfo advertiseInfo = advertising.get(0);
                            if (!StringUtils.isEmpty(advertiseInfo.url)) {
                                LinkRouter.open(context, advertiseInfo.url);
                            }
                        }
                    }
                    Analytics.logEvent(AnalyticsEvent.AD_ICON_CLICK, (Bundle) null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新喜欢状态.
     *
     * @param viewHolder 视图相关参数.
     * @param onlyLike   true表示只执行点赞动作
     */
    private void toggleLike(ViewHolder viewHolder, boolean onlyLike, boolean playSound) {
        // Any like action first hides the like bubble and shows the like button again.
        int position = viewHolder.position;
        MutualInfo aside = videos.get(position).aside;
        viewHolder.praiseRemind.setVisibility(View.GONE);
        viewHolder.praiseButton.setVisibility(View.VISIBLE);
        if (aside != null) {
            if (aside.liked) {
                // onlyLike (double tap) leaves an already liked video as it is.
                if (onlyLike) {
                    return;
                }
                aside.liked = false;
                // The count never drops below zero; the heat text goes back to the stored
                // hotCount, dropping the bonus shown on like.
                if (aside.like_count > 0) {
                    aside.like_count--;
                    viewHolder.likeCountText.setText(CountFormatter.format(aside.like_count));
                    viewHolder.hotCountText.setText(CountFormatter.format(viewHolder.hotCount));
                }
                viewHolder.praiseButton.setSelected(false);
                viewHolder.favorAnimator.showFrame(0);
            } else {
                if (playSound) ClickFilter.filter(viewHolder.praiseButton);
                aside.liked = true;
                aside.like_count++;
                viewHolder.likeCountText.setText(CountFormatter.format(aside.like_count));
                // The bonus is display only: with hotCount 1000 and Math.random() 0.5, hot_step is
                // 100 + 200 = 300 and the heat text shows 1300, while hotCount stays 1000.
                int hot_step = (int) (baseHot + Math.random() * hotRange);
                viewHolder.hotCountText.setText(CountFormatter.format((long) (viewHolder.hotCount + hot_step)));
                viewHolder.praiseButton.setSelected(true);
                viewHolder.favorAnimator.play();
            }
            // While LikeSyncCache holds an entry for this recording, later toggles change only the
            // page and the model and are neither reported nor logged.
            if (!LikeSyncCache.contains(videos.get(position).recording_id)) {
                //同步喜欢状态
                LikeSyncCache.put(videos.get(position).recording_id, aside.liked);
                listener.updateLike(videos.get(position).recording_id, aside.liked);
                //喜欢埋点
                Bundle bd = new Bundle();
                bd.putString("like", aside.liked ? "1" : "0");
                Analytics.logEvent(AnalyticsEvent.PRAISE_VIDEO, bd);
            }
        }
    }

    /**
     * 设置喜欢状态.
     *
     * @param liked true为点赞，否则为取消点赞
     */
    private void setLikeState(ViewHolder viewHolder, boolean liked) {
        // Applies a known state without reporting it: the count moves by one only when the state
        // really changes, and an unlike never takes it below zero.
        int position = viewHolder.position;
        MutualInfo aside = videos.get(position).aside;
        if (aside != null) {
            if (liked) {
                if (aside.liked == false) {
                    aside.liked = true;
                    aside.like_count++;
                    viewHolder.likeCountText.setText(CountFormatter.format(aside.like_count));
                    viewHolder.praiseButton.setSelected(true);
                    viewHolder.favorAnimator.play();
                }
            } else {
                if (aside.liked == true) {
                    aside.liked = false;
                    if (aside.like_count > 0) {
                        aside.like_count--;
                        viewHolder.likeCountText.setText(CountFormatter.format(aside.like_count));
                    }
                    viewHolder.praiseButton.setSelected(false);
                    viewHolder.favorAnimator.showFrame(0);
                }
            }
        }
    }

    /**
     * Shows the flipped state at once and reports it; the model flag is left for updateFavorState
     * to set.
     */
    private void toggleFavor(ViewHolder viewHolder) {
        int position = viewHolder.position;
        VideoInfo info = videos.get(position);
        if (info != null && info.aside != null) {
            viewHolder.collectButton.setSelected(!info.aside.favored);
            listener.updateFavor(info.recording_id, !info.aside.favored);
        }
    }

    /**
     * 显示修改描述的弹窗.
     **/
    private void showEditDialog(String recordingId, String description) {
        // The publish button hands its view's tag through String.valueOf as the new text.
        new EditTextDialog(context).setText(description)
                .setButtons(R.string.cancel, null, R.string.publish, view -> {
                    String newDescription = String.valueOf(view.getTag());
                    saveDescription(recordingId, description, newDescription);
                }).show();
    }

    private void saveDescription(String recordingId, String oldDescription, String newDescription) {
        // An unchanged description is not sent.
        if (!StringUtils.equals(oldDescription, newDescription)) {
            listener.saveDescription(recordingId, newDescription);
        }
    }

    /**
     * Holds one page's child views plus its list index and play state; it travels with the page
     * through the reuse queue.
     */
    static class ViewHolder {
        private int position;
        //播放状态
        //-1表示暂停播放
        //1表示开始播放
        private int playState;
        private View followButton;
        private View contentView;
        private View backgroundView;
        private View pauseView;
        private View praiseButton;
        private View collectButton;
        private DiscView discView;
        private MarqueeText musicText;
        /**
         * Server heat value for this page; like and unlike show values relative to it without
         * changing it.
         */
        private long hotCount;
        private TextView likeCountText;
        private TextView commentCountText;
        private TextView shareCountText;
        private TextView hotCountText;
        private TextView descriptionText;
        private View followRemind;
        private View commentRemind;
        private View praiseRemind;
        private View commentButton;
        private SimpleDraweeView videoImage;
        private SimpleDraweeView userAvatar;
        private SimpleDraweeView discImage;
        private TextView hotTypeView;
        private TextView topicView1;
        private TextView topicView2;
        private TextView topicView3;
        private TextView userNameText;
        private SimpleDraweeView customImage;
        private SimpleDraweeView userCustomImage;
        private View shareButton;
        private View optionButton;
        private SimpleDraweeView adIcon;
        private TextView adTitle;
        private TextView adMessage;
        private FavorLayout favorLayout;
        private FavorLayout.Params favorParams;
        private PraiseAnimator favorAnimator;
    }

    /**
     * 气泡提示数据.
     **/
    public class HintAnimRunnable implements Runnable {
        //动画，目标视图，把目标视图替换成合作视图
        private AnimationDrawable animation;
        private View targetView;
        private View partnerView;
        //气泡提示的进度
        private int position;

        /**
         * now is the stage that showed the bubble, so run() resumes the cycle from the right
         * place.
         */
        public HintAnimRunnable(AnimationDrawable animation, View targetView,
                                View partnerView, int now) {
            this.animation = animation;
            this.targetView = targetView;
            this.partnerView = partnerView;
            this.position = now;
        }

        @Override
        public void run() {
            // Stops the bubble animation, hides the bubble, shows the button it replaced and
            // schedules the next stage.
            animation.stop();
            targetView.setVisibility(View.GONE);
            partnerView.setVisibility(View.VISIBLE);
            scheduleHint(position);
        }
    }

    /**
     * Callbacks through which the adapter hands navigation, network updates and gestures to its
     * host; the adapter calls them without a null check.
     */
    public interface VideoActionListener {
        void openProfile();

        void openMusic(long songId);

        void openComments(long recordingId, String videoPicUrl);

        void openTopic(long topicId);

        void updateLike(String recordingId, boolean like);

        void updateFavor(String recordingId, boolean favor);

        void saveDescription(String recordingId, String description);

        void followUser(UserInfo userInfo);

        void showOptions(boolean existing);

        void onGestureTap(View view, float x, float y);

        void onSwipeUp();

        void onSwipeDown();
    }
}
