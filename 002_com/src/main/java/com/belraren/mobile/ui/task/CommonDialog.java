package com.belraren.mobile.ui.task;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belraren.library.image.ImageLoaderHelper;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.shortvideo.R;

import app.util.UriRouter;

/**
 * A popup picture from the server (the reward badge of a video page); a tap on it closes it and
 * opens its target URL, when one is set.
 */
public class CommonDialog extends Dialog {

    private final SimpleDraweeView imageView;
    private String targetUrl;

    public CommonDialog(Context context) {
        super(context, R.style.DialogStyle);
        imageView = new SimpleDraweeView(context);
        imageView.setOnClickListener(v -> {
            dismiss();
            if (!TextUtils.isEmpty(targetUrl)) {
                UriRouter.open(getContext(), targetUrl);
            }
        });
        // A fixed square, the whole picture fitted in it: the dialog window wraps its content.
        int side = (int) (280 * context.getResources().getDisplayMetrics().density);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(side, side));
        setCanceledOnTouchOutside(true);
    }

    public CommonDialog setImageUrl(String url) {
        ImageLoaderHelper.getLoader().displayImage(url, imageView);
        return this;
    }

    public CommonDialog setTargetUrl(String url) {
        targetUrl = url;
        return this;
    }
}
