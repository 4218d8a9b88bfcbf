package com.belraren.mobile.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

/**
 * One-time hint on a player opened from a gallery list (source type 12): the hand swipe that
 * shows the author's page, the same hint as SlideToPersonalGuide; a tap dismisses it.
 */
public class ProfileSourceGuide extends BasePopupGuide {
    static {
        register(ProfileSourceGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_slide_to_personal_page, null);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        view.setOnClickListener(v -> popupWindow.dismiss());
        return popupWindow;
    }
}
