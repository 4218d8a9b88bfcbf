/*
 * Shows a small entrance tag that displays either a topic (topic icon, cover image and topic name)
 * or a tool name (smile icon), depending on what the caller has supplied. Callers pass data
 * through setFaceuInfo and setTopicInfo, which record whether each name is non-empty. setView then
 * chooses a style and tag from those flags. animateToolSwitch can later flip a topic tag over to
 * the tool tag, and reset clears the flags between uses. While a large topic tag is shown, the
 * icon pulses on a self-reposting loop whose interval comes from ConfigManager.
 */
package com.belraren.mobile.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.FaceuInfo;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.ConfigManager;
import app.util.DensityUtils;
import app.util.ViewUtils;

import javax.annotation.Nullable;

public class CollectionEntranceView extends ConstraintLayout {

    private static final String TAG = CollectionEntranceView.class.getSimpleName();

    private ImageView titleView;
    private SimpleDraweeView coverView;
    private TextView tagText;
    private Context context;
    /**
     * True while the topic text and icon are on screen; showTopicTag sets it and showToolTag
     * clears it.
     */
    private boolean showingTopic;

    /**
     * Hot, topic-present and tool-present flags drive every branch in setView and the guard in
     * animateToolSwitch.
     */
    private boolean isHotTopic;
    private boolean hasTopicText;
    private boolean hasToolText;

    private String toolText;
    private String topicText;
    private FaceuInfo faceuInfo;
    private TopicItemInfo topicInfo;

    public CollectionEntranceView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Swaps the icon and text to the tool name and sends the analytics event each time this runs,
     * whether from setView or from the midpoint of animateToolSwitch.
     */
    private void showToolTag() {
        AppAnalytics.logEvent("player_property_collection_show", (Bundle) null);
        titleView.setImageDrawable(context.getDrawable(R.drawable.ic_tool_smile));
        tagText.setText(toolText);
        showingTopic = false;
    }

    /**
     * Both styles load the topic cover with radius 16 and differ only in text size (12 sp here, 10
     * sp in applySmallStyle). topicInfo must already be set.
     */
    private void applyLargeStyle() {
        loadCover(topicInfo.tag_cover_url, 16);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    private void applySmallStyle() {
        loadCover(topicInfo.tag_cover_url, 16);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Held in a field so the same instance can be removed before each repost, which keeps at most
     * one pending pulse queued on titleView.
     */
    private Runnable pulseRunnable = () -> playPulseAnimation();

    /**
     * Drops any queued pulse before posting, so calling setView repeatedly does not stack several
     * pulse loops.
     */
    private void startPulse() {
        titleView.removeCallbacks(pulseRunnable);
        titleView.post(pulseRunnable);
    }

    /**
     * Plays one pulse and then schedules itself again, so once started the loop keeps running
     * until pulseRunnable is removed from titleView.
     */
    private void playPulseAnimation() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f, 0.7f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f, 0.7f, 1.0f);
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(titleView, pvhX, pvhY);
        pulse.setDuration(350);
        // One repeat makes the 350 ms animation play twice, 700 ms in total, which is why 700 is
        // added to the delay below.
        pulse.setRepeatCount(1);
        pulse.start();

        // Pulse interval comes from the config in seconds, 3 s when unset.
        int pulseTime = ConfigManager.getInstance().getTopicFaceuIconEffectSecond() * 1000;
        pulseTime = pulseTime == 0 ? 3000 : pulseTime;
        titleView.removeCallbacks(pulseRunnable);
        // The delay is counted from the start of the animation. With the 3000 ms default the next
        // pulse starts 3700 ms later, which leaves a 3000 ms pause after the two 350 ms plays end.
        titleView.postDelayed(pulseRunnable, pulseTime + 700);
    }

    private void setIsHotTopic(boolean isHotTopic) {
        this.isHotTopic = isHotTopic;
    }

    /**
     * An empty or missing name counts as no tool, and setView then never shows the tool tag.
     */
    private void setToolText(String toolText) {
        this.hasToolText = !StringUtils.isEmpty(toolText);
        this.toolText = toolText;
    }

    private void setTopicText(String topicText) {
        this.hasTopicText = !StringUtils.isEmpty(topicText);
        this.topicText = topicText;
    }

    public void showTopicTag() {
        titleView.setImageDrawable(context.getDrawable(R.drawable.ic_topic_normal));
        tagText.setText(topicText);
        showingTopic = true;
    }

    public boolean isShowingTopic() {
        return showingTopic;
    }

    /**
     * Clears only the flags. The texts and info objects stay, so a setView call made before the
     * setters run again changes nothing.
     */
    public void reset() {
        this.showingTopic = false;
        this.isHotTopic = false;
        this.hasToolText = false;
        this.hasTopicText = false;
    }

    public void animateToolSwitch() {
        // This is exactly the case where setView showed the topic with a pulse and a tool name is
        // also available. Hot topics stay on the topic tag.
        if (hasTopicText && !isHotTopic && hasToolText) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(SCALE_X, 1.0f, 0.0f, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 1.0f, 0.0f, 1.0f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY);
            // Switch to the tool tag once the view has shrunk to nothing halfway through.
            final boolean[] switched = {false};
            anim.addUpdateListener(animation -> {
                // With the 500 ms duration this is from 250 ms on. showToolTag runs only on the
                // first such frame.
                if (!switched[0] && animation.getCurrentPlayTime() >= animation.getDuration() / 2) {
                    switched[0] = true;
                    showToolTag();
                }
            });
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * faceuInfo must be non-null because its name is read at once. Only the name feeds the tag.
     */
    public void setFaceuInfo(FaceuInfo faceuInfo) {
        this.faceuInfo = faceuInfo;
        LogUtils.logVerbose(TAG, "setToolText = " + faceuInfo.name);
        setToolText(faceuInfo.name);
    }

    /**
     * topicInfo must be non-null. It is also kept for its tag_cover_url, which the style methods
     * load.
     */
    public void setTopicInfo(TopicItemInfo topicInfo) {
        this.topicInfo = topicInfo;
        this.setIsHotTopic(topicInfo.is_hot_topic);
        LogUtils.logVerbose(TAG, "setTopicText = " + topicInfo.name);
        setTopicText(topicInfo.name);
    }

    /**
     * Call this after the setters. A hot topic, or a non-hot topic with a tool, gets the large
     * style, the topic tag and the pulse. A non-hot topic without a tool gets the small style and
     * no pulse.
     */
    public void setView() {
        if (hasTopicText) {
            if (isHotTopic) {
                applyLargeStyle();
                showTopicTag();
                startPulse();
            } else {
                if (hasToolText) {
                    applyLargeStyle();
                    showTopicTag();
                    startPulse();
                } else {
                    applySmallStyle();
                    showTopicTag();
                }
            }
        } else {
            // With no topic, only a tool name shows, with no cover load. With neither name, the
            // view is left unchanged.
            if (hasToolText) {
                tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                showToolTag();
            }
        }
    }

    private void initViews(Context context) {
        // The layout is attached to this view, so the returned view is this and the lookups search
        // its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_big_topic_tag, this, true);
        titleView = view.findViewById(R.id.big_topic_tag_title_view);
        tagText = view.findViewById(R.id.big_topic_tag_text);
        coverView = view.findViewById(R.id.big_topic_tag_cover);
        this.context = context;
    }

    public CollectionEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CollectionEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * An empty URL hides the cover (GONE) instead of leaving a stale image in place.
     */
    private void loadCover(String coverUrl, int radius) {
        if (coverView == null) {
            return;
        }
        if (!StringUtils.isEmpty(coverUrl)) {
            coverView.setVisibility(VISIBLE);
            ImageLoaderHelper.getLoader().displayImage(coverUrl, coverView, new ImageOptions(),
                    new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo,
                                @Nullable Animatable animatable) {
                            // Runs once Fresco sets the final image. The radius is passed through
                            // DensityUtils.toPixels, and the loaded image info is used to size
                            // coverView.
                            ViewUtils.scaleViewToRatio(DensityUtils.toPixels(radius, context),
                                    imageInfo, coverView);
                        }
                    });
        } else {
            coverView.setVisibility(GONE);
        }
    }
}
