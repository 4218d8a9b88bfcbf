/*
 * Mutable settings for one display call: resource IDs for the placeholder, failure, retry and
 * progress images, plus fade and autoplay flags.
 */
package com.belraren.library.image;

public class ImageOptions {

    /**
     * An ID of 0, the default, makes FrescoImageLoader keep the hierarchy's current image.
     */
    private int placeholderResId;

    private int failureResId;

    private int progressResId;

    private int retryResId;

    private boolean skipFade;

    private boolean autoPlay;


    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Unlike the other setters this one returns void, so it cannot be chained.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public ImageOptions setProgressResId(int progressResId) {
        this.progressResId = progressResId;
        return this;
    }

    public int getProgressResId() {
        return progressResId;
    }

    /**
     * 占位图
     */
    public ImageOptions setPlaceholderResId(int resId) {
        placeholderResId = resId;
        return this;
    }

    /**
     * 取占位图资源
     */
    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getRetryResId() {
        return retryResId;
    }

    public ImageOptions setRetryResId(int retryResId) {
        this.retryResId = retryResId;
        return this;
    }

    /**
     * 失败图
     */
    public ImageOptions setFailureResId(int resId) {
        failureResId = resId;
        return this;
    }
    /**
     * 取失败图资源
     */
    public int getFailureResId() {
        return failureResId;
    }

    public boolean isSkipFade() {
        return skipFade;
    }

    /**
     * One-way: no method turns skipFade back off once it is enabled.
     */
    public ImageOptions enableSkipFade() {
        this.skipFade = true;
        return this;
    }

}
