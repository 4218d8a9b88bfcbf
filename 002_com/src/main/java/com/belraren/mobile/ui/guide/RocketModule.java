package com.belraren.mobile.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

/**
 * One-time hint shown on the first like after the rocket guide dialog: the rocket icon over the
 * page, pointing at the send-rocket button; a tap dismisses it.
 */
public class RocketModule extends BasePopupGuide {
    static {
        register(RocketModule.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageResource(R.drawable.ic_rocket_can_send);
        view.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        return popupWindow;
    }
}
