/*
 * Extends TopicListAdapter with an optional stick-top row. When setTopInfo marks a top video,
 * position 0 gets its own view type and layout, and every other position falls back to the parent.
 * The top row shows the first entry of videoList but uses the cover URLs given to setTopInfo.
 * PlaceVideoListFragment sets the top info from the first page of results and asks hasStickTop so
 * that row 0 spans the whole grid. Clicks go to the shared listener with the whole list and
 * position, and a tap on the top row is also logged.
 */
package com.belraren.mobile.ui.place;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.topic.TopicListAdapter;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.log.StringUtils;

public class PlaceVideoAdapter extends TopicListAdapter {


    /**
     * View type for the stick-top row, returned by getItemViewType and matched in
     * createDataViewHolder.
     */
    private final static int STICK_TOP_TYPE = 99;

    private final String placeId;

    private String staticCoverUrl, dynamicCoverUrl;
    /**
     * False until setTopInfo is called, so a list without top info has no special row.
     */
    private boolean hasTop = false;

    public PlaceVideoAdapter(Context context, int pageType, int videoCoverLocation, String placeId) {
        super(context, pageType, videoCoverLocation);
        // placeId is kept only for the stick-top analytics event.
        this.placeId = placeId;
    }

    /**
     * The stick-top video is always the first item in the list
     */
    private boolean isStickTopPosition(int position) {
        return hasTop && position == 0;
    }

    public boolean hasStickTop() {
        return hasTop;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == STICK_TOP_TYPE) {
            final View v = inflater.inflate(R.layout.item_collection_stick_to_top, parent, false);
            return new StickTopViewHolder(v);
        }
        return super.createDataViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isStickTopPosition(position))
            return STICK_TOP_TYPE;
        return super.getItemViewType(position);
    }

    /**
     * Does not notify the adapter itself, so it must come before a list update;
     * PlaceVideoListFragment calls it just before setVideos.
     */
    public void setTopInfo(boolean hasTop, String staticCoverUrl, String dynamicCoverUrl) {
        this.hasTop = hasTop;
        this.staticCoverUrl = staticCoverUrl;
        this.dynamicCoverUrl = dynamicCoverUrl;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A StickTopViewHolder is only created for position 0, so this binds the first video; an
        // empty list or a null entry leaves the row as it was.
        if (holder instanceof StickTopViewHolder) {
            if (!StringUtils.isEmpty(videoList)) {
                VideoInfo video = videoList.get(position);
                if (video != null) {
                    ((StickTopViewHolder) holder).bindVideo(video);
                }
            }
        } else {
            super.bindDataViewHolder(holder, position);
        }
    }

    /**
     * Holds the top row's cover, author avatar and name, and like and comment counts; a tap
     * reports through handleClick unless it is a double click.
     */
    private class StickTopViewHolder extends ImageViewHolder {

        private SimpleDraweeView stickImage, avatarImage;
        private TextView usernameView, likeCountView, commentCountView;

        public StickTopViewHolder(View itemView) {
            super(itemView);

            stickImage = (SimpleDraweeView) itemView.findViewById(R.id.img_item_collection_stick_to_top);
            setImageView(stickImage);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar_item_collection_stick_to_top);
            usernameView = itemView.findViewById(R.id.tv_username_item_collection_stick_to_top);
            likeCountView = itemView.findViewById(R.id.tv_like_count_item_collection_stick_to_top);
            commentCountView = itemView.findViewById(R.id.tv_comment_count_item_collection_stick_to_top);

            itemView.setOnClickListener(v -> {
                if (AnimationHelper.isDoubleClick()) {
                    return;
                }
                handleClick();
            });
        }

        private void handleClick() {
            // getAdapterPosition returns -1 while the row is being removed or laid out, so such
            // clicks are dropped.
            int position = getAdapterPosition();
            if (listener != null && position >= 0) {
                listener.onTopicClick(videoList, position);
                trackStickTopClick(position);
            }
        }

        // track
        private void trackStickTopClick(int position) {
            //check the position , because there are some other items in the adapter
            if (!isStickTopPosition(position)) {
                return;
            }

            if (StringUtils.isEmpty(videoList)) {
                return;
            }
            VideoInfo video = videoList.get(position);
            if (video == null) {
                return;
            }
            // All three ids are required; if any one is missing, the event is skipped.
            String recordingId = video.recording_id;
            String locationId = placeId;
            String userId = UserSession.getInstance().getUserId();

            if (StringUtils.isEmpty(locationId)
                    || StringUtils.isEmpty(recordingId)
                    || StringUtils.isEmpty(userId)) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("locationid", locationId);
            b.putString("movieid", recordingId);
            b.putString("user_id", userId);

            AppAnalytics.logEvent(AnalyticsEvents.locationTopMovieTap, b);
        }

        //bind only one stick-top video data to the item
        public void bindVideo(VideoInfo video) {
            // Covers come from setTopInfo, not from the video, and an empty URL is not set.
            if (!StringUtils.isEmpty(staticCoverUrl)) {
                setUrl(staticCoverUrl);
            }
            if (!StringUtils.isEmpty(dynamicCoverUrl)) {
                setLowResUrl(dynamicCoverUrl);
            }

            recyclerHelper.loadImage(this);

            // A null author or null counts leave those views untouched.
            UserInfo user = video.recording_author;
            bindUserInfo(user);

            MutualInfo mutualInfo = video.aside;
            bindMutual(mutualInfo);
        }

        private void bindUserInfo(UserInfo info) {
            if (info == null) {
                return;
            }
            if (!StringUtils.isEmpty(info.avatar)) {
                ImageLoaderHelper.getLoader().displayImage(info.avatar, avatarImage);
            }
            if (!StringUtils.isEmpty(info.nick_name)) {
                usernameView.setText(info.nick_name);
            }
        }

        private void bindMutual(MutualInfo info) {
            if (info == null) {
                return;
            }
            // Counts show as plain integers, so 1200 likes read 1200.
            likeCountView.setText(String.valueOf(info.like_count));
            commentCountView.setText(String.valueOf(info.comment_count));
        }
    }
}
