package com.belraren.mobile.ui.record.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.record.model.MentionUser;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.DensityUtils;
import app.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * The adapter owns this list; setThumbs copies elements into it and does not keep the caller's
     * list.
     */
    private List<MentionUser> thumbs = new ArrayList<>();
    private int thumbHeight;
    private int thumbWidth;


    public ThumbnailAdapter(Context context, @DimenRes int thumbHeightId) {
        inflater = LayoutInflater.from(context);
        // The screen width minus 30 dp is split into 10 thumbs, so 990 px gives 99 px each.
        final int width = ScreenMetrics.getInstance().getScreenWidth()
                - DensityUtils.dipToPx(30, context);
        thumbWidth = width / 10;
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        thumbHeight = (int) context.getResources().getDimension(thumbHeightId);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    public void reverseThumbs() {
        Collections.reverse(thumbs);
        notifyDataSetChanged();
    }

    public void setThumbs(List<MentionUser> thumbBitmapList) {
        // When the input counts as empty, the current thumbnails stay instead of being cleared.
        if (StringUtils.isEmpty(thumbBitmapList)) {
            return;
        }

        thumbs.clear();
        thumbs.addAll(thumbBitmapList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbViewHolder(inflater.inflate(R.layout.item_video_editor_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
        ImageLoaderHelper.getLoader().load("file://"+thumbs.get(position).nickname,thumbViewHolder.thumbImage);//绑定
    }

    private final class ThumbViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView thumbImage;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_image);

            // The cast requires thumb_image's parent in item_video_editor_thumb to be a
            // LinearLayout; any other parent throws ClassCastException.
            LinearLayout.LayoutParams thumbViewParams = (LinearLayout.LayoutParams) thumbImage.getLayoutParams();
            thumbViewParams.width = thumbWidth;
            thumbViewParams.height = thumbHeight;
            thumbImage.setLayoutParams(thumbViewParams);
        }
    }
}
