package com.belraren.library.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for the stages of one image load. failReason is text, not an exception. Extend
 * SimpleImageLoadingListener to override only some of them.
 */
public interface ImageLoadingListener {
    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Is called when an image is loaded.
     *
     * @param imageUri        Image URI
     * @param view            View for image
     * @param loadedImage     Bitmap of loaded image
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    /**
     * Is called when an error was occurred during image loading
     *
     * @param imageUri   Image URI
     * @param view       View for image
     * @param failReason The reason why image loading was failed
     */
    void onLoadingFailed(String imageUri, View view, String failReason);
    /**
     * Is called when image loading task was cancelled.
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingCancelled(String imageUri, View view);


}
