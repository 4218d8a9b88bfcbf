/*
 * Popup guide that places a prompt near an anchor view, scales it in, and closes it 2.5 s after
 * the animation or when its content is tapped.
 */
package com.belraren.mobile.ui.guide;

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

import app.util.DensityUtils;

public class HomeSearchGuide extends BasePopupGuide {
    /**
     * Required before show(), because createPopup anchors the drop-down to it.
     */
    private View anchorView;

    static {
        register(HomeSearchGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_home_page_search, null);
        popupWindow.setContentView(view);

        // Offset 32 dp right and 32 dp up from the spot directly below the anchor.
        popupWindow.showAsDropDown(anchorView, DensityUtils.dpToPx(32, context),
                -DensityUtils.dpToPx(32, context), Gravity.CENTER);

        // The pivot is the left edge at mid-height, so the prompt grows rightward from its left
        // side.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        view.findViewById(R.id.txt_prompt).startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(final Animation animation) {
                view.postDelayed(popupWindow::dismiss, 2500);
            }
        });

        // Unlike HomeFollowGuide, this popup is not set focusable or outside-touchable, so outside
        // touches are not configured to close it.
        view.setOnClickListener(v -> popupWindow.dismiss());

        return popupWindow;
    }

    public HomeSearchGuide setAnchor(View anchor) {
        this.anchorView = anchor;
        return this;
    }
}
