/*
 * Feeds a list of VideoInfo into a load-more RecyclerView as topic tiles. Each tile has a static
 * and a dynamic cover loaded through RecyclerImageLoader, a compact hot count, an optional tag
 * image overlay and an optional cover subtitle. setVideos replaces the list and appendVideos grows
 * it. A tap on a tile hands the listener this same list and the tapped position.
 * attachRecyclerView must be called before any tile binds, because bindVideo uses the loader it
 * creates.
 */
package com.belraren.mobile.ui.topic;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.TagInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.record.view.CoverTextView;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.CountFormatter;
import app.util.CoverSubtitleUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class TopicListAdapter extends LoadMoreAdapter {
    protected OnTopicClickListener listener;
    protected List<VideoInfo> videoList = new ArrayList<>();
    protected RecyclerImageLoader recyclerHelper;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_EMPTY = 0;
    private int showMode;

    private ImageOptions imageConfig;

    private LoadMoreRecyclerView recyclerView;

    public Context context;

    /**
     * Chooses which tag image becomes the overlay. 0 picks the first tag at location 2, and 1
     * picks the first tag at location 3.
     */
    private int coverLocation;

    public TopicListAdapter(Context context, int coverLocation, int showMode) {
        super(context);
        this.context = context;
        this.showMode = showMode;
        this.coverLocation = coverLocation;
        imageConfig = new ImageOptions();
    }

    /**
     * Refills the existing list object rather than swapping it, so a list already handed to the
     * listener sees the new contents. A null argument makes addAll throw.
     */
    public void setVideos(List<VideoInfo> videos) {
        if (!StringUtils.isEmptyCollection(videoList)) {
            videoList.clear();
        }
        videoList.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Any other view type gives a null holder.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // view type 2 marks a video item
        if (viewType == 2) {
            return new TopicViewHolder(inflater.inflate(R.layout.item_topic_layout, parent, false));
        }
        return null;
    }

    /**
     * While the list has any items, every data row reports type 2, which createDataViewHolder
     * turns into a TopicViewHolder. An empty list reports TYPE_EMPTY.
     */
    @Override
    protected int getDataViewType(int position) {
        if (!StringUtils.isEmptyCollection(videoList)) {
            return 2;
        } else {
            return TYPE_EMPTY;
        }
    }

    @Override
    public int getDataCount() {
        return videoList.size();
    }

    /**
     * A null view keeps any loader created earlier.
     */
    public void attachRecyclerView(LoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerHelper = new RecyclerImageLoader(this.recyclerView);
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder viewHolder = (TopicViewHolder) holder;
            VideoInfo video = videoList.get(position);
            viewHolder.bindVideo(video);
            viewHolder.bindHotCount(video);
            String coverUrl = null;

            if (video != null && video.tags != null) {
                for (TagInfo tagInfo : video.tags) {
                    if (tagInfo == null) {
                        continue;
                    }
                    // Null tags are skipped and only the first match counts. With coverLocation 1,
                    // tags at locations 2 and then 3 give the location-3 image; with coverLocation
                    // 0, they give the location-2 image.
                    if (tagInfo.location == 2 && coverLocation == 0) {
                        coverUrl = tagInfo.image;
                        break;
                    }

                    if (tagInfo.location == 3 && coverLocation == 1) {
                        coverUrl = tagInfo.image;
                        break;
                    }
                }
            }
            viewHolder.loadCover(coverUrl);
            CoverSubtitle coverSubtitle = video != null ? video.getCoverSubtitle() : null;
            if (coverSubtitle != null && coverSubtitle.isValidData()) {
                CoverSubtitleUtils.applySubtitle(viewHolder.coverSubtitleView, coverSubtitle);
            } else {
                viewHolder.coverSubtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the inserted range is announced. For example, 20 existing videos plus 10 new ones
     * report an insert of 10 items at position 20.
     */
    public void appendVideos(List<VideoInfo> videos) {
        int beginSize = videoList.size();
        videoList.addAll(videos);
        notifyItemRangeInserted(beginSize, videos.size());
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter's own list, not a copy, along with the tapped adapter position.
     */
    public interface OnTopicClickListener {
        void onTopicClick(List<VideoInfo> videos, int position);
    }

    public class TopicViewHolder extends ImageViewHolder {
        private TextView hotCountText;
        private SimpleDraweeView coverImage;
        private CoverTextView coverSubtitleView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.video_custom);
            hotCountText = itemView.findViewById(R.id.hot_count);
            coverSubtitleView = itemView.findViewById(R.id.cover_subtitle);
            setImageView(itemView.findViewById(R.id.img_topic));
            // Hands the listener the adapter's own list together with its position. Does
            // nothing when no listener is set or the position is negative.
            imageView.setOnClickListener(view -> {
                if (listener == null || getAdapterPosition() < 0) {
                    return;
                }
                listener.onTopicClick(videoList, getAdapterPosition());
            });
        }

        /**
         * An empty url hides the overlay. Otherwise the overlay is shown, and once the final image
         * arrives its width is set to keep the image's aspect ratio at the current layout height.
         * For example, a 200x100 image at a height of 40 px gets a width of 80. The layout is left
         * unchanged when the image info is missing, its height is zero, or a rebind has hidden the
         * view in the meantime.
         */
        public void loadCover(String coverUrl) {
            if (TextUtils.isEmpty(coverUrl)) {
                coverImage.setVisibility(View.GONE);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getLoader().displayImage(coverUrl, coverImage, imageConfig, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        if (imageInfo == null) {
                            return;
                        }
                        if (imageInfo.getHeight() == 0) {
                            return;
                        }

                        if (coverImage == null) {
                            return;
                        }

                        if (coverImage.getVisibility() == View.GONE) {
                            return;
                        }

                        float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                        // The cast needs the cover view's parent to be a ConstraintLayout.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                        layoutParams.width = (int) (ratio * layoutParams.height);
                        coverImage.setLayoutParams(layoutParams);
                    }
                });
            }
        }

        public void bindHotCount(VideoInfo videoInfo) {
            // Clears the text first, so it stays empty when the video or its aside is null.
            hotCountText.setText("");
            if (videoInfo == null) {
                return;
            }

            MutualInfo info = videoInfo.aside;
            if (info == null) {
                return;
            }

            hotCountText.setText(CountFormatter.formatCompactFromTenThousand(info.hot_count));
        }

        public void bindVideo(VideoInfo videoInfo) {
            if (videoInfo == null) {
                return;
            }
            // The static cover is set as the main image and the dynamic cover as the
            // low-resolution one, and then the loader fetches them. A null video leaves whatever
            // the holder had before.
            setUrl(videoInfo.small_static_cover_url);
            setLowResUrl(videoInfo.small_dynamic_cover_url);
            recyclerHelper.loadImage(this);
        }
    }
}
