/*
 * Recycler view holder that carries an image view plus a primary and a secondary URL for callers
 * to set and read.
 */
package com.belraren.mobile.widgets.recycler;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicViewHolder extends RecyclerView.ViewHolder {
    protected SimpleDraweeView image;
    protected String url;
    protected String secondaryUrl;

    /**
     * Only itemView is set here, so image stays null until setImage is called.
     */
    public DynamicViewHolder(View itemView) {
        super(itemView);
    }

    public SimpleDraweeView getImage() {
        return image;
    }

    public void setImage(SimpleDraweeView image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }
}
