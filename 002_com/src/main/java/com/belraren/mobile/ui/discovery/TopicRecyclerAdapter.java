/*
 * Drives one horizontal strip of topic videos inside the discovery list. The outer adapter
 * supplies the raw video list and a parallel list of TopicItem wrappers; type-3 items show a video
 * cover and a type-5 item at the end opens the whole topic. Tapping a cover passes the full video
 * list and the tapped position to the video navigation builder before the player opens, so cover
 * positions must match indexes in videos. Bound cover holders are registered with a LoadMoreHelper
 * built around the strip's recycler view.
 */
package com.belraren.mobile.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import app.log.StringUtils;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.CountFormatter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.discovery.model.TopicItem;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.widgets.SlowSpeedRecyclerView;
import com.belraren.mobile.widgets.recycler.DynamicViewHolder;
import com.belraren.mobile.widgets.recycler.LoadMoreHelper;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class TopicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw videos handed to the player; their indexes match the positions of the type-3 items,
     * which come first in items.
     */
    public List<VideoInfo> videos = new ArrayList<>();
    public List<TopicItem> items = new ArrayList<>();
    public Context context;
    private SlowSpeedRecyclerView recyclerView;
    private LoadMoreHelper recyclerHelper;

    public TopicRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any cover is bound, because bindVideo registers holders with the
     * helper created here; a null view creates no helper.
     */
    public void setRecyclerView(SlowSpeedRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            recyclerHelper = new LoadMoreHelper(this.recyclerView);
        }
    }

    /**
     * Both add methods append to the existing list and ignore null or empty input.
     */
    public void addVideos(List<VideoInfo> videoInfos) {
        if (!StringUtils.isEmpty(videoInfos)) {
            videos.addAll(videoInfos);
        }
    }

    public void addItems(List<TopicItem> topicItems) {
        if (!StringUtils.isEmpty(topicItems)) {
            items.addAll(topicItems);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 3 and 5 are handled; any other type returns null.
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_topic_layout, null);
            viewHolder = new HorizontalViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_more_layout, null);
            viewHolder = new MoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HorizontalViewHolder) {
            HorizontalViewHolder h = (HorizontalViewHolder) holder;
            h.bindVideo(items.get(position).video, position);
            h.bindHotCount(items.get(position).video);
        } else if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bindTopicId(items.get(position).topicId);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HorizontalViewHolder extends DynamicViewHolder {
        private TextView hotCountText;
        private View divider;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            hotCountText = (TextView) itemView.findViewById(R.id.hot_count);
            setImage((SimpleDraweeView) itemView.findViewById(R.id.topic_img));
            divider = (View) itemView.findViewById(R.id.left_divider);
            image.setOnClickListener(view -> {
                // getAdapterPosition is negative (NO_POSITION) while the holder has no current
                // position, so taps in that state are ignored.
                if (getAdapterPosition() >= 0) {
                    // When the first video carries topic info, its topic id and mode 2 are passed
                    // as well; otherwise only the videos and the position are passed. The tapped
                    // position indexes videos directly, so the third cover starts playback at
                    // index 2.
                    if (videos.get(0) != null && videos.get(0).topic_info != null) {
                        VideoNavigation.LaunchBuilder.create(3).setVideos(videos)
                                .setTopicId(String.valueOf(videos.get(0).topic_info.id))
                                .setPosition(getAdapterPosition())
                                .setMode(2).commit();
                    } else {
                        VideoNavigation.LaunchBuilder.create(3).setVideos(videos)
                                .setPosition(getAdapterPosition())
                                .commit();
                    }
                    // The click is logged with from=explore before the player opens.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "explore");
                    Analytics.logEvent(AnalyticsEvent.DISCOVERY_VIDEO_CLICK, bundle);
                    Navigator.openVideoPlayer(context);
                }
            });
        }

        public void bindVideo(VideoInfo info, int position) {
            if (info != null) {
                // Only the first cover, at position 0, shows the left divider.
                if (position > 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // The small dynamic cover is set as the main url and the small static cover as the
                // secondary one, and then the holder is registered with the load helper.
                setUrl(info.small_dynamic_cover_url);
                setSecondaryUrl(info.small_static_cover_url);
                recyclerHelper.addViewHolder(this);
            }
        }

        public void bindHotCount(VideoInfo info) {
            // The count is shown only when aside data is present; otherwise the text is cleared.
            if (info != null && info.aside != null) {
                hotCountText.setText(CountFormatter.formatCount(info.aside.hot_count));
            } else {
                hotCountText.setText("");
            }
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public DraweeView image;

        public MoreViewHolder(View itemView) {
            super(itemView);
            image = (DraweeView) itemView.findViewById(R.id.topic_img);
        }

        /**
         * The more item needs only the topic id; tapping it opens that topic.
         */
        public void bindTopicId(long topicId) {
            image.setOnClickListener(view -> {
                Navigator.openTopic(context, topicId);
            });
        }
    }

}
