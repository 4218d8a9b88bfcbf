/*
 * Shows a user's collected items in one paged list that can mix videos, music tracks and places,
 * and each item's runtime class decides its row. getDataViewType maps the class to a view type,
 * createDataViewHolder inflates the matching layout, and bindDataViewHolder picks one of three
 * bind methods by holder class. Pages arrive through setPageData, which replaces the list on page
 * 1 and appends on later pages. removeItem drops one item by id and calls the EmptyListener when
 * nothing is left. Video rows need setLoadMoreView called first, because their cover images go
 * through the RecyclerImageLoader it creates.
 */
package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.mention.MentionUtils;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.CommonUtils;
import app.util.CountFormatter;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.VideoCoverPreloader;

import java.util.ArrayList;
import java.util.List;

/**
 * T is unconstrained; rows are chosen by each item's runtime class, not by T.
 */
public class CollectAdapter<T> extends LoadMoreAdapter {
    /**
     * These constants are what getDataViewType returns and what createDataViewHolder switches on,
     * so each returned value needs a case there.
     */
    private final int TYPE_VIDEO = 0;
    private final int TYPE_MUSIC = 1;
    private final int TYPE_PLACE = 2;
    /**
     * Items in display order. The list is null until the first page arrives, and getDataCount then
     * reports zero. After replaceItems it is the caller's own list object, so appendItems and
     * removeItem change that list in place.
     */
    private List<T> items;
    /**
     * Last page number passed to setPageData; the video click handler hands it to the video data
     * source as the position.
     */
    private int page;
    private EmptyListener emptyListener;
    /**
     * Held while appendItems, replaceItems and removeItem change the list, so those three never
     * interleave with each other.
     */
    private final Object lock = new Object();

    public CollectAdapter(Context context, EmptyListener emptyListener) {
        super(context);
        this.emptyListener = emptyListener;
    }

    /**
     * Base holder for MusicHolder; it adds nothing to RecyclerView.ViewHolder.
     */
    static class BaseItemHolder extends RecyclerView.ViewHolder {
        BaseItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Extends ImageViewHolder so the cover URLs set in bindVideoHolder can be loaded later through
     * loadImageDeferred.
     */
    static class VideoHolder extends ImageViewHolder {
        SimpleDraweeView coverImage;
        SimpleDraweeView avatarImage;
        TextView nicknameText;
        TextView hotText;
        TextView signText;

        VideoHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_cover);
            avatarImage = itemView.findViewById(R.id.img_avatar);
            nicknameText = itemView.findViewById(R.id.txt_nickname);
            hotText = itemView.findViewById(R.id.txt_hot);
            signText = itemView.findViewById(R.id.txt_sign);
        }
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverImage;
        TextView titleText;
        TextView cityText;
        TextView videoCountText;

        PlaceHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_item_place_collected);
            titleText = itemView.findViewById(R.id.tv_title_item_place_collected);
            cityText = itemView.findViewById(R.id.tv_city_item_place_collected);
            videoCountText = itemView.findViewById(R.id.tv_video_count_item_place_collected);
        }
    }

    static class MusicHolder extends BaseItemHolder {

        SimpleDraweeView coverImage;
        TextView titleText;
        TextView authorText;
        TextView useCountText;

        MusicHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_cover);
            titleText = itemView.findViewById(R.id.txt_title);
            authorText = itemView.findViewById(R.id.txt_author);
            useCountText = itemView.findViewById(R.id.txt_use_num);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves the holder null, so only the three type constants yield a
        // row.
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_PLACE:
                View placeItem = inflater.inflate(R.layout.item_collect_place, parent, false);
                holder = new PlaceHolder(placeItem);
                break;
            case TYPE_MUSIC:
                View musicItem = inflater.inflate(R.layout.item_collect_music, parent, false);
                holder = new MusicHolder(musicItem);
                break;
            case TYPE_VIDEO:
                View videoItem = inflater.inflate(R.layout.item_collect_video, parent, false);
                holder = new VideoHolder(videoItem);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Classifies by runtime class; for example a PlaceInfo at position 3 yields TYPE_PLACE. Any
     * other class falls back to TYPE_VIDEO.
     */
    @Override
    protected int getDataViewType(int position) {
        Object collect = items.get(position);
        if (collect instanceof VideoInfo) {
            return TYPE_VIDEO;
        } else if (collect instanceof MusicListData.MusicData) {
            return TYPE_MUSIC;
        } else if (collect instanceof PlaceInfo) {
            return TYPE_PLACE;
        }
        return TYPE_VIDEO;
    }

    @Override
    protected int getDataCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Dispatches on the holder's class rather than the position's view type, relying on
     * createDataViewHolder having built the holder that matches the item.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VideoHolder) {
            bindVideoHolder((VideoHolder) viewHolder, position);
        } else if (viewHolder instanceof MusicHolder) {
            bindMusicHolder((MusicHolder) viewHolder, position);
        } else if (viewHolder instanceof PlaceHolder) {
            bindPlaceHolder((PlaceHolder) viewHolder, position);
        }
    }

    /**
     * Fills a music row with the use count as a compact number inside a formatted string, the
     * singer as author, the name as title, and the cover. A click parses the id with Long.valueOf
     * and opens that music topic.
     */
    public void bindMusicHolder(MusicHolder holder, int position) {
        final MusicListData.MusicData data = (MusicListData.MusicData) items.get(position);
        holder.useCountText.setText(CommonUtils.getFormattedString(R.string.use_people_num, CountFormatter.formatCompact(data.recording_count)));
        holder.authorText.setText(data.singer);
        holder.titleText.setText(data.name);
        ImageLoaderHelper.getLoader().displayImage(data.cover, holder.coverImage);

        holder.itemView.setOnClickListener(v -> NavigationUtils.navigateToMusicTopic(v.getContext(), Long.valueOf(data.id)));
    }

    public void bindVideoHolder(VideoHolder holder, int position) {
        VideoInfo videoInfo = (VideoInfo) items.get(position);
        // Starts preloading this video's cover before the row's own image load is queued.
        VideoCoverPreloader.Companion.preload(videoInfo);

        // set texts
        if (!StringUtils.isEmpty(videoInfo.description) && !StringUtils.isEmpty(videoInfo.mentions)) {
            // Mentions are applied only when both the description and the mentions are non-empty.
            // The spans are drawn in white, and LinkMovementMethod must be set on the view for
            // them to respond to taps.
            final SpannableString spannedString = new SpannableString(videoInfo.description);
            holder.signText.setText(
                    MentionUtils.applyMentionSpans(spannedString,
                            videoInfo.description,
                            videoInfo.mentions,
                            holder.signText.getContext(),
                            holder.signText.getContext().getResources().getColor(R.color.color_white)));
            holder.signText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.signText.setText(videoInfo.description);
        }

        // Without aside info the hot count shows a literal zero instead of a formatted value.
        MutualInfo aside = videoInfo.aside;
        if (aside != null) {
            holder.hotText.setText(CountFormatter.formatCompactFromTenThousand(aside.hot_count));
        } else {
            holder.hotText.setText("0");
        }

        // A missing author clears the nickname and avatar, since a recycled holder may still show
        // the previous row's author.
        if (videoInfo.recording_author != null) {
            holder.nicknameText.setText(videoInfo.recording_author.getNick());
            ImageLoaderHelper.getLoader().displayImage(videoInfo.recording_author.avatar, holder.avatarImage);
        } else {
            holder.nicknameText.setText("");
            holder.avatarImage.setImageURI((String) null);
        }

        // set images and load
        holder.setUrl(videoInfo.small_static_cover_url);
        // The small static cover is the holder's main URL and the small dynamic cover its
        // low-resolution URL. The image view is set before loadImageDeferred takes the holder.
        holder.setLowResUrl(videoInfo.small_dynamic_cover_url);
        holder.setImageView(holder.coverImage);

        // loadMoreHelper is set only by setLoadMoreView, so that call must be made with a non-null
        // view before any video row is bound.
        loadMoreHelper.loadImageDeferred(holder);

        // set listeners
        holder.itemView.setOnClickListener(v -> {
            // A click hands the whole item list, the clicked position as index and the last loaded
            // page to the video data source, keyed by the logged-in user's id, then opens the
            // video screen.
            PendingCounter.getInstance().setValue(6);

            VideoDataSource.VideoDataSourceBuilder.create(9)
                    .addVideos((List) items)
                    .setSourceKey(UserSession.getInstance().getUserId())
                    .setIndex(position)
                    .setPosition(page)
                    .apply();
            NavigationUtils.navigateToVideo(v.getContext());
        });

    }

    /**
     * Fills a place row from its map image, name and city, clearing each view when the field is
     * empty. The count goes through the videos_place format string, so videos 12 puts 12 into its
     * placeholder.
     */
    public void bindPlaceHolder(PlaceHolder holder, int position) {

        final PlaceInfo info = (PlaceInfo) items.get(position);

        final String coverUrl = info.map_img;
        // Empty fields clear the text or image that the recycled holder showed before.
        if (!StringUtils.isEmpty(coverUrl)) {
            ImageLoaderHelper.getLoader().displayImage(coverUrl, holder.coverImage);
        } else {
            holder.coverImage.setImageURI((String) null);
        }

        if (!StringUtils.isEmpty(info.name)) {
            holder.titleText.setText(info.name);
        } else {
            holder.titleText.setText("");
        }

        if (!StringUtils.isEmpty(info.city)) {
            holder.cityText.setText(info.city);
        } else {
            holder.cityText.setText("");
        }

        final Resources resources = holder.itemView.getResources();
        final String countString = resources.getString(R.string.videos_place);
        holder.videoCountText.setText(String.format(countString, info.videos));

        // A click is ignored when AnimationHelper reports a double click or when the place has no
        // place_id; otherwise it opens that place's detail page.
        holder.itemView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            String place = info.place_id;
            if (StringUtils.isEmpty(place)) {
                return;
            }
            NavigationUtils.navigateToPlaceDetail(holder.itemView.getContext(), place);
        });

    }

    // loads item images for the attached recycler view
    private RecyclerImageLoader loadMoreHelper;

    /**
     * Builds the image loader for the given recycler view; a null view leaves any earlier loader
     * in place.
     */
    public void setLoadMoreView(LoadMoreRecyclerView recyclerView) {
        if (recyclerView != null) {
            loadMoreHelper = new RecyclerImageLoader(recyclerView);
        }
    }

    /**
     * Page 1 replaces the whole list, any page above 1 appends, and a page of zero or less only
     * records the number. For example, setPageData(list, 2) keeps the page 1 items and adds list
     * after them.
     */
    public void setPageData(List<T> items, int page) {
        this.page = page;
        if (page == 1) {
            replaceItems(items);
        } else if (page > 1) {
            appendItems(items);
        }
    }

    /**
     * A null or empty list changes nothing and sends no change notification. Otherwise the list is
     * created on first use and the new items go at the end.
     */
    public void appendItems(List<T> items) {
        synchronized (lock) {
            if (items != null && items.size() > 0) {
                if (this.items == null) {
                    this.items = new ArrayList<>();
                }
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes the given list as it is, so passing null empties the adapter.
     */
    public void replaceItems(List<T> items) {
        synchronized (lock) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Scans in order and removes only the first item whose id matches: recording_id for videos, id
     * for music and place_id for places. A place with an empty place_id never matches. Null items
     * and items of other classes are skipped, and when nothing matches, the list and listener are
     * left alone.
     */
    public void removeItem(String dataId) {
        synchronized (lock) {
            if (items == null) {
                return;
            }
            int cur = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == null) {
                    continue;
                }
                if (items.get(i) instanceof VideoInfo) {
                    VideoInfo video = (VideoInfo) items.get(i);
                    if (video != null && StringUtils.isEqual(video.recording_id, dataId)) {
                        cur = i;
                        break;
                    }
                } else if (items.get(i) instanceof MusicListData.MusicData) {
                    MusicListData.MusicData music = (MusicListData.MusicData) items.get(i);
                    if (music != null && StringUtils.isEqual(music.id, dataId)) {
                        cur = i;
                        break;
                    }
                } else if (items.get(i) instanceof PlaceInfo) {
                    PlaceInfo place = (PlaceInfo) items.get(i);
                    if (place != null && !StringUtils.isEmpty(place.place_id) && dataId.equals(place.place_id)) {
                        cur = i;
                        break;
                    }
                }
            }
            if (cur >= 0) {
                items.remove(cur);
                notifyDataSetChanged();
                // The listener fires only after a removal that leaves the list empty by
                // StringUtils.isEmpty, not when replaceItems supplies an empty page.
                if (StringUtils.isEmpty(items) && emptyListener != null) {
                    emptyListener.onEmpty();
                }
            }
        }
    }

    /**
     * Lets the owner react when removeItem has removed the last item.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
