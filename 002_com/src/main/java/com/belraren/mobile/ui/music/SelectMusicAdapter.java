/*
 * Drives a RecyclerView list of sections, categories and tracks for choosing background music, and
 * couples it with a MusicPlayer and a MusicCutLayout. Items and view types come from a
 * MusicDataSource whose change callback is notifyDataSetChanged. Tapping a track selects it, plays
 * it from the music cache or downloads it first, and hands it to the cut layout. The cut layout
 * calls back when its path, cut window or confirmation changes; these seek the player, limit its
 * play range and finally navigate to recording with a BGMInfo. Favorite toggles show at once, are
 * sent to the server, are reverted on failure and are posted on EventBus, and release() frees the
 * player and disposes pending requests.
 */
package com.belraren.mobile.ui.music;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.cache.MusicCache;
import com.belraren.library.config.AppConfig;
import com.belraren.library.util.FileNameUtils;
import com.belraren.library.util.HandlerUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.net.http.ApiClient;
import com.belraren.library.http.download.DownloadCallback;
import com.belraren.library.http.download.DownloadProgressListener;
import com.belraren.library.http.download.Downloader;
import com.belraren.library.http.download.RxSchedulers;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.ClickFilter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.util.SongParams;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.ui.record.RecordConfig;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * 背景音乐选择:
 */
public class SelectMusicAdapter extends LoadMoreAdapter implements
        MusicCutLayout.CutListener, MusicPlayer.PlayerListener {

    private static final String logTag = SelectMusicAdapter.class.getSimpleName();
    private Context context;
    private MusicDataSource dataSource;
    private MusicCutLayout cutLayout;
    private MusicPlayer player;
    private SectionSelectListener sectionListener;
    /**
     * Adapter position of the highlighted track, or -1 when none. It is reset to -1 whenever the
     * section or category list is switched, because old positions would then point at other rows.
     */
    private int selectedPosition = -1;
    /**
     * Subscriptions from favorite syncing and music downloads, kept so release() can dispose any
     * that are still running.
     */
    private List<Disposable> disposables = new ArrayList<>();


    /**
     * Set through setBgmInfo. Record mode hides the videos button, fixes the cut length to
     * cutDuration and makes a confirmed cut return to recording instead of starting a new one.
     */
    private boolean isRecordMode;
    private long cutDuration;
    /**
     * Music chosen earlier. onCutPathChanged reuses its seek when the same path is loaded again.
     */
    private BGMInfo bgmInfo;

    /**
     * Registers itself as the cut layout's listener and lets the data source refresh the whole
     * list on change. It then starts the initial load and creates a looping player that reports
     * back to this adapter.
     */
    SelectMusicAdapter(Context context, MusicCutLayout cutLayout) {
        super(context);
        this.context = context;
        this.cutLayout = cutLayout;
        this.cutLayout.setOnMusicCutListener(this);
        dataSource = new MusicDataSource(this::notifyDataSetChanged);
        dataSource.loadInitial();
        player = new MusicPlayer();
        player.setLoop(true);
        player.setPlayerListener(this);
    }
    /**
     * When earlier music is passed in, a MusicData is rebuilt from its path, name and cover so the
     * player loads it and the cut layout shows it; id and singer are not copied. With null, only
     * the mode and cut duration are stored.
     */
    public void setBgmInfo(boolean isRecordMode,long cutDuration, BGMInfo bgmInfo) {
        this.isRecordMode = isRecordMode;
        this.cutDuration = cutDuration;
        this.bgmInfo = bgmInfo;
        if (this.bgmInfo != null) {
            MusicListData.MusicData musicData = new MusicListData.MusicData();
            musicData.path = this.bgmInfo.path;
            musicData.name = this.bgmInfo.name;
            musicData.cover = this.bgmInfo.cover;
            playPath(musicData.path);
            cutLayout.setCurMusicData(musicData);
        }
    }

    public void setSectionListener(SectionSelectListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public MusicDataSource.Section.Type getCurrentSectionType() {
        return dataSource.getCurrentType();
    }

    /**
     * These methods only forward to the data source, whose change callback given in the
     * constructor is notifyDataSetChanged.
     */
    public void addMusic(MusicListData musicData, boolean toHead) {
        dataSource.addMusic(musicData, toHead);
    }

    public void removeMusic(MusicListData musicData, boolean toHead) {
        dataSource.removeMusic(musicData, toHead);
    }

    public void setMusicList(List<MusicListData.MusicData> musicList) {
        dataSource.setMusicList(musicList);
    }

    public void addMusicList(List<MusicListData.MusicData> musicList, boolean reverse) {
        dataSource.addMusicList(musicList, reverse);
    }

    public boolean hasMoreData() {
        return dataSource.hasMoreData();
    }

    public void replaceMusicList(List<MusicListData.MusicData> musicList, boolean needNotify) {
        dataSource.replaceMusicList(musicList, needNotify);
    }

    @Override
    protected int getDataItemCount() {
        return dataSource.getCount();
    }

    @Override
    protected int getDataItemViewType(int position) {
        return dataSource.getItemType(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // View types come from MusicDataSource.getItemType: 1 is the empty placeholder, 2 a
        // category, 3 a section header, 4 a track with a favorite button and 5 a local track. Any
        // other value yields null.
        if (viewType == 2) {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_music_category, parent, false));
        } else if (viewType == 3) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_music_section, parent, false));
        } else if (viewType == 4) {
            return new MusicInfoViewHolder(inflater.inflate(R.layout.item_music_info_layout, parent, false));
        } else if (viewType == 1) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_music_empty, parent, false));
        } else if (viewType == 5) {
            return new LocalMusicInfoViewHolder(inflater.inflate(R.layout.item_local_music_layout, parent, false));
        }
        return null;
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Click listeners are installed again on every bind, so each handler closes over the item
        // and holder of its latest bind.
        int viewType = getDataItemViewType(position);
        if (viewType == 4) {
            final MusicInfoViewHolder musicInfoHolder = (MusicInfoViewHolder) holder;
            final MusicListData.MusicData musicData = (MusicListData.MusicData) dataSource.getItem(position);
            musicInfoHolder.bind(musicData,position == selectedPosition);
            musicInfoHolder.itemView.setOnClickListener(v -> {
                // The position is read again at click time because rows may have moved since this
                // bind. Out-of-range values, such as -1 for a holder no longer in the adapter, are
                // ignored.
                int currentPosition = musicInfoHolder.getAdapterPosition();
                if (currentPosition >= 0 && currentPosition < dataSource.getCount()) {
                    if (selectedPosition != currentPosition) {
                        selectedPosition = currentPosition;
                        MusicListData.MusicData item = (MusicListData.MusicData) dataSource.getItem(currentPosition);
                        // The cache is keyed by the normalized url. With no cached file, the cut
                        // layout shows the track at once while the player is reset and the file is
                        // downloaded; otherwise the cached file's path is stored on the item and
                        // played.
                        String fileName = FileNameUtils.normalize(item.url);
                        File cacheFile = MusicCache.getInstance().getFile(fileName);
                        if (cacheFile == null || !cacheFile.exists()) {
                            cutLayout.setCurMusicData(item);
                            cutLayout.setPlayState(1);
                            player.reset();
                            downloadMusic(fileName, item);
                        } else {
                            item.path = cacheFile.getAbsolutePath();
                            playPath(item.path);
                            cutLayout.setCurMusicData(item);
                        }
                    }
                    // Runs even when the already selected row is tapped again, re-binding every
                    // row so that only selectedPosition is drawn selected.
                    notifyDataSetChanged();
                }
            });
            // Re-enabled on every bind because a click disables it, which blocks further toggles
            // until the row is bound again.
            musicInfoHolder.collectButton.setEnabled(true);
            musicInfoHolder.collectButton.setOnClickListener(view -> {
                if (!ClickFilter.isFastClick()) {
                    view.setEnabled(false);
                    // The flag and icon change immediately. syncFavorite then sends the new state
                    // to the server and settles it from the response.
                    musicData.is_favorite = !musicData.is_favorite;
                    musicInfoHolder.collectButton.setImageResource(musicData.is_favorite ? R.drawable.icon_music_collect : R.drawable.icon_music_uncollect);
                    Bundle bundle = new Bundle();
                    bundle.putString("collect", musicData.is_favorite ? "1" : "0");
                    bundle.putString("song_id", musicData.id);
                    bundle.putString("singer_id", musicData.singer_id);
                    Analytics.track(AnalyticsEvent.COLLECT_MUSIC, bundle);
                    syncFavorite(musicData);
                }
            });
            // This bind only hides the button in record mode and never makes it visible again.
            if (isRecordMode) {
                musicInfoHolder.toVideosButton.setVisibility(View.GONE);
            }
            musicInfoHolder.toVideosButton.setOnClickListener(view -> {
                if (!ClickFilter.isFastClick()) {
                    Analytics.track(AnalyticsEvent.MUSIC_TO_VIDEOS, (Bundle) null);
                    Navigator.openUrl(context, SongParams.buildUrl(musicData.id));
                }
            });
        } else if (viewType == 2) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            MusicListData.CategoryData categoryData = (MusicListData.CategoryData) dataSource.getItem(position);
            // The expand entry is recognized as a category with an empty id named 更多. It gets no
            // cover and expands the category list instead of opening a category page.
            boolean isMore = StringUtils.isEmpty(categoryData.id) && "更多".equals(categoryData.name);
            if (isMore) {
                categoryHolder.coverView.setVisibility(View.GONE);
            } else {
                categoryHolder.coverView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(categoryData.url)) {
                    ImageLoaderHelper.getInstance().display(categoryData.url, categoryHolder.coverView);
                }
            }
            categoryHolder.nameView.setText(categoryData.name);
            categoryHolder.layoutView.setOnClickListener(v -> {
                if (!ClickFilter.isFastClick()) {
                    // Expanding changes the rows, so the selection is cleared and playback stopped
                    // first. Categories with an empty id that are not the expand entry do nothing
                    // when tapped.
                    if (isMore) {
                        selectedPosition = -1;
                        stopPlayback();
                        dataSource.showMoreCategories();
                    } else if (!StringUtils.isEmpty(categoryData.id)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("category", categoryData.id);
                        Analytics.track(AnalyticsEvent.CLICK_CATEGORY, bundle);
                        Navigator.openCategory(context, categoryData.id, categoryData.name, isRecordMode, cutDuration);
                    }
                }
            });
        } else if (viewType == 3) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            MusicDataSource.Section section = (MusicDataSource.Section) dataSource.getItem(position);
            sectionHolder.titleView.setText(section.title);
            // The current section gets one text color and every other section another. The LOCAL
            // section is drawn without its split line.
            sectionHolder.titleView.setTextColor(section.selected ? 0xFFFFF13F : 0xFF909090);
            sectionHolder.splitView.setVisibility(section.type == MusicDataSource.Section.Type.LOCAL ? View.GONE : View.VISIBLE);
            sectionHolder.itemView.setOnClickListener(v -> {
                // Tapping the current section does nothing. Switching clears the selection and
                // stops playback because the rows below change, then tells the section listener.
                if (!ClickFilter.isFastClick() && section.type != dataSource.getCurrentType()) {
                    selectedPosition = -1;
                    stopPlayback();
                    dataSource.switchSection(section.type);
                    if (section.type == MusicDataSource.Section.Type.COLLECTION) {
                        Analytics.track(AnalyticsEvent.OPEN_COLLECTION, (Bundle) null);
                    }
                    if (sectionListener != null) {
                        sectionListener.onSectionSelected(section.type);
                    }
                }
            });
        } else if (viewType == 5) {
            final LocalMusicInfoViewHolder localMusicInfoViewHolder = (LocalMusicInfoViewHolder) holder;
            final MusicListData.MusicData musicData = (MusicListData.MusicData) dataSource.getItem(position);
            localMusicInfoViewHolder.bind(musicData,position == selectedPosition);
            localMusicInfoViewHolder.itemView.setOnClickListener(v -> {
                int currentPosition = localMusicInfoViewHolder.getAdapterPosition();
                // Local tracks are never downloaded. The normalized url becomes the path and goes
                // to playPath, which prefers a cached file of that name when one exists.
                if (currentPosition >= 0 && currentPosition < dataSource.getCount()) {
                    if (selectedPosition != currentPosition) {
                        selectedPosition = currentPosition;
                        MusicListData.MusicData item = (MusicListData.MusicData) dataSource.getItem(currentPosition);
                        String fileName = FileNameUtils.normalize(item.url);
                        item.path = fileName;
                        playPath(item.path);
                        cutLayout.setCurMusicData(item);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 记录录制选择音乐的入口
     *
     * @return 录制选择音乐的入口
     */
    public String getPageSource() {
        // Any section type other than HOT, COLLECTION and LOCAL also reports hot_music.
        if (getCurrentSectionType().equals(MusicDataSource.Section.Type.HOT)) {
            return "hot_music";
        } else if (getCurrentSectionType().equals(MusicDataSource.Section.Type.COLLECTION)) {
            return "my_music_collection";
        } else if (getCurrentSectionType().equals(MusicDataSource.Section.Type.LOCAL)) {
            return "local_music";
        } else {
            return "hot_music";
        }
    }

    /**
     * 收藏状态改变
     */
    private void notifyFavoriteChanged(MusicListData.MusicData musicData, boolean collect) {
        // Updates the matching row in this list first, then posts a MusicCollectEvent on the
        // default EventBus for other subscribers.
        updateFavorite(musicData, collect);
        EventBus.getDefault().post(new MusicCollectEvent(musicData, collect));
    }

    /**
     * 更新收藏状态
     */
    public void updateFavorite(MusicListData.MusicData musicData, boolean collect) {
        // The row is found by song id, so the item in this list changes even when musicData is a
        // different instance. Songs not in the list are ignored.
        int index = dataSource.indexOf(musicData.id);
        if (index >= 0) {
            MusicListData.MusicData data = (MusicListData.MusicData) dataSource.getItem(index);
            if (data != null) {
                data.is_favorite = collect;
                dataSource.updateFavorite(musicData, collect);
                refreshItem(index);
            }
        }
    }

    /**
     * 同步音乐收藏数据
     */
    private void syncFavorite(final MusicListData.MusicData musicData) {
        // The click has already flipped the flag, so it holds the wanted state: true calls collect
        // and false calls uncollect. Example: after a tap to favorite, success keeps true, while
        // an error or failure sets it back to false; the uncollect branch mirrors this.
        final boolean collect = musicData.is_favorite;
        final String songId = musicData.id;
        if (collect) {
            ApiClient.getInstance().create(MusicListService.class)
                    .collect(songId)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new SimpleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Stored so release() can dispose the request if it is still running.
                            disposables.add(disposable);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            notifyFavoriteChanged(musicData, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            notifyFavoriteChanged(musicData, false);
                        }

                        @Override
                        public void onFailure(String message) {
                            notifyFavoriteChanged(musicData, false);
                        }
                    });
        } else {
            ApiClient.getInstance().create(MusicListService.class)
                    .uncollect(songId)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new SimpleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            notifyFavoriteChanged(musicData, false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            notifyFavoriteChanged(musicData, true);
                        }

                        @Override
                        public void onFailure(String message) {
                            notifyFavoriteChanged(musicData, true);
                        }
                    });
        }
    }

    private void downloadMusic(String url, MusicListData.MusicData musicData) {
        // The target file name comes from MusicCache.getFileName(url), and the folder is
        // AppConfig's music directory.
        String filePath = MusicCache.getFileName(url);
        Downloader.download(url, new DownloadProgressListener() {
            @Override
            public void onProgress(final long bytesRead, final long contentLength, boolean done) {
                HandlerUtils.getHandler(0).post(new Runnable() {
                    @Override
                    public void run() {
                        int p = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                    }
                });
            }
        }).subscribe(new DownloadCallback(AppConfig.getInstance().getMusicDir().toString(), filePath) {
            @Override
            protected void onSubscribed(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            protected void onDownloadFailed(String message) {
                // A failed download only logs and shows a toast. The player stays reset and the
                // row stays selected.
                LogUtils.error(logTag, "onError" + message);
                ToastUtils.show(R.string.download_music_fail);
            }

            @Override
            protected void onDownloadProgress(long downloadedSize, long totalSize, float progress, boolean done, String path) {
                // Once complete, the file joins the cache. It is played only if the cut layout
                // still shows the song with this id, so a slow download cannot replace a newer
                // choice.
                if (done) {
                    MusicCache.getInstance().add(path);
                    LogUtils.info(logTag, "download success : " + path);
                    MusicListData.MusicData current = cutLayout.getCurMusicData();
                    if (current != null && !StringUtils.isEmpty(current.id)
                            && current.id.equals(musicData.id)) {
                        current.path = path;
                        playPath(path);
                    }
                }
            }
        });
    }

    private void openRecordPage(MusicListData.MusicData musicData, String path) {
        // In record mode the song's duration is multiplied by 1000 into bgmInfo.duration and the
        // app returns to recording; otherwise a new recording is started.
        BGMInfo bgmInfo = BGMInfo.buildForRecord(musicData.id, path, musicData.name, musicData.singer, musicData.cover);
        if (isRecordMode) {
            bgmInfo.duration = musicData.duration * 1000L;
            Navigator.backToRecord(context, bgmInfo);
        } else {
            Navigator.startRecord(context, bgmInfo);
        }
    }

    @Override
    public void onPlayToggled(boolean play) {
        if (play) {
            player.start();
        } else {
            player.pause();
        }
    }

    @Override
    public void onCutChanged(float position, long duration) {
        // position is a fraction of the track. With a player duration of 60000 and position 0.25,
        // playback jumps to 15000 and is limited to 15000 through 15000 plus the given cut
        // duration.
        int pos = (int) (player.getDuration() * position);
        player.seekTo(pos);
        player.start();
        player.setPlayRange(pos, pos + duration);
        cutLayout.setPlayState(2);
    }

    @Override
    public void onCutConfirmed(float seek) {
        // The player is paused before navigating. seek is also a fraction, so 0.5 of a 40000 track
        // gives bgmInfo.seek 20000, and in record mode the full track length is passed as the
        // duration.
        player.pause();
        long total = player.getDuration();
        MusicListData.MusicData current = cutLayout.getCurMusicData();
        BGMInfo bgmInfo = BGMInfo.buildForRecord(current.id, current.path,
                current.name, current.singer, current.cover);
        bgmInfo.seek = (int) (total * seek);
        if (isRecordMode) {
            bgmInfo.duration = total;
            Navigator.backToRecord(context, bgmInfo);
        } else {
            Navigator.startRecord(context, bgmInfo);
        }
        Bundle bundle = new Bundle();
        // The source tag from getPageSource records which section the song was used from.
        bundle.putString("from", getPageSource());
        bundle.putString("song_id", current.id);
        bundle.putString("singer_id", current.singer_id);
        Analytics.track(AnalyticsEvent.USE_MUSIC, bundle);
    }

    @Override
    public void onCutPathChanged(String path) {
        MusicListData.MusicData current = cutLayout.getCurMusicData();
        // A path that is empty, or differs from the path of the song now in the cut layout, is
        // ignored.
        if (current != null && (StringUtils.isEmpty(path) || !path.equals(current.path))) {
            return;
        }
        long maxDuration = player.getDuration();
        long defaultSeek = 0;
        // A saved seek is reused only when the loaded path equals the earlier chosen music's path;
        // otherwise the cut starts at 0.
        if (bgmInfo != null && path.equals(bgmInfo.path)) {
            defaultSeek = bgmInfo.seek;
        }
        long minDuration;
        // In record mode the cut length is the required recording length. Otherwise it is the
        // track length minus 200, capped at RecordConfig.MAX_MUSIC_DURATION; for example, a 10000
        // track gives 9800 unless that reaches the cap, in which case the cap is used.
        if (isRecordMode) {
            minDuration = cutDuration;
        } else {
            // 比总时长少 200
            minDuration = maxDuration - 200;
            if (minDuration >= RecordConfig.MAX_MUSIC_DURATION) {
                minDuration = RecordConfig.MAX_MUSIC_DURATION;
            }
        }
        // The player plays only the window that starts at the seek. The cut layout receives the
        // same start, plus the cut length and the full length as its bounds.
        player.seekTo(defaultSeek);
        player.setPlayRange(defaultSeek, defaultSeek + minDuration);
        cutLayout.setPlayState(2);
        cutLayout.setSeekPosition(defaultSeek);
        cutLayout.setMusicCutParams(minDuration, maxDuration);
    }

    /**
     * A cached file under this name wins over the given path; otherwise the path is loaded as it
     * is. Null or empty paths load nothing.
     */
    private void playPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File cacheFile = MusicCache.getInstance().getFile(path);
            String playPath = cacheFile != null && cacheFile.exists() ? cacheFile.getAbsolutePath() : path;
            player.load(playPath);
        }
    }

    /**
     * Called before the list content changes. It pauses rather than releases, so the same player
     * serves the next selection.
     */
    void stopPlayback() {
        player.pause();
        cutLayout.setPlayState(0);
    }

    /**
     * Frees the player and disposes every subscription still running, then empties the list.
     * Nothing in this adapter recreates the player afterwards.
     */
    void release() {
        player.release();
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    /**
     * Placeholder row for view type 1; nothing is bound to it.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row for view type 3; its splitView is hidden for the LOCAL section.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View splitView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_name);
            splitView = itemView.findViewById(R.id.section_split);
        }
    }

    /**
     * Category tile for view type 2; layoutView takes the clicks and coverView shows the category
     * image.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView nameView;
        View layoutView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.category_cover);
            nameView = itemView.findViewById(R.id.category_name);
            layoutView = itemView.findViewById(R.id.category_layout);
        }
    }

    /**
     * Receives the new type after a section header tap has switched the data source.
     */
    public interface SectionSelectListener {
        void onSectionSelected(MusicDataSource.Section.Type type);
    }

}
