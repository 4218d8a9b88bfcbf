/*
 * Full-screen popup guide that sweeps a hand icon horizontally across the Activity window and
 * closes when the animation finishes or on a tap.
 */
package com.belraren.mobile.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class SlideToPersonalGuide extends BasePopupGuide {
    /**
     * Plain in-memory flag exposed through isShown and setShown, separate from the persisted shown
     * state that show() checks.
     */
    private boolean shown = false;

    static {
        register(SlideToPersonalGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_slide_to_personal_page, null);
        popupWindow.setContentView(view);

        // Casts the context to Activity, so show() must be called with one.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // Moves from 50 dp right of the icon's place to 50 dp left of it; at density 3 that is
        // +150 px to −150 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(DensityUtils.dpToPx(50, context),
                -DensityUtils.dpToPx(50, context), 0, 0);
        translateAnimation.setDuration(1200);
        // Two repeats give three 1.2 s sweeps, about 3.6 s, before onAnimationEnd dismisses the
        // popup.
        translateAnimation.setRepeatCount(2);
        View hand = view.findViewById(R.id.ico_hand);
        hand.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }
        });

        view.setOnClickListener(v -> popupWindow.dismiss());

        return popupWindow;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
