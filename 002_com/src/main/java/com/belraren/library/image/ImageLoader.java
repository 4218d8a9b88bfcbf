/*
 * Defines the image-loading operations the app uses, and ImageLoaderHelper hands out
 * FrescoImageLoader as the implementation. The displayImage overloads differ in the source they
 * take (URL string, file or resource ID) and in the extras they apply. The default methods at the
 * end only forward to a displayImage overload or to prefetchToDiskCache.
 */
package com.belraren.library.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * 不同图库实现，供个性化选择
 */
public interface ImageLoader {

    /**
     * In FrescoImageLoader this starts the pipeline, so it must run before any other method.
     */
    void init(Context context);

    void clearMemoryCache();

    void clearDiskCache();

    /**
     * FrescoImageLoader shuts Fresco down here.
     */
    void release();

    /**
     * 使用指定的图片资源id显示图片
     */
    void displayImage(int resId, ImageView imageView);

    void displayImage(int resId, ImageView imageView, ImageOptions options);
    /**
     * 加载单张图片
     */
    void displayImage(@Nullable String uri, ImageView imageView);

    void displayImage(@Nullable String uri, ImageView imageView, ImageOptions options);

    void displayImage(@Nullable String uri, ImageView imageView, ImageOptions options,  com.facebook.drawee.controller.ControllerListener listener);

    void displayImage(@Nullable String uri, ImageView imageView, ImageOptions options,
            com.facebook.imagepipeline.common.ResizeOptions resizeOptions, com.facebook.drawee.controller.ControllerListener listener);

    void displayImage(@Nullable File file, ImageView imageView, com.facebook.imagepipeline.common.ResizeOptions resizeOptions);

    /**
     * In FrescoImageLoader, a width or height below 1 loads the image without resizing.
     */
    void displayImage(@Nullable String uri, ImageView imageView, int vWidth, int vHeight);

    void displayImage(@Nullable String uri, ImageView imageView, com.facebook.imagepipeline.common.ResizeOptions resizeOptions);
    /**
     * 使用指定的图片资源id显示图片
     */
    void displayImage(int resId, ImageView imageView, int placeholderId);
    void displayImage(int resId, ImageView imageView, int placeholderId, com.facebook.drawee.controller.ControllerListener listener);
    /**
     * 加载带占位图的url图片
     */
    void displayImage(@Nullable String url, ImageView imageView, int placeholderId);

    void displayImage(@Nullable String url, ImageView imageView, int placeholderId, com.facebook.drawee.controller.ControllerListener listener);

    /**
     * Drawee views keep the placeholder in their hierarchy for later loads, while other ImageViews
     * show the resource at once.
     */
    void setPlaceholder(int placeholderId, ImageView placeholderImgView);

    void setAspectRatio(ImageView imageView, double ratio);

    void pause();

    void resume();

    void clearImage(ImageView imageView);

    /**
     * Only fills the disk cache; in FrescoImageLoader an empty uri does nothing.
     */
    void prefetchToDiskCache(String uri, final Context context);

    /**
     * Returns the disk-cache file for pic, or null when none is stored as a file.
     */
    File getCachedFile(String pic);

    /**
     * Shows the image blurred by a box blur of the given radius, run the given number of times.
     */
    void loadBlurImage(@Nullable String uri, ImageView imageView, int iterations, int blurRadius);

    // The names the screens call; each is the displayImage of the same arguments.

    default void load(@Nullable String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    default void load(@Nullable String uri, ImageView imageView, ImageOptions options) {
        displayImage(uri, imageView, options);
    }

    default void load(@Nullable String uri, ImageView imageView, ImageOptions options,
            com.facebook.drawee.controller.ControllerListener listener) {
        displayImage(uri, imageView, options, listener);
    }

    default void loadImage(@Nullable String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    default void loadImage(int resId, ImageView imageView) {
        displayImage(resId, imageView);
    }

    default void loadImage(@Nullable String uri, ImageView imageView, ImageOptions options) {
        displayImage(uri, imageView, options);
    }

    default void display(@Nullable String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    default void loadImageWithListener(@Nullable String uri, ImageView imageView, ImageOptions options,
            com.facebook.drawee.controller.ControllerListener listener) {
        displayImage(uri, imageView, options, listener);
    }

    default void loadImageWithPlaceholder(@Nullable String uri, ImageView imageView, int placeholderId) {
        displayImage(uri, imageView, placeholderId);
    }

    /**
     * Fetches the image into the disk cache ahead of use.
     */
    default void putCacheEntry(String uri, Context context) {
        // Not related to ImageLoaderHelper.putCacheEntry, which registers request headers for a
        // URL instead.
        prefetchToDiskCache(uri, context);
    }
}
