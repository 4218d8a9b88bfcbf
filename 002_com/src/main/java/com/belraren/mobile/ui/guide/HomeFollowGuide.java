/*
 * Popup guide that drops a prompt beside an anchor view and grows it in with a scale animation. It
 * closes 2.5 s after the animation ends, on a tap of its content, or, since it is focusable and
 * outside-touchable, on a touch outside.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class HomeFollowGuide extends BasePopupGuide {
    /**
     * Must be set through setAnchor before show(), because createPopup passes it straight to
     * showAsDropDown.
     */
    private View anchorView;

    static {
        register(HomeFollowGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_home_page_follow, null);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // The offsets move the popup 120 dp left and 28.5 dp up from its drop-down position below
        // the anchor.
        popupWindow.showAsDropDown(anchorView, -DensityUtils.dpToPx(120, context), -DensityUtils.dpToPx(28.5f, context),
                Gravity.CENTER);

        // The pivot is the right edge at mid-height, so the prompt grows leftward from its right
        // side, starting at 5% width and 20% height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        view.findViewById(R.id.txt_prompt).startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(final Animation animation) {
                view.postDelayed(popupWindow::dismiss, 2500);
            }
        });

        view.setOnClickListener(v -> popupWindow.dismiss());

        return popupWindow;
    }

    public HomeFollowGuide setAnchor(View anchor) {
        this.anchorView = anchor;
        return this;
    }
}
