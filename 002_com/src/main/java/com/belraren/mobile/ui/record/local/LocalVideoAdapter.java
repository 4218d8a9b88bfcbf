/*
 * Lists local video files, each showing a thumbnail loaded from its path and its length in
 * seconds. Tapping a thumbnail checks the video's length and whether the file still exists, then
 * opens the cut screen with the path and duration. setVideos replaces the whole list and redraws
 * it. Each holder fixes its row height from the screen width when it is created.
 */
package com.belraren.mobile.ui.record.local;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import app.log.StringUtils;
import com.belraren.mobile.ui.record.RecordConfig;
import com.belraren.mobile.util.ClickFilter;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import com.belraren.mobile.util.ResourceUtils;
import app.util.ScreenMetrics;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalVideoHolder> {
    private Context context;
    private List<LocalVideo> videos;

    public LocalVideoAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; passing null makes addAll throw.
     */
    public void setVideos(List<LocalVideo> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override public LocalVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_local_video, parent, false);
        return new LocalVideoHolder(view);
    }

    @Override public void onBindViewHolder(LocalVideoHolder holder, int position) {
        LocalVideo video = videos.get(position);

        String thumbUrl = video.path;
        if (!StringUtils.isEmpty(thumbUrl) && !thumbUrl.startsWith("file://")) {
            thumbUrl = "file://" + video.path;
        }
        ImageLoaderHelper.getInstance().load(thumbUrl, holder.thumb);

        // Durations are in milliseconds, and integer division drops the remainder, so 65400 ms is
        // shown as 65 seconds.
        holder.duration.setText(ResourceUtils.formatDuration(video.duration / 1000));

        // Read once here so the listener acts on the values of the item bound at this position.
        String filePath = video.path;
        long duration = video.duration;
        holder.thumb.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }

            // A duration equal to MIN_DURATION is also refused. Both checks run at tap time, so a
            // file deleted after the list was built gets the not-exist message instead of opening
            // the cut screen.
            if (duration <= RecordConfig.MIN_DURATION) {
                ToastUtils.show(context.getResources().getString(R.string.video_duration_min_limit));
            } else if (!new File(filePath).exists()) {
                ToastUtils.show(context.getResources().getString(R.string.video_not_exist));
            } else {
                NavigationUtils.navigateToVideoCut(context, new VideoCutActivityParams(filePath, duration));
            }
        });
    }

    @Override public int getItemCount() {
        return videos.size();
    }

    static class LocalVideoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumb;
        TextView duration;
        int thumbHeight;

        public LocalVideoHolder(View itemView) {
            super(itemView);
            int spaceWidth = DensityUtils.dpToPx(28, itemView.getContext());
            int thumbWidth = ScreenMetrics.getInstance().getScreenWidth() - spaceWidth;
            // For example, a 1080 px screen with 28 dp = 84 px at density 3 gives thumbWidth 996,
            // then 996 / 3 = 332, and 332 * 1.36364 = 452.7, which is truncated to 452.
            thumbHeight = (int) (thumbWidth / 3f * 1.36364);

            thumb = (SimpleDraweeView) itemView.findViewById(R.id.video_thumb);
            duration = (TextView) itemView.findViewById(R.id.video_duration);
            // The height is written into the layout params that inflate created with the parent,
            // so every row gets this height before its first layout.
            itemView.getLayoutParams().height = thumbHeight;
        }
    }
}
