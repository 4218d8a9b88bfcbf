/*
 * Backs a horizontal strip of frame thumbnails whose images are loaded from local file paths.
 * Entries arrive one at a time through addItem, which can reuse the previous entry's image, and
 * reverseItems flips the whole order. Every cell has the same size, worked out once in the
 * constructor and applied by each holder.
 */
package com.belraren.mobile.ui.record.thumb;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import app.log.StringUtils;
import app.util.ScreenMetrics;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 录制缩略图Adapter
 */

public class VideoEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<VideoEditInfo> items = new ArrayList<>();

    private int thumbWidth;

    private int thumbHeight;

    public VideoEditAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Integer division, so a 1080 px wide screen gives 72 px per thumbnail.
        thumbWidth = ScreenMetrics.getInstance().getScreenWidth() / 15;
        // The dimension is read in pixels and truncated to an int.
        thumbHeight = (int) context.getResources().getDimension(R.dimen.video_thumbnail_width);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(
                inflater.inflate(R.layout.item_video_editor_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbHolder thumbHolder = (ThumbHolder) holder;
        ImageLoaderHelper.getInstance().load("file://" + items.get(position).path, thumbHolder.image);
    }

    /**
     * Returns the live list rather than a copy. Changes made through it are not announced to the
     * RecyclerView.
     */
    public List<VideoEditInfo> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(VideoEditInfo info) {
        // 没有缩略图时沿用上一张
        if (StringUtils.isEmpty(info.path) && getItemCount() > 0) {
            // This overwrites the caller's object. An empty path on the first entry is kept
            // because there is no earlier image to reuse.
            info.path = items.get(getItemCount() - 1).path;
        }
        items.add(info);
        // Only the appended position is announced, because addItem only appends.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * 反转缩略图集合
     */
    public void reverseItems() {
        Collections.reverse(items);
        notifyDataSetChanged();
    }

    private final class ThumbHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        ThumbHolder(View thumbView) {
            super(thumbView);
            image = (SimpleDraweeView) thumbView.findViewById(R.id.id_image);
            // The cast requires the image's parent in item_video_editor_thumb to be a
            // LinearLayout; any other parent throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            params.width = thumbWidth;
            params.height = thumbHeight;
            image.setLayoutParams(params);
        }
    }
}
