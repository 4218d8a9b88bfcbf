/*
 * Holds a list row's Fresco image view and its full and low-resolution image addresses, which
 * RecyclerImageLoader reads when it builds the view's controller.
 */
package com.belraren.mobile.widgets.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    protected String url;

    protected String lowResUrl;

    /**
     * Stays null until setImageView is called, and the loader skips any holder whose view is null.
     */
    protected SimpleDraweeView imageView;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public String getLowResUrl() {
        return lowResUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setImageView(SimpleDraweeView imageView) {
        this.imageView = imageView;
    }

    public void setLowResUrl(String lowResUrl) {
        this.lowResUrl = lowResUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
