/*
 * Drives the rocket overlay for one recording. It inflates the overlay, shows the remaining-count
 * text and picks the send icon. It observes RocketEventBus under its recording id, where a sent
 * event for its own recording swaps the icon and bumps the count, and a progress event refreshes
 * the remaining text. stopObserving drops that registration. A launch records the send in
 * RocketState and, after 3000 ms, plays the flying rocket and shows the thanks for 3780 ms unless
 * hideThanks intervened.
 */
package com.belraren.mobile.ui.rocketsend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.CountFormatter;
import app.util.RocketTextFormatter;

import java.util.Observable;
import java.util.Observer;

public class RocketSendView implements Observer {
    private static final int STATE_SHOWN = 1;
    private static final int STATE_HIDDEN = 0;

    private static final String SCALE_X_PROPERTY = "scaleX";
    private static final String SCALE_Y_PROPERTY = "scaleY";
    private static final String ALPHA_PROPERTY = "alpha";
    private static final String X_PROPERTY = "x";
    private static final String Y_PROPERTY = "y";

    private View sendAnchor;

    private String fallbackThanks;

    private TextView rocketCountText;
    private TextView thanksText;
    private SimpleDraweeView thanksImage;
    private SimpleDraweeView rocketImage;
    private FrameLayout container;
    private String recordingId;
    private SimpleDraweeView avatarImage;
    private ImageView flyingRocket;
    private ImageView sendButton;

    private TextView coinsText;

    private View thanksBackground;
    private String thanksString;
    private VideoInfo videoInfo;
    private int rocketCount;
    /**
     * Raised by hideThanks while the rocket or the thanks is visible, and cleared by the next
     * onRocketLaunched. While it is set, showThanks does nothing.
     */
    private boolean thanksDismissed;

    public RocketSendView(FrameLayout layout, SimpleDraweeView avatar, ImageView sendBtn,
                          ImageView flyRocket, TextView coins, TextView gift, View anchor,
                          VideoInfo videoInfo, String fallbackThanks) {
        this.container = layout;
        this.avatarImage = avatar;
        this.sendButton = sendBtn;
        this.flyingRocket = flyRocket;
        this.coinsText = coins;
        this.rocketCountText = gift;
        this.sendAnchor = anchor;
        // videoInfo must be non-null: its id becomes the observer key and its rocket value the
        // starting count.
        this.recordingId = videoInfo.recording_id;
        this.videoInfo = videoInfo;
        this.fallbackThanks = fallbackThanks;

        inflateLayout();

        // observe every time we get an event from eventbus
        RocketEventBus.getInstance().forKey(this.recordingId).addObserver(this);

        // The following call re-applies RocketState's count with notification so observers, this
        // one included, refresh the remaining text. An UNSET count reads as 0 and is written back
        // as 0, and nothing is broadcast until the upper bound is known too.
        rocketCount = this.videoInfo.rocket;

        // this loads rocket remain text
        RocketState.getInstance().updateCount(RocketState.getInstance().getCount(), true);
    }

    private int getThanksImageRes() {
        // A missing author counts as gender 0. Gender 1 picks the man images and any other value
        // the girl images, with the tier set by rocketCount: up to 100, 101 to 300, or above 300.
        // Gender 1 with 250 rockets gives rocket_thanks_man_2.
        int gender = videoInfo != null && videoInfo.recording_author != null
                ? videoInfo.recording_author.gender
                : 0;
        boolean isMale = gender == 1;
        if (isMale) {
            if (rocketCount <= 100) {
                return R.drawable.rocket_thanks_man_1;
            } else if (rocketCount <= 300) {
                return R.drawable.rocket_thanks_man_2;
            } else {
                return R.drawable.rocket_thanks_man_3;
            }
        } else {
            if (rocketCount <= 100) {
                return R.drawable.rocket_thanks_girl_1;
            } else if (rocketCount <= 300) {
                return R.drawable.rocket_thanks_girl_2;
            } else {
                return R.drawable.rocket_thanks_girl_3;
            }
        }
    }

    private void inflateLayout() {
        container.setVisibility(View.VISIBLE);

        // Inflated with attachToRoot false and then added by hand, so the container's layout
        // params apply and the returned view is the ConstraintLayout root.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_send_rocket, container, false);

        container.addView(view);

        this.rocketImage = view.findViewById(R.id.rocket_drawee_view);
        this.thanksImage = view.findViewById(R.id.thx_drawee_view);
        this.thanksText = view.findViewById(R.id.thx_text_view);
        this.thanksBackground = view.findViewById(R.id.thx_background);

        // The remaining count is shown only to a logged-in user on a video that is not rejected;
        // otherwise the text is removed from layout.
        if (UserSession.getInstance().isLoggedIn() && !videoInfo.isVideoRejected()) {
            coinsText.setText(RocketTextFormatter.buildRocketRemainText(RocketState.getInstance().getCount(), RocketState.getInstance().getUpperBound()));
            coinsText.setVisibility(View.VISIBLE);
        } else {
            coinsText.setVisibility(View.GONE);
        }

        loadRocketImage();
    }

    private void showThanks() {
        // dismiss the thanks node if it was requested
        if (thanksDismissed) {
            return;
        }
        setThanksVisibility(View.VISIBLE);
        loadImage(getThanksImageRes(), thanksImage);
        this.thanksText.setText(StringUtils.isEmpty(this.thanksString) ? "" : this.thanksString);
        // The hide is scheduled 3780 ms after every shown thanks, whatever happens in between.
        container.postDelayed(() -> setThanksVisibility(View.GONE), 3780);
    }

    private void loadRocketImage() {
        final int resId = this.getRocketIcon(videoInfo.recording_id, videoInfo.aside.liked);
        ImageLoaderHelper.getLoader().displayImage(resId , avatarImage, 0);
    }

    /**
     * hide thanks view before animation finish
     */
    public void hideThanks() {
        // During the 3000 ms before playFlyAnimation the rocket image is visible, so hiding then
        // sets thanksDismissed and the later showThanks is skipped. The fly animation itself still
        // runs.
        boolean showing = this.rocketImage.getVisibility() == View.VISIBLE || this.thanksImage.getVisibility() == View.VISIBLE;
        if (showing) {
            this.thanksDismissed = true;
        }
        this.rocketImage.setVisibility(View.GONE);
        this.setThanksVisibility(View.GONE);
    }

    public void animateSendButton() {
        // Only a hidden button animates. It becomes visible and scales from 0 to 1 on both axes
        // over 500 ms, while an already visible button is left alone.
        boolean willAnimate = this.sendButton.getVisibility() != View.VISIBLE;
        if (!willAnimate) {
            return;
        }
        this.sendButton.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.sendButton, SCALE_X_PROPERTY, 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.sendButton, SCALE_Y_PROPERTY, 0f, 1f);
        AnimatorSet opening = new AnimatorSet();
        opening.playTogether(scaleX, scaleY);
        opening.setDuration(500);
        opening.start();
    }

    public void stopObserving() {
        // RocketEventBus also removes this view's entry from its key map, so observers of other
        // recordings stay registered.
        RocketEventBus.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // java.util.Observable calls update on the notifying thread, so view changes are posted
        // through coinsText to the UI thread.
        if (data instanceof RocketSentEvent) {
            // mark the rocket as sent for this recording
            RocketSentEvent event = (RocketSentEvent) data;

            coinsText.post(() -> {
                // Every observer gets every sent event, and the id check keeps other views
                // unchanged. A match increments videoInfo.rocket itself, so 99 becomes 100, which
                // is shown in compact form.
                if (!StringUtils.isEmpty(event.recordingId) && event.recordingId.equals(recordingId)) {
                    loadImage(R.drawable.ic_rocket_can_not_send, avatarImage);
                    videoInfo.rocket++;
                    this.rocketCount = videoInfo.rocket;
                    this.rocketCountText.setText(CountFormatter.formatCompact(this.rocketCount));
                }
            });
        } else if (data instanceof RocketProgressEvent) {
            // update remaining rocket text
            RocketProgressEvent event = (RocketProgressEvent) data;
            coinsText.post(() -> coinsText.setText(RocketTextFormatter.buildRocketRemainText(event.current, event.limit)));
        }
    }

    /**
     * Returns the icon resource for the provided recording id. If the recording is rocketed, return
     * the icon showing that. Otherwise return the icon for current liked state.
     */
    private int getRocketIcon(String recordingId, boolean liked) {
        // if rocketed then display the one that's already rocketed
        if (RocketState.getInstance().isSent(recordingId)) {
            return R.drawable.ic_rocket_can_not_send;
        }

        // otherwise return based on like state
        return liked ? R.drawable.ic_rocket_can_send_anim : R.drawable.ic_rocket_can_send;
    }

    public void onRocketLaunched(RocketLaunchResult result) {
        // A launch without a recording id is ignored, leaving state and views untouched.
        if (recordingId == null || TextUtils.isEmpty(recordingId)) {
            return;
        }
        // Clearing the flag lets this launch show its thanks even when an earlier one was
        // dismissed.
        this.thanksDismissed = false;
        // show thanks message
        this.thanksString = result.thx_string;

        // use the fallback string if the author was not followed
        if (videoInfo != null && videoInfo.recording_author != null && !videoInfo.recording_author.followed) {
            // The server's thanks text gives way to fallbackThanks when the author is not
            // followed; with no author info the server text stays.
            thanksString = this.fallbackThanks;
        }

        // show flying rocket
        rocketImage.setVisibility(View.VISIBLE);
        loadImage(R.drawable.rocket_fly_animation, rocketImage);
        // recordSend stores the count and broadcasts sent and progress events, which come back
        // into update() here and swap the icon and the texts.
        RocketState.getInstance().recordSend(recordingId, result.remain);
        // start the transition after fully showing the rocket
        container.postDelayed(() -> {
            // After 3000 ms the static rocket is hidden and the fly animation takes over.
            rocketImage.setVisibility(View.GONE);
            playFlyAnimation();
        }, 3000);
    }

    public void playFlyAnimation() {
        this.showThanks();
        flyingRocket.setVisibility(View.VISIBLE);

        // x is from left
        // y is from top
        int[] position = new int[2];
        // The anchor's screen coordinates fix a vertical path: with the anchor at (300, 900) the
        // rocket moves from (300, 860) up to (300, 800).
        this.sendAnchor.getLocationOnScreen(position);

        float xPos = position[0];
        float yPos = position[1];

        final float xEndPos = xPos;
        final float yEndPos = yPos - 100;

        yPos = yPos - 40;

        Path path = new Path();
        path.moveTo(xPos, yPos);
        path.lineTo(xEndPos, yEndPos);

        ObjectAnimator translation = ObjectAnimator.ofFloat(flyingRocket, X_PROPERTY, Y_PROPERTY, path);
        // Keyframes 1, 1, 0.2 hold full opacity for the first half of the 800 ms and fade during
        // the second half.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(flyingRocket, ALPHA_PROPERTY, 1f, 1f, 0.2f);

        AnimatorSet transfer = new AnimatorSet();
        transfer.playTogether(translation, fadeOut);
        transfer.setDuration(800);
        transfer.addListener(new AnimatorListenerAdapter() {
            // Hiding at the end keeps the rocket from staying on screen at alpha 0.2.
            @Override
            public void onAnimationEnd(Animator animation) {
                flyingRocket.setVisibility(View.GONE);
            }
        });

        transfer.start();
    }

    private void setThanksVisibility(int visibility) {
        this.thanksText.setVisibility(visibility);
        this.thanksImage.setVisibility(visibility);
        this.thanksBackground.setVisibility(visibility);
    }

    private void loadImage(int resId, SimpleDraweeView view) {
        ImageLoaderHelper.getLoader().displayImage(resId, view, 0);
    }
}
