/*
 * Shows a user's profile grid of videos in a RecyclerView and opens the video player when a cell
 * is tapped. A flat `items` list is rebuilt from four sources in fixed order: pinned topping
 * works, the latest draft, the loaded recordings, and an optional footer text. Item class decides
 * each row's view type. Callers feed pages through setWorksInfo and appendWorks, and a separate
 * `works` list feeds the topping selection and the player's data source. attachRecyclerView must
 * run before any work row binds, because bindWork calls the image loader without a null check.
 */
package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.TagInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.EmptyShell;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.view.CoverTextView;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;

import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.ConfigManager;
import app.util.CountFormatter;
import app.util.CoverSubtitleUtils;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.VideoCoverPreloader;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * WorksAdapter.
 * Displays the works of a user, preceded by the latest draft on the own profile.
 */
public class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types chosen by getItemViewType; the footer and topping types are public so callers can
     * test positions through isFooterAt and isToppingAt.
     */
    private static final int TYPE_DRAFT = 0;
    private static final int TYPE_WORK = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_TOPPING = 3;

    /**
     * Upper bound on how many leading topping works setToppingWorks collects.
     */
    private static final int TOPPING_LIMIT = 3;
    /**
     * Together with sourceType 1, enables draft loading; also picks the "self" or "user" analytics
     * type.
     */
    private boolean isSelf;
    /**
     * Created by attachRecyclerView and used unchecked in bindWork, so it must exist before work
     * rows bind.
     */
    private RecyclerImageLoader loadMoreHelper;
    private ItemActionListener itemListener;
    /**
     * When non-empty, becomes the last row and is rendered as a footer; it also shifts
     * appendWorks' insert position back by one.
     */
    private String tipText;
    /**
     * Last page number passed in; forwarded to the video data source as its position.
     */
    private int page = 1;
    /**
     * Selects the "movie" or "like" tab name, and gates the like counter and the not-passed label.
     */
    private boolean showMovies;
    /**
     * Compared with the session user in isCurrentUser and used as the data source key.
     */
    private String userId;

    private Context context;
    /**
     * Latest draft, or null when none was loaded or loading failed; counted as one extra work by
     * getWorkCount.
     */
    private DraftInfo draftInfo;
    // original work list
    private List<VideoInfo> works = new ArrayList<>();
    /**
     * Recordings actually displayed; grown by setWorksInfo and appendWorks, and emptied only by
     * resetData.
     */
    private List<VideoInfo> recordings = new ArrayList<>();
    /**
     * Pinned works shown first; filled by setToppingWorks from its source list.
     */
    private ArrayList<VideoInfo> toppingWorks = new ArrayList<>();
    /**
     * Size of toppingWorks when it was last set; used as the offset that turns a recordings index
     * into a full-list index on click.
     */
    private int toppingCount;
    // final list
    private List<Object> items = new ArrayList<>();
    /**
     * Owned by the caller; the draft subscription is added here so the caller can cancel it with
     * the rest of its work.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private int sourceType;

    /**
     * Starts the asynchronous draft load right away, so the draft row appears through a later
     * refresh on the main thread.
     */
    public WorksAdapter(Context context, boolean isSelf, int sourceType, io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
        this.context = context;
        this.isSelf = isSelf;
        this.sourceType = sourceType;
        loadDrafts();
    }

    /**
     * Clears the displayed recordings and toppings but leaves `works` and draftInfo alone; also
     * tells an attached loader to load images immediately.
     */
    private void resetData() {
        toppingWorks.clear();
        recordings.clear();
        if (loadMoreHelper != null) {
            loadMoreHelper.setLoadImmediately(true);
        }
    }

    /**
     * True only when someone is logged in and userId equals the session's id; a null userId
     * against a non-null session id gives false.
     */
    private boolean isCurrentUser() {
        return UserSession.getInstance().isLoggedIn()
                && TextUtils.equals(userId, UserSession.getInstance().getUserId());
    }

    public void setShowMovies(boolean showMovies) {
        this.showMovies = showMovies;
    }

    /**
     * Rebuilds right away, so an empty text removes the footer row and a new text replaces it.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        refresh();
    }

    /**
     * Empties only the `works` list; displayed rows stay until recordings change and a refresh
     * runs.
     */
    public void clearWorks() {
        works.clear();
    }

    public void reload() {
        resetData();
        refresh();
    }

    /**
     * Returns the backing list itself, so changes made through it also change what openWorkDetail
     * hands to the player.
     */
    public List<VideoInfo> getWorks() {
        return works;
    }

    public String getTabName() {
        if (showMovies) {
            return "movie";
        } else {
            return "like";
        }
    }

    public String getTypeName() {
        if (isSelf) {
            return "self";
        } else {
            return "user";
        }
    }

    /**
     * Counts the draft as one work, e.g. 5 works plus a draft gives 6.
     */
    public int getWorkCount() {
        return draftInfo != null ? works.size() + 1 : works.size();
    }

    /**
     * Every caller that changes rows wholesale goes through here, so the item list and the view
     * stay in step.
     */
    public void refresh() {
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Runs only for the own profile with sourceType 1. The draft is read on an io thread and
     * delivered on the main thread. In RxJava 2, a null emitted through onSuccess is routed to
     * onError, so a missing draft also ends with draftInfo null and a refresh.
     */
    public void loadDrafts() {
        if (isSelf && sourceType == 1) {
            Single.create((SingleOnSubscribe<DraftInfo>) emitter -> emitter.onSuccess(DraftManager.getInstance().getLatestDraft()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<DraftInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registering the subscription lets the owner dispose it, so the
                            // callbacks below no longer reach the adapter.
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(DraftInfo t) {
                            // Runs on the main thread because of observeOn, so touching adapter
                            // state and notifying here is allowed.
                            draftInfo = t;
                            refresh();
                        }

                        @Override
                        public void onError(Throwable e) {
                            draftInfo = null;
                            refresh();
                        }
                    });
        }
    }

    /**
     * Builds rows in a fixed order: toppings, draft, recordings, footer. With 2 toppings, a draft,
     * 10 recordings and a tip, there are 14 rows, the draft is at 2 and the footer at 13. `works`
     * itself is never shown. An EmptyShell event is posted on every rebuild.
     */
    public synchronized void rebuildItems() {
        items.clear();
        if (toppingWorks.size() > 0) {
            items.addAll(toppingWorks);
        }
        if (draftInfo != null) {
            items.add(draftInfo);
        }
        items.addAll(recordings);
        if (!StringUtils.isEmpty(tipText)) {
            items.add(tipText);
        }
        EventBus.getDefault().post(new EmptyShell());
    }

    /**
     * Changes the first matching recording in place and does not notify; a refresh is needed
     * before the text shows. Topping works are not searched.
     */
    public void updateDescription(String recordingId, String content) {
        if (recordings != null) {
            for (int i = 0; i < recordings.size(); i++) {
                VideoInfo video = recordings.get(i);
                if (video != null && StringUtils.equals(recordingId, video.recording_id)) {
                    video.description = content;
                    break;
                }
            }
        }
    }

    /**
     * Removes the first match from `works`, then from toppingWorks, and from recordings only when
     * no topping matched. The return value reports the `works` removal alone, so an id found only
     * in recordings removes its row but returns false. A refresh runs only when a displayed row
     * went away.
     */
    public boolean removeWork(String id) {
        boolean isWork = false;
        Iterator<VideoInfo> iw = works.iterator();
        while (iw.hasNext()) {
            if (TextUtils.equals(iw.next().recording_id, id)) {
                iw.remove();
                isWork = true;
                break;
            }
        }

        boolean isTopping = false;
        Iterator<VideoInfo> ir = toppingWorks.iterator();
        while (ir.hasNext()) {
            if (TextUtils.equals(ir.next().recording_id, id)) {
                ir.remove();
                isTopping = true;
                refresh();
                break;
            }
        }

        if (!isTopping) {
            Iterator<VideoInfo> it = recordings.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(it.next().recording_id, id)) {
                    it.remove();
                    refresh();
                    break;
                }
            }
        }
        return isWork;
    }

    /**
     * Positions past the end also count as footer, because getItemViewType maps them to
     * TYPE_FOOTER.
     */
    public boolean isFooterAt(int position) {
        return getItemViewType(position) == TYPE_FOOTER;
    }

    /**
     * Appends without notifying; these entries feed setToppingWorks and openWorkDetail, not the
     * displayed rows.
     */
    public void addWorks(List<VideoInfo> works) {
        this.works.addAll(works);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isToppingAt(int position) {
        return getItemViewType(position) == TYPE_TOPPING;
    }

    /**
     * A null source leaves the current toppings in place, while an empty one clears them.
     * Collection stops at the first non-topping item, so only a leading run counts. For example,
     * [T, T, N, T] without removal yields two toppings.
     */
    public void setToppingWorks(List<VideoInfo> sourceWorks, boolean removeFromSource) {
        if (sourceWorks == null) {
            return;
        }

        toppingWorks.clear();
        // collect the leading topping works, at most TOPPING_LIMIT of them
        for (int i = 0; i < TOPPING_LIMIT; i++) {
            // When removing, each removal shifts the next candidate to the front, so index 0 is
            // read every time.
            int index = removeFromSource ? 0 : i;
            if (sourceWorks.size() > i && sourceWorks.get(index).isTopping) {
                toppingWorks.add(sourceWorks.get(index));
                if (removeFromSource) {
                    sourceWorks.remove(index);
                }
            } else {
                break;
            }
        }
        toppingCount = toppingWorks.size();
    }

    /**
     * For the logged-in owner, a work without a small cover gets all four cover URLs overwritten
     * on the model with the file URI of its cached thumbnail, keyed by recording id.
     */
    private void bindWork(VideoInfo work, WorkViewHolder holder, int position) {
        if (isCurrentUser() && StringUtils.isEmpty(work.small_static_cover_url)) {
            File thumbFile = CommonUtils.getCacheFile(work.recording_id);
            String path = Uri.fromFile(thumbFile).toString();
            work.static_cover_url = path;
            work.dynamic_cover_url = path;
            work.small_static_cover_url = path;
            work.small_dynamic_cover_url = path;
        }

        // Only the row at position 0 counts as topping here, matching getItemViewType. That row
        // prefers full-size covers and falls back to the small ones when they are empty.
        boolean isTopping = work.isTopping && position == 0;
        // topping item uses original cover image
        String coverUrl = isTopping && !StringUtils.isEmpty(work.static_cover_url) ? work.static_cover_url : work.small_static_cover_url;
        String animationUrl = isTopping && !StringUtils.isEmpty(work.dynamic_cover_url) ? work.dynamic_cover_url : work.small_dynamic_cover_url;

        // The static cover and the animated cover are handed to the holder before the shared
        // loader starts loading them.
        holder.setUrl(coverUrl);
        holder.setLowResUrl(animationUrl);
        loadMoreHelper.loadImage(holder);

        // Without aside data, the counter texts are left as they were.
        MutualInfo mutualInfo = work.aside;
        if (mutualInfo != null) {
            holder.likeCountView.setText(CountFormatter.formatCompact(mutualInfo.like_count));
            holder.hotCountView.setText(CountFormatter.formatCompactFromTenThousand(mutualInfo.hot_count));
        }

        bindVisibility(holder);
        bindWorkClicks(work, holder, position);
        // Hiding on every bind also cancels any pending auto-hide from the holder's previous item.
        holder.setBubbleVisible(false, null);
        holder.bindTags(work.tags);
        holder.setNotPassedVisible(work.status);
        // The topping tag follows the flag alone, unlike the position-0 rule used for the cover.
        holder.toppingTagView.setVisibility(work.isTopping ? View.VISIBLE : View.GONE);

        bindRocket(holder, work.rocket);
        bindSubtitle(holder, work.getCoverSubtitle());
    }

    /**
     * A null info is ignored. On refresh, toppings and recordings are cleared and the draft
     * reloads asynchronously. Toppings are then taken from `works` without removing them, new
     * recordings are preloaded and appended, and the whole list is rebuilt and notified. Without
     * refresh, recordings accumulate across calls.
     */
    public void setWorksInfo(WorksInfo worksInfo, boolean isRefresh, int page) {
        if (worksInfo == null) {
            return;
        }
        if (isRefresh) {
            resetData();
            loadDrafts();
        }
        setToppingWorks(works, false);
        if (!StringUtils.isEmpty(worksInfo.getRecordings())) {
            VideoCoverPreloader.Companion.preloadList(worksInfo.getRecordings());
            recordings.addAll(worksInfo.getRecordings());
        }
        this.page = page;
        refresh();
    }

    /**
     * positionStart is the row count before the new recordings are added, less the footer row they
     * go in front of. With 10 rows and a footer and 5 new recordings, rows 9 to 13 are inserted.
     */
    public void appendWorks(WorksInfo worksInfo, int page) {
        // Nothing changes when there are no new recordings, so no empty insert is notified.
        if (worksInfo == null || StringUtils.isEmpty(worksInfo.getRecordings())) {
            return;
        }
        int positionStart = StringUtils.isEmpty(tipText) ? getItemCount() : getItemCount() - 1;
        int itemCount = worksInfo.getRecordings().size();
        if (!StringUtils.isEmpty(worksInfo.getRecordings())) {
            VideoCoverPreloader.Companion.preloadList(worksInfo.getRecordings());
            recordings.addAll(worksInfo.getRecordings());
        }
        this.page = page;
        // A range insert instead of a full refresh leaves existing rows bound; the rebuild must
        // come first so the new rows exist when RecyclerView asks for them.
        rebuildItems();
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * A null view keeps any loader that was created earlier.
     */
    public void attachRecyclerView(RecyclerView effectTagRecyclerView) {
        if (effectTagRecyclerView != null) {
            loadMoreHelper = new RecyclerImageLoader(effectTagRecyclerView);
        }
    }

    /**
     * Rows past the end and String items are footers. A VideoInfo is a topping only when flagged
     * and at position 0. Everything else, including non-topping VideoInfo, is a plain work.
     */
    @Override
    public final int getItemViewType(int position) {
        if(position >= items.size()) {
            return TYPE_FOOTER;
        }

        Object item = items.get(position);
        if (item instanceof DraftInfo) {
            return TYPE_DRAFT;
        } else if (item instanceof String) {
            return TYPE_FOOTER;
        } else if (item instanceof VideoInfo && ((VideoInfo) item).isTopping && position == 0) {
            return TYPE_TOPPING;
        } else {
            return TYPE_WORK;
        }
    }

    /**
     * Changes the first matching recording's aside in place, skipping when aside is null; no
     * notify is issued.
     */
    public void setFavored(String id, boolean favored) {
        if (recordings != null) {
            for (int i = 0; i < recordings.size(); i++) {
                VideoInfo video = recordings.get(i);
                if (video != null && StringUtils.equals(id, video.recording_id)) {
                    if (video.aside != null) {
                        video.aside.favored = favored;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DRAFT) {
            return new DraftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_draft, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_string, parent, false));
        }

        return new WorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work, parent, false));
    }

    /**
     * The index is computed at click time from the current lists. A recording at index 3 with
     * toppingCount 2 opens at 5, and a topping uses its own index. A work found in neither list
     * does nothing.
     */
    private void bindWorkClicks(VideoInfo work, WorkViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            // index in the full list: topping works come first
            int index = recordings.indexOf(work);
            if (index < 0) {
                index = toppingWorks.indexOf(work);
                if (index < 0) {
                    return;
                }
            } else {
                index = index + toppingCount;
            }
            // The mapped source type is stored before navigation starts.
            PendingCounter.getInstance().setValue(mapSourceType(sourceType));
            openWorkDetail(index, work.recording_id);
        });
        // The long click reports the position captured at bind time, together with the bound work.
        holder.itemView.setOnLongClickListener(v -> itemListener != null && itemListener.onItemLongClick(position, holder, work));
    }

    /**
     * Each cast relies on onCreateViewHolder having made the matching holder for the item's class.
     * The footer spinner shows only when the text equals the loading string.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof VideoInfo) {
            bindWork((VideoInfo) item, (WorkViewHolder) holder, position);
        } else if (item instanceof DraftInfo) {
            bindDraft((DraftInfo) item, (DraftViewHolder) holder, position);
        } else if (item instanceof String) {
            String text = (String) item;
            FooterViewHolder fvh = (FooterViewHolder) holder;
            fvh.footerText.setText(text);
            if (!StringUtils.isEmpty(text) && text.equals(context.getString(R.string.footer_loading))) {
                fvh.footerProgress.setVisibility(View.VISIBLE);
            } else {
                fvh.footerProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The hot count is always shown; the like counter appears only on the movies tab for the
     * logged-in owner.
     */
    private void bindVisibility(WorkViewHolder holder) {
        if (showMovies && UserSession.getInstance().isLoggedIn() && isCurrentUser()) {
            holder.likesContainer.setVisibility(View.VISIBLE);
            holder.hotCountContainer.setVisibility(View.VISIBLE);
        } else {
            holder.likesContainer.setVisibility(View.GONE);
            holder.hotCountContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A subtitle that is missing or not valid hides the view instead of leaving older text.
     */
    private void bindSubtitle(WorkViewHolder holder, CoverSubtitle coverSubtitle) {
        if (coverSubtitle != null && coverSubtitle.isValidData()) {
            CoverSubtitleUtils.applySubtitle(holder.subtitleView, coverSubtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * While the rocket system is disabled, the icon's visibility is not touched at all; otherwise
     * any nonzero value shows it.
     */
    private void bindRocket(WorkViewHolder holder, int rocket) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (rocket != 0) {
            holder.rocketImage.setVisibility(View.VISIBLE);
        } else {
            holder.rocketImage.setVisibility(View.GONE);
        }
    }

    private void bindDraft(DraftInfo draft, DraftViewHolder holder, int position) {
        String coverPath = draft.mergePath;
        if (!StringUtils.isEmpty(coverPath) && !coverPath.startsWith("file://")) {
            coverPath = "file://" + draft.mergePath;
        }
        if (StringUtils.isEmpty(coverPath)) {
            coverPath = draft.finalVideoPath;
            if (!StringUtils.isEmpty(coverPath) && !coverPath.startsWith("file://")) {
                coverPath = "file://" + draft.finalVideoPath;
            }
        }
        ImageLoaderHelper.getLoader().displayImage(coverPath, holder.coverImage);
        holder.itemView.setOnClickListener(v -> {
            AppAnalytics.logEvent(AnalyticsEvents.tapDraft, null);
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            NavigationUtils.navigateToRecordDrafts(context);
        });

        // The long click passes the item that sat at this position when the row was bound.
        Object item = items.get(position);
        holder.itemView.setOnLongClickListener(v -> itemListener != null && itemListener.onItemLongClick(position, holder, item));
    }

    /**
     * Hands `works`, not the displayed recordings, to the data source with the clicked index and
     * the current page. It then logs the tap with tab, type, index and id, and opens the video
     * screen.
     */
    private void openWorkDetail(int pos, String movieId){
        VideoDataSource.builder.create(sourceType)
                .addVideos(works)
                .setSourceKey(userId)
                .setIndex(pos)
                .setPosition(page)
                .apply();
        Bundle params = new Bundle();
        params.putString("from", "user_info_page");
        params.putString("type", getTypeName());
        params.putString("tab", getTabName());
        params.putString("index", String.valueOf(pos));
        params.putString("movieid", movieId);
        AppAnalytics.logEvent(AnalyticsEvents.tapWatchVideo, params);
        NavigationUtils.navigateToVideo(context);
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * An inner class, so setNotPassedVisible can read the adapter's showMovies.
     */
    class WorkViewHolder extends ImageViewHolder{
        private TextView likeCountView;
        private TextView hotCountView;
        private LinearLayout likesContainer;
        private LinearLayout hotCountContainer;
        private View bubbleBody;
        private View bubbleTail;
        private Runnable hideBubbleTask;
        private SimpleDraweeView labelImage;
        private View notPassedView;
        public ImageView rocketImage;
        private TextView toppingTagView;
        private CoverTextView subtitleView;

        public WorkViewHolder(View v) {
            super(v);
            setImageView((SimpleDraweeView) v.findViewById(R.id.cover));
            likeCountView = v.findViewById(R.id.like_count_txt);
            hotCountView = v.findViewById(R.id.hot_count);
            likesContainer = v.findViewById(R.id.likes_count_container);
            hotCountContainer = v.findViewById(R.id.hot_count_container);
            bubbleBody = v.findViewById(R.id.bubble_body);
            bubbleTail = v.findViewById(R.id.bubble_tail);
            labelImage = v.findViewById(R.id.img_label);
            notPassedView = v.findViewById(R.id.lbl_not_passed);
            rocketImage = v.findViewById(R.id.img_rocket);
            toppingTagView = v.findViewById(R.id.topping_tag);
            subtitleView = v.findViewById(R.id.cover_subtitle);
        }

        /**
         * Any pending hide is removed first, so at most one is scheduled. Showing schedules an
         * automatic hide after 1500 ms, and hiding also drops the click listener.
         */
        public void setBubbleVisible(boolean visible, View.OnClickListener clickListener) {
            bubbleBody.removeCallbacks(hideBubbleTask);
            if (visible) {
                bubbleBody.setVisibility(View.VISIBLE);
                bubbleTail.setVisibility(View.VISIBLE);
                bubbleBody.setOnClickListener(clickListener);
                bubbleBody.postDelayed(hideBubbleTask = () -> setBubbleVisible(false, null), 1500L);
            } else {
                bubbleBody.setVisibility(View.GONE);
                bubbleTail.setVisibility(View.GONE);
                bubbleBody.setOnClickListener(null);
            }
        }

        /**
         * Visible only on the movies tab when status is 2.
         */
        void setNotPassedVisible(int status) {
            notPassedView.setVisibility(showMovies && status == 2 ? View.VISIBLE : View.GONE);
        }

        /**
         * Uses the image of the first non-null tag whose location is 4. Once it loads, the width
         * is scaled to keep its aspect ratio at the view's height, e.g. a 60x20 image in a
         * 16-pixel-high view gets width 48.
         */
        public void bindTags(List<TagInfo> tagInfoList) {
            String url = null;
            if (tagInfoList != null && tagInfoList.size() > 0) {
                TagInfo info = null;
                for (TagInfo tagInfo : tagInfoList) {
                    if (tagInfo!=null && tagInfo.location == 4) {
                        info = tagInfo;
                        break;
                    }
                }
                url = info != null ? info.image : null;
            }
            if (TextUtils.isEmpty(url)) {
                labelImage.setVisibility(View.GONE);
            } else {
                labelImage.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getLoader().displayImage(url, labelImage, null, new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        // The height check prevents dividing by zero.
                        if (imageInfo != null && imageInfo.getHeight() != 0) {
                            float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                            ViewGroup.LayoutParams lps = labelImage.getLayoutParams();
                            lps.width = (int) (lps.height * ratio);
                            labelImage.setLayoutParams(lps);
                        }
                    }
                });
            }
        }

    }

    /**
     * Holds the footer text and the spinner that bind shows only while loading.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ProgressBar footerProgress;

        public FooterViewHolder(View v) {
            super(v);
            footerText = v.findViewById(R.id.footer_text);
            footerProgress = v.findViewById(R.id.footer_loading);
        }
    }

    /**
     * Holds the cover view that bindDraft fills from the draft's file path.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        public DraftViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.draft_cover);
        }
    }

    /**
     * Both callbacks do nothing by default, so callers override only what they need.
     */
    public static class ItemActionListener {
        public void onItemClick(int position, RecyclerView.ViewHolder holder, Object item) {
        }

        /**
         * This method is called when the user press and hold an item.
         *
         * @param position  The position of the item when it was bound.
         * @param holder    The {@link RecyclerView.ViewHolder} corresponding to the item.
         * @param item      The selected item, either an instance of {@link DraftInfo} or {@link VideoInfo}
         * @return true if the long click was handled
         */
        public boolean onItemLongClick(int position, RecyclerView.ViewHolder holder, Object item) {
            return false;
        }
    }

    /**
     * Maps 1 to 4 and 2 to 5; any other value gives 0.
     */
    private int mapSourceType(int sourceType) {
        switch (sourceType) {
            case 1:
                return 4;
            case 2:
                return 5;
            default:
                return 0;
        }
    }

}
