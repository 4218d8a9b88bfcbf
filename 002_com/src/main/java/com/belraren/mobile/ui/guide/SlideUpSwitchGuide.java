/*
 * Full-screen popup guide over a vertical pager that animates a hand upward while scrolling the
 * pager by half its height. When the popup closes, it scrolls the pager back and notifies an
 * optional listener. The pager must be set before show(), since createPopup uses it both as the
 * popup parent and for the scroll distance.
 */
package com.belraren.mobile.ui.guide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class SlideUpSwitchGuide extends BasePopupGuide {
    private PopupWindow.OnDismissListener dismissListener;
    private VerticalViewPager pager;

    static {
        register(SlideUpSwitchGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_slide_up_switch_video, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(pager, Gravity.NO_GRAVITY, 0, 0);

        // The hand moves from 100 dp below its place up to it, repeated for three 1.2 s runs.
        TranslateAnimation ani1 = new TranslateAnimation(0, 0, DensityUtils.dpToPx(100, context), 0);
        long aniDuration = 1200;
        ani1.setDuration(aniDuration);
        ani1.setRepeatCount(2);
        View hand = view.findViewById(R.id.ico_hand);
        hand.startAnimation(ani1);

        // scroll half the pager height
        ValueAnimator animator = ValueAnimator
                .ofInt(0, pager.getHeight() / 2);
        // Keeps the last animated value so each update scrolls only the increment; for example,
        // values 0, 300 and 540 scroll by 300 and then 240.
        AtomicInteger lastAmount = new AtomicInteger();
        animator.addUpdateListener(animation -> {
            int amount = (Integer) animation.getAnimatedValue();
            pager.scrollBy(0, amount - lastAmount.get());
            lastAmount.set(amount);
        });
        // A single 1.2 s run, so the pager reaches half its height during the hand's first sweep.
        animator.setDuration(aniDuration);
        animator.start();

        ani1.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(final Animation animation) {
                popupWindow.dismiss();
            }
        });
        view.setOnClickListener(v -> popupWindow.dismiss());
        return popupWindow;
    }

    @Override
    protected void onDismissed() {
        // scroll back by half the pager height
        if (pager != null) {
            // Reverses the half-height scroll done during createPopup.
            pager.scrollBy(0, -pager.getHeight() / 2);
        }

        // Runs after the scroll-back, so the listener sees the pager at its original position.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public SlideUpSwitchGuide setPager(VerticalViewPager pager) {
        this.pager = pager;
        return this;
    }

    public SlideUpSwitchGuide setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }
}
