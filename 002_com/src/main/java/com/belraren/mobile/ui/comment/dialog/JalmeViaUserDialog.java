/*
 * Shows a centered, content-sized dialog with a user's avatar, name and formatted id, plus a close
 * button and a button that opens that user in the separate com.belraren.lang app. If that app is
 * installed, the button opens its user page; otherwise it opens the app's store listing. The views
 * exist once the constructor has called setContentView, so bindUser can be called on the new
 * instance before showing it.
 */
package com.belraren.mobile.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.NavigationUtils;

import java.lang.ref.WeakReference;

public class JalmeViaUserDialog extends Dialog {

    public JalmeViaUserDialog(Context context) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.dialog_jalmevia_user);
        Window window = getWindow();
        // getWindow can return null, so the layout change is applied only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    public JalmeViaUserDialog bindUser(String avatarUrl, String name, String langId) {
        SimpleDraweeView avatar = findViewById(R.id.lang_avatar);
        ImageLoaderHelper.getLoader().displayImage(avatarUrl, avatar);
        TextView userName = findViewById(R.id.lang_name);
        userName.setText(name);
        TextView userId = findViewById(R.id.lang_id);
        userId.setText(String.format(getContext().getString(R.string.dialog_lang_user_id), langId));
        TextView gotoLangUser = findViewById(R.id.goto_jalmevia);
        gotoLangUser.setOnClickListener(v -> {
            // Rapid repeat taps are dropped, so one tap cannot open the target twice.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            // Logs the click before either navigation path runs.
            AppAnalytics.logEvent("comment_jalmevia_popup_click", (Bundle) null);
            if (CommonUtils.isLangInstalled(getContext())) {
                // getOwnerActivity is set only when the dialog was built from an Activity context.
                NavigationUtils.openLangUserCenter(getOwnerActivity(), langId);
            } else {
                NavigationUtils.openAppStoreMarket("com.belraren.lang", new WeakReference<>(getContext()));
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return this;
    }

}
