/*
 * Shows a drawable resource id in a Fresco drawee view through the app's shared image loader,
 * passing 0 as the last argument.
 */
package com.belraren.mobile.ui.rocket.wheel;

import com.facebook.drawee.view.GenericDraweeView;
import com.belraren.library.image.ImageLoaderHelper;

public class WheelImageLoader {

    public static void loadImage(GenericDraweeView target, int rId) {
        ImageLoaderHelper.getLoader().displayImage(rId, target, 0);
    }
}
