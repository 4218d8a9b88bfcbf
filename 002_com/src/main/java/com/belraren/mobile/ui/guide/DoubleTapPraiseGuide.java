/*
 * Full-screen popup guide that pulses a heart icon and closes itself when the animation ends or
 * when its content is tapped.
 */
package com.belraren.mobile.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

public class DoubleTapPraiseGuide extends BasePopupGuide {
    static {
        // Registering stores the shared key before GuideManager instantiates this class, so the
        // new instance reads its own shown flag.
        register(DoubleTapPraiseGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_double_tap_praise, null);
        popupWindow.setContentView(view);

        // Casts the context to Activity, so show() must be given one; the popup is placed on the
        // decor view at the top-left origin.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(500);
        // Six repeats after the first run make seven 500 ms cycles, about 3.5 s, before
        // onAnimationEnd dismisses the popup.
        mScaleAnimation.setRepeatCount(6);
        View hand = view.findViewById(R.id.ico_double_heart);
        hand.startAnimation(mScaleAnimation);
        mScaleAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }
        });

        view.setOnClickListener(v -> popupWindow.dismiss());

        return popupWindow;
    }
}
