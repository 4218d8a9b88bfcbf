/*
 * Shows a paged list of videos as topic cards, each with an animated or static cover, a compact
 * hot count and an optional tab-specific overlay image. setVideos replaces the whole list and
 * appendVideos adds a range at the end. bindVideo attaches every holder to the LoadMoreHelper
 * built in setRecyclerView, so setRecyclerView has to be called before rows are bound. A tap on a
 * card passes the adapter's own list and the row position to the listener.
 */
package com.belraren.mobile.ui.topic;

import android.content.Context;
import android.graphics.drawable.Animatable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import app.log.StringUtils;
import app.util.CountFormatter;
import com.belraren.mobile.model.video.TagInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.widgets.recycler.DynamicViewHolder;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.LoadMoreHelper;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class TopicAdapter extends LoadMoreAdapter {

  /**
   * Owned by the adapter and never reassigned; click callbacks receive this same list object.
   */
  private List<VideoInfo> videos = new ArrayList<>();
  private LoadMoreRecyclerView recyclerView;
  private LoadMoreHelper playHelper;
  public Context context;
  private OnTopicClickListener clickListener;
  private int columns;
  /**
   * Picks which tag location supplies the overlay: 0 matches location 2, 1 matches location 3, and
   * any other value matches none.
   */
  private int tabType;
  /**
   * One options instance is reused for every overlay load.
   */
  private ImageOptions imageOptions;

  public TopicAdapter(Context context, int tabType, int columns) {
    super(context);
    this.context = context;
    this.columns = columns;
    this.tabType = tabType;
    imageOptions = new ImageOptions();
  }

  public void setRecyclerView(LoadMoreRecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    if (this.recyclerView != null) {
      playHelper = new LoadMoreHelper(recyclerView);
    }
  }

  /**
   * Copies the given elements into the adapter's own list, so later changes to the caller's list
   * are not seen here.
   */
  public void setVideos(List<VideoInfo> videos) {
    if (!StringUtils.isEmpty((Collection<?>) this.videos)) {
      this.videos.clear();
    }
    this.videos.addAll(videos);
    notifyDataSetChanged();
  }

  /**
   * The old size is read before adding, so with 20 rows and 10 new ones the inserted range starts
   * at 20 with a count of 10.
   */
  public void appendVideos(List<VideoInfo> videos) {
    int initPosition = this.videos.size();
    this.videos.addAll(videos);
    notifyDataRangeInserted(initPosition, videos.size());
  }

  public void setOnTopicClickListener(OnTopicClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  protected int getDataCount() {
    return videos.size();
  }

  @Override
  public int getDataItemViewType(int position) {
    // Every data row gets type 2 while the list has items; type 0 arises only for an empty list,
    // and no holder is created for it.
    return StringUtils.isEmpty((Collection<?>) videos) ? 0 : 2;
  }

  @Nullable
  @Override
  protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 2) {
      View itemView = inflater.inflate(R.layout.item_topic_layout, parent, false);
      return new TopicItemViewHolder(itemView);
    }
    return null;
  }

  @Override
  protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TopicItemViewHolder) {
      TopicItemViewHolder itemHolder = (TopicItemViewHolder) holder;
      // Both helpers skip a null entry and leave that row's views as they were.
      itemHolder.bindVideo(videos.get(position));
      itemHolder.bindHotCount(videos.get(position));

      // First tag whose location matches the current tab supplies the cover image
      String coverUrl = null;
      if (videos.get(position) != null && videos.get(position).tags != null) {
        // The loop stops at the first match; when nothing matches, coverUrl stays null and the
        // overlay is hidden.
        for (TagInfo tagInfo : videos.get(position).tags) {
          if (tagInfo != null && (tagInfo.location == 2 && tabType == 0
              || tagInfo.location == 3 && tabType == 1)) {
            coverUrl = tagInfo.image;
            break;
          }
        }
      }

      itemHolder.loadCover(coverUrl);
    }
  }

  public class TopicItemViewHolder extends DynamicViewHolder {

    private SimpleDraweeView videoCover;
    private TextView hotCount;

    public TopicItemViewHolder(View itemView) {
      super(itemView);
      videoCover = itemView.findViewById(R.id.video_custom);
      hotCount = itemView.findViewById(R.id.hot_count);
      // setImage fills the inherited image view that the click listener below uses.
      setImage(itemView.findViewById(R.id.img_topic));

      image.setOnClickListener(v -> {
        // getAdapterPosition is negative while the holder has no position in the adapter, and taps
        // are ignored then.
        if (clickListener != null && getAdapterPosition() >= 0) {
          clickListener.onVideoClick(videos, getAdapterPosition());
        }
      });
    }

    public void bindVideo(VideoInfo videoInfo) {
      if (videoInfo != null) {
        // The static cover goes in as the secondary URL and the animated one as the main URL
        // before attaching to the helper.
        setSecondaryUrl(videoInfo.small_static_cover_url);
        setUrl(videoInfo.small_dynamic_cover_url);
        playHelper.attach(this);
      }
    }

    public void bindHotCount(VideoInfo videoInfo) {
      // Without an aside block the count text is left unchanged.
      if (videoInfo != null && videoInfo.aside != null) {
        hotCount.setText(CountFormatter.formatCompact(videoInfo.aside.hot_count));
      }
    }

    public void loadCover(String coverUrl) {
      // A null or empty URL hides the overlay with GONE, which the load callback checks before
      // resizing.
      if (TextUtils.isEmpty(coverUrl)) {
        videoCover.setVisibility(View.GONE);
      } else {
        videoCover.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getInstance().load(coverUrl, videoCover, imageOptions,
            new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
              @Nullable Animatable anim) {
            // The zero-height guard prevents a division by zero, and the GONE check skips the
            // resize if a later bind hid the view.
            if (imageInfo != null && imageInfo.getHeight() != 0 && videoCover != null
                && videoCover.getVisibility() != View.GONE) {

              // Keep the height and scale the width to the image's aspect ratio
              float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
              ConstraintLayout.LayoutParams params =
                  (ConstraintLayout.LayoutParams) videoCover.getLayoutParams();
              // A 300x150 image gives a ratio of 2.0, so a fixed height of 40 yields a width of
              // 80.
              params.width = (int) (ratio * (float) params.height);
              videoCover.setLayoutParams(params);
            }
          }
        });
      }
    }
  }

  public interface OnTopicClickListener {

    void onVideoClick(List<VideoInfo> videoList, int position);
  }
}
