/*
 * Full-screen dialog that shows one popup ad image with a close button. The constructor inflates
 * the layout and sizes the window; the caller then passes the image and click URLs. An empty URL
 * leaves that part untouched: no image load, or no click handling. Tapping the image closes the
 * dialog and routes to the click URL, and tapping the close button plays an elastic animation and
 * closes it.
 */
package com.belraren.mobile.widgets.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.UriRouter;

public class PopupAdsDialog extends Dialog {

    private SimpleDraweeView imageView;

    public PopupAdsDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_popup_ads_layout);
        initViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        imageView = (SimpleDraweeView) findViewById(R.id.popup_ads_image);
        findViewById(R.id.img_close).setOnClickListener(view -> {
            animateClick(view);
            // dismiss is queued as the end action of the button's property animator rather than
            // called directly.
            view.animate().withEndAction(PopupAdsDialog.this::dismiss).start();
        });
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretches the dialog window over the whole screen; the layout places the image within
        // it.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void animateClick(final View view) {
        // Uses the owner activity as the context for loading the elastic click animation.
        Animation elasticAnimation = AnimationUtils.loadAnimation(this.getOwnerActivity(),R.anim.elastic_on_click);
        view.setAnimation(elasticAnimation);
    }

    public void setClickUrl(String clickUrl) {

        // Without a click URL the image gets no listener, so tapping it does nothing.
        if (!StringUtils.isEmpty(clickUrl)) {
            imageView.setOnClickListener(view -> {
                // The dialog closes before routing, so it is gone when the target screen opens.
                dismiss();
                UriRouter.open(imageView.getContext(), clickUrl);
            });
        }
    }

    public void setImageUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            ImageLoaderHelper.getLoader().displayImage(url, imageView);
        }
    }
}
