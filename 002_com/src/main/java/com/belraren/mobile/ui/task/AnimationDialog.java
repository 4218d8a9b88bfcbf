/*
 * A Dialog whose only content is one image view, sized from 240 dp on both sides. The caller loads
 * the picture by URL through the shared image loader.
 */
package com.belraren.mobile.ui.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import app.util.DensityUtils;
import com.belraren.library.image.ImageLoaderHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.shortvideo.R;

/**
 * Shows the daily sign-in picture (an animated image from the server); a tap closes it.
 */
public class AnimationDialog extends Dialog {

    private final SimpleDraweeView imageView;

    public AnimationDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        imageView = new SimpleDraweeView(activity);
        // The image view is the whole content, so a tap anywhere on the picture dismisses the
        // dialog.
        imageView.setOnClickListener(v -> dismiss());
        // Width and height both come from the same dp2px(240) call, so the view stays square.
        setContentView(imageView, new ViewGroup.LayoutParams(DensityUtils.dp2px(240, activity), DensityUtils.dp2px(240, activity)));
    }

    /**
     * Returns this so the call can chain into show.
     */
    public AnimationDialog setImageUrl(String url) {
        ImageLoaderHelper.getLoader().displayImage(url, imageView);
        return this;
    }
}
