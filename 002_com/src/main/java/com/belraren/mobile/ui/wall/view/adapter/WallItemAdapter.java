/*
 * Feeds a RecyclerView wall from a FooterItemList of Story objects. Each story's getType picks the
 * layout in onCreateViewHolder and the cast in onBindViewHolder: 0 or any unlisted value gives a
 * VideoCardItem card, 2 an AnnouncementStory, 3 a VideoAdItem, 4 a TextWallItem and 99 a footer
 * placeholder. The single action callback is cast to ListCallback, ItemCallback or
 * WallItemActionListener by holder type, so it must implement each interface whose type appears.
 * Counter and comment methods find an item by recording or story ID, change its model in place and
 * return the new value with its position without notifying, so the caller refreshes that row.
 * setItems replaces the data and rebinds everything.
 */
package com.belraren.mobile.ui.wall.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.comment.AnnouncementWallItemCommentActionInfo;
import com.belraren.mobile.model.comment.AnnouncementWallItemCommentPayload;
import com.belraren.mobile.model.comment.VideoWallItemCommentActionInfo;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.wall.cache.FooterItemList;
import com.belraren.mobile.ui.wall.callback.ItemCallback;
import com.belraren.mobile.ui.wall.callback.ListCallback;
import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.event2.CommentPosition;
import com.belraren.mobile.ui.wall.event2.IntPair;
import com.belraren.mobile.ui.wall.event2.LongIntHolder;
import com.belraren.mobile.ui.wall.event2.LongIntPair;
import com.belraren.mobile.ui.wall.playback.story.AnnouncementStory;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.StoryDetail;
import com.belraren.mobile.ui.wall.playback.story.TextWallItem;
import com.belraren.mobile.ui.wall.playback.story.VideoAdItem;
import com.belraren.mobile.ui.wall.playback.story.VideoCardItem;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.VideoCoverPreloader;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} wrapping store data.
 */
public class WallItemAdapter extends RecyclerView.Adapter<WallItemViewHolder2> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "WallItemAdapter";

    /**
     * Receives, after every setItems call, whether the item list came out empty.
     */
    public interface EmptyStateListener {
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * Sentinel returned by both index lookups when nothing matches; isInvalidIndex treats it as
     * out of range.
     */
    private static final int NO_POSITION = -1;

    /**
     * Holds the list behind every adapter position; setItems hands new items to its
     * refreshWithFooter.
     */
    private FooterItemList<Story> itemStore;
    private WallAdapterCallback actionCallback;
    /**
     * Only passed to the FooterItemList when the store is built; onBindViewHolder and
     * onCreateViewHolder each declare a local named type that shadows it, so it plays no part in
     * choosing holders.
     */
    private int type;
    /**
     * Given to FeedVideoViewHolder and VideoStoryViewHolder when they are created.
     */
    private TextureHost videoCallback;
    private WallInfoProvider itemListener;
    private EmptyStateListener stateListener;

    public WallItemAdapter(int type, WallAdapterCallback callback, TextureHost videoCallback) {
        this.type = type;
        this.actionCallback = callback;
        this.videoCallback = videoCallback;
        // createItemStore reads this.type, so type has to be assigned before this call; the store
        // is then cleared so the adapter starts with no items.
        this.itemStore = createItemStore();
        this.itemStore.clear();
    }

    /**
     * Linear scan for the first StoryDetail whose story ID equals storyId; other story kinds are
     * skipped, and -1 comes back when nothing matches or the list is empty.
     */
    private int indexOfStory(String storyId) {
        if (!StringUtils.isEmpty(getItems())) {
            for (int i = 0; i < getItems().size(); i++) {
                Story item = getItems().get(i);
                if (item instanceof StoryDetail
                        && ((StoryDetail)item).getStoryId().equals(storyId)) {
                    return i;
                }
            }
        }
        return NO_POSITION;
    }

    /**
     * Same scan as indexOfStory but over RecordingStory items, comparing the recording_id of each
     * non-null recording; the first match wins, otherwise -1.
     */
    private int indexOfVideo(String recordingId) {
        if (!StringUtils.isEmpty(getItems())) {
            for (int i = 0; i < getItems().size(); i++) {
                Story item = getItems().get(i);
                if (item instanceof RecordingStory) {
                    VideoInfo info = ((RecordingStory)item).getRecording();
                    if (info != null && info.recording_id.equals(recordingId)) {
                        return i;
                    }
                }
            }
        }

        return NO_POSITION;
    }

    //region impl RecyclerView.Adapter

    @Override
    public void onBindViewHolder(@NonNull WallItemViewHolder2 holder, int position) {
        // Nothing is bound while the list is empty.
        if (StringUtils.isEmpty(getItems())) {
            return;
        }

        // This is the same value onCreateViewHolder received for this row, so each cast below
        // matches the holder class created for that type.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                VideoCardItem cardItem = (VideoCardItem)getItems().get(position);
                VideoCoverPreloader.Companion.preload(cardItem.getRecording());
                ((FeedVideoViewHolder)holder).bind(cardItem, position);
                break;
            case 2:
                AnnouncementStory storyItem = (AnnouncementStory)getItems().get(position);
                ((AnnouncementStoryViewHolder)holder).bind(storyItem, position);
                break;
            case 3:
                VideoAdItem adItem = (VideoAdItem)getItems().get(position);
                VideoCoverPreloader.Companion.preload(adItem.getRecording());
                ((VideoStoryViewHolder)holder).bind(adItem, position);
                break;
            case 4:
                TextWallItem textItem = (TextWallItem)getItems().get(position);
                ((UploadCoverViewHolder)holder).bindItem(textItem);

                break;
            // The footer type 99 and any unlisted type fall here and keep the view exactly as
            // inflated.
            default:
                break;
        }
    }

    /**
     * Protected so a subclass can supply another store; it runs inside this class's constructor,
     * before any subclass field initializers, so an override can rely only on the type field.
     */
    @androidx.annotation.NonNull
    protected FooterItemList<Story> createItemStore() {
        return new FooterItemList<>(type);
    }

    /**
     * Every position-based method reads through this list, so positions always refer to the
     * store's current contents.
     */
    public List<Story> getItems() {
        return itemStore.getItems();
    }

    /**
     * Collects the recording of each RecordingStory in list order; a story whose recording is null
     * adds a null entry.
     */
    public List<VideoInfo> getVideoInfos() {
        List<VideoInfo> infoList = new ArrayList<>();
        for (Story story : getItems()) {
            if (story instanceof RecordingStory) {
                RecordingStory videoStory = (RecordingStory)story;
                infoList.add(videoStory.getRecording());
            }
        }
        return infoList;
    }

    /**
     * Rejects the -1 sentinel and any position at or past the current size.
     */
    private boolean isInvalidIndex(int position) {
        return position == NO_POSITION || position >= getItems().size();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * Reads the field once into a local so the null check and the call see the same listener.
     */
    private void notifyEmptyState(boolean isEmpty) {
        EmptyStateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onEmptyChanged(isEmpty);
        }
    }

    @Override
    @androidx.annotation.NonNull
    public WallItemViewHolder2 onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int type) {
        // type is the value getItemViewType returned for the row; 0 and any value not listed fall
        // to the default feed video card.
        switch (type) {
            case 2: {
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wall_announcement, parent, false);
                return new AnnouncementStoryViewHolder(view,
                    (ListCallback)this.actionCallback, this.itemListener);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_story, parent, false);
                return new VideoStoryViewHolder(view, this.videoCallback,
                    (ItemCallback)this.actionCallback, this.itemListener);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_upload_view, parent, false);
                return new UploadCoverViewHolder(view);
            }
            case 99: {
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wall_no_more_footer, parent, false);
                return new FeedPlaceholderViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.item_feed, parent, false);
                return new FeedVideoViewHolder(view, this.videoCallback,
                                               (WallItemActionListener)this.actionCallback);
            }
        }
    }

    //endregion

    //region impl delegate

    public IntPair addRocket(String recordingId) {
        // Increments the rocket count in place and returns the new count with the position, e.g.
        // rocket 4 at position 2 gives IntPair(5, 2); null when the ID is not found or the
        // recording is null.
        int position = this.indexOfVideo(recordingId);
        if (this.isInvalidIndex(position)) {
            return null;
        }

        Story item = getItems().get(position);
        if (item instanceof RecordingStory) {
            VideoInfo video = ((RecordingStory)item).getRecording();
            if (video != null) {
                video.rocket++;
                return new IntPair(video.rocket, position);
            }
        }
        return null;
    }

    /**
     * The story's own getType is the only source of view types; a value not handled in
     * onBindViewHolder still gets a holder but is never bound.
     */
    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).getType();
    }

    public void setItems(List<? extends Story> items, boolean isLoadMore, boolean animate) {
        this.itemStore.refreshWithFooter(items, isLoadMore, animate);

        // The store is refreshed first because both the full rebind and the empty check read the
        // refreshed list.
        notifyDataSetChanged();
        this.notifyEmptyState(StringUtils.isEmpty(getItems()));
    }

    @Override
    public void onViewRecycled(@androidx.annotation.NonNull WallItemViewHolder2 holder) {
        super.onViewRecycled(holder);

        // Only FeedVideoViewHolder instances have their texture view released when recycled.
        if (holder instanceof FeedVideoViewHolder) {
            ((FeedVideoViewHolder)holder).releaseTextureView();
        }
    }

    /**
     * diff is added as given, so a negative diff lowers the count with no floor, e.g. like_count
     * 10 with diff -1 returns (9, position); null when the item is missing or has no aside data.
     */
    public LongIntHolder addLikeCount(String recordingId, long diff) {
        int position = this.indexOfVideo(recordingId);
        if (this.isInvalidIndex(position)) {
            return null;
        }
        Story item = getItems().get(position);
        if (item instanceof RecordingStory) {
            VideoInfo video = ((RecordingStory)item).getRecording();
            if (video != null && video.aside != null) {
                video.aside.like_count += diff;
                return new LongIntHolder(video.aside.like_count, position);
            }
        }
        return null;
    }

    /**
     * Sets the favored flag in place and returns nothing; unknown IDs and items without aside data
     * are ignored.
     */
    public void setFavored(String recordingId, boolean liked) {
        int position = this.indexOfVideo(recordingId);
        if (this.isInvalidIndex(position)) {
            return;
        }

        Story item = getItems().get(position);
        if (item instanceof RecordingStory) {
            VideoInfo video = ((RecordingStory)item).getRecording();
            if (video != null && video.aside != null) {
                video.aside.favored = liked;
            }
        }
    }

    /**
     * Chooses the lookup by action kind: video actions match by recording_id, announcement actions
     * by story ID. Adding increments the count; removing decrements only while it is above zero,
     * so a count of 0 stays 0 and still returns (0, position). Null comes back for an empty ID, an
     * item not found, a null counter holder, or any other action kind.
     */
    public LongIntPair updateCommentCount(WallItemCommentActionInfo actionInfo, boolean add) {
        if (actionInfo instanceof VideoWallItemCommentActionInfo) {
            VideoInfo meta = ((VideoWallItemCommentActionInfo)actionInfo).getVideoInfo();
            if (meta != null && !StringUtils.isEmpty(meta.recording_id)) {
                int position = this.indexOfVideo(meta.recording_id);
                if (this.isInvalidIndex(position)) {
                    return null;
                }
                Story item = getItems().get(position);
                if (item instanceof RecordingStory) {
                    VideoInfo video = ((RecordingStory) item).getRecording();
                    if (video != null && video.aside != null) {
                        if (add) {
                            video.aside.comment_count += 1L;
                        } else if (video.aside.comment_count > 0){
                            video.aside.comment_count -= 1L;
                        }

                        return new LongIntPair(video.aside.comment_count, position);
                    }
                }

                return null;
            }
        } else if (actionInfo instanceof AnnouncementWallItemCommentActionInfo) {
            AnnouncementWallItemCommentPayload payload =
                    ((AnnouncementWallItemCommentActionInfo)actionInfo).getPayload();
            if (payload != null && !StringUtils.isEmpty(payload.getStoryId())) {
                int position = this.indexOfStory(payload.getStoryId());
                if (this.isInvalidIndex(position)) {
                    return null;
                }
                Story item = getItems().get(position);
                if (item instanceof StoryDetail) {
                    MutualInfo info = ((StoryDetail) item).getMutual();
                    if (info != null) {
                        if (add) {
                            info.comment_count += 1L;
                        } else if (info.comment_count > 0){
                            info.comment_count -= 1L;
                        }

                        return new LongIntPair(info.comment_count, position);
                    }
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Adds the comment to, or removes it from, the matched item's own comment list and returns the
     * comment with that item's position; a null comment returns null before any lookup.
     */
    public CommentPosition updateCommentList(WallItemCommentActionInfo actionInfo, boolean add,
                                             FeedCommentInfo comment) {
        if (comment == null) {
            return null;
        }

        if (actionInfo instanceof VideoWallItemCommentActionInfo) {
            VideoInfo meta = ((VideoWallItemCommentActionInfo)actionInfo).getVideoInfo();
            if (meta != null && !StringUtils.isEmpty(meta.recording_id)) {
                int position = this.indexOfVideo(meta.recording_id);
                if (this.isInvalidIndex(position)) {
                    return null;
                }
                Story item = getItems().get(position);
                if (item instanceof RecordingStory) {
                    RecordingStory video = (RecordingStory)item;
                    // A video story whose recording is null returns null here, leaving its comment
                    // list unchanged.
                    if (video.getRecording() == null) {
                        return null;
                    }
                    List<FeedCommentInfo> comments = video.getComments();
                    if (add) {
                        comments.add(comment);
                    } else {
                        // List.remove matches by equals and drops only the first equal entry; the
                        // CommentPosition is returned even when no entry was removed.
                        comments.remove(comment);
                    }

                    return new CommentPosition(comment, position);
                }
                return null;
            }
        } else if (actionInfo instanceof AnnouncementWallItemCommentActionInfo) {
            AnnouncementWallItemCommentPayload payload =
                    ((AnnouncementWallItemCommentActionInfo)actionInfo).getPayload();
            if (payload != null && !StringUtils.isEmpty(payload.getStoryId())) {
                int position = this.indexOfStory(payload.getStoryId());
                if (this.isInvalidIndex(position)) {
                    return null;
                }
                Story item = getItems().get(position);
                if (item instanceof StoryDetail) {
                    List<FeedCommentInfo> comments = ((StoryDetail) item).getComments();
                    if (add) {
                        comments.add(comment);
                    } else {
                        comments.remove(comment);
                    }

                    return new CommentPosition(comment, position);
                }

                return null;
            }
        }

        return null;
    }

    //endregion impl delegate

    public void setItemListener(WallInfoProvider itemListener) {
        // Takes effect only for holders created after this call, since the listener is handed to
        // the announcement and video-story holders in onCreateViewHolder.
        this.itemListener = itemListener;
    }

    public void setStateListener(EmptyStateListener stateListener) {
        // The listener is not called at once; its first report comes with the next setItems.
        this.stateListener = stateListener;
    }
}
