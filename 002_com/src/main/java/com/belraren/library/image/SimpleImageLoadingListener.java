package com.belraren.library.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Every callback has an empty body, so subclasses override only the events they need. Calling
 * super from an override does nothing.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Is called when an image is loaded.
     *
     * @param imageUri    Image URI
     * @param view        View for image
     * @param loadedImage Bitmap of loaded image
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    /**
     * Is called when an error was occurred during image loading
     *
     * @param imageUri   Image URI
     * @param view       View for image
     * @param failReason The reason why image loading was failed
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {

    }

    /**
     * Is called when image loading task was cancelled.
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
