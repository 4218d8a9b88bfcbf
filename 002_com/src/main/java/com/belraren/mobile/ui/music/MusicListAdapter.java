/*
 * Backs the music picker list: a RecyclerView adapter that turns rows from a MusicDataSource into
 * category tiles, section tabs, song rows, local-song rows, discovery pagers and filler rows, and
 * handles taps on them. Tapping a song marks its key as current in the data source, plays the
 * cached file or downloads it first, and hands the song to the shared MusicCutLayout. The
 * IjkMusicPlayer calls back through onDataSource once a source is set, which either sets up the
 * cut window or opens the video editor. The cut layout's callbacks then drive play, pause, seeking
 * and the final step to recording or editing, and every Rx subscription started here goes into one
 * CompositeDisposable that release() clears.
 */
package com.belraren.mobile.ui.music;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.music.MusicListData.CategoryData;
import com.belraren.mobile.model.music.MusicListData.MiddleMusic;
import com.belraren.mobile.model.music.MusicListData.MusicData;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.music.MusicDataSource.Section;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordConfig;
import com.belraren.mobile.ui.record.VideoEditorActivityParams;
import com.belraren.mobile.widgets.AlbumIcon;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.pagegridview.PagerIndicatorView;
import com.belraren.mobile.widgets.pagegridview.PagerRecyclerView;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.TimeUtils;
import app.cache.FileCache;
import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.network.download.DownloadObserver;
import app.network.download.ProgressListener;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.pref.CommonPrefs;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.log.UrlUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens both to the cut layout and to the player's data-source events; the constructor registers
 * it with both, so one adapter pairs with exactly one cut layout.
 */
public class MusicListAdapter extends LoadMoreAdapter implements MusicCutLayout.MusicCutListener, IjkMusicPlayer.DataSourceListener {
  /**
   * Preference key holding the epoch seconds of the last tap on the new-song category;
   * bindDataViewHolder compares it with the category's last_create to decide whether the badge
   * shows.
   */
  private static final String NEW_SONG_CATEGORY_KEY = "NEW_SONG_CATEGORY_CLICKED";
  private static final String TAG = "MusicListAdapter";

  /**
   * Collects the download and favorite request subscriptions so release() can dispose all of them
   * at once.
   */
  private CompositeDisposable mDisposables = new CompositeDisposable();
  private Context mContext;
  private MusicDataSource mDataSource;
  private IjkMusicPlayer mPlayer;
  private MusicCutLayout mCutLayout;
  private OnSectionSelectedListener mSectionListener;
  /**
   * Id of the last category tile opened, sent as "type" by trackEvent; stays empty until a
   * category is tapped.
   */
  private String currentCategoryId = "";
  /**
   * Adapter position of the last tapped song row, sent as "index" by trackEvent.
   */
  private int currentPos = 0;
  private UIPage mFromPage;
  private UIPage mCategoryPage;
  /**
   * When true the chosen song becomes background music for the video editor instead of a track for
   * recording; it also hides each song's video button.
   */
  private boolean isBGM;
  /**
   * Music handed in through init; onDataSource reuses its seek when the loaded file matches its
   * path.
   */
  private BGMInfo bgmInfo;
  private SelectMusicGuideHelper mSpacingListener;

  /**
   * Passed on to category pages opened from tiles or the discovery "all" button.
   */
  private long mVideoLength;


  MusicListAdapter(Context context, MusicCutLayout cutLayout) {
    super(context);
    mContext = context;
    mCutLayout = cutLayout;
    mCutLayout.setOnMusicCutListener(this);
    // The data source is given notifyDataSetChanged as its change callback, so its own mutations
    // redraw the list.
    mDataSource = new MusicDataSource(this::notifyDataSetChanged);
    mDataSource.reset();
    mPlayer = new IjkMusicPlayer();
    // The data-source listener makes the player report back through onDataSource after each
    // setDataSource.
    mPlayer.setTimerEnabled(true);
    mPlayer.setDataSourceListener(this);
  }

  /**
   * After this, bindDataViewHolder hides the new-song badge for any category whose last_create is
   * older than the stored time.
   */
  private void markNewSongCategoryClicked() {
    CommonPrefs.getInstance().putLong(NEW_SONG_CATEGORY_KEY, TimeUtils.nowSeconds());
  }

  /**
   * Disposing the subscriptions also drops pending download and favorite callbacks that would
   * otherwise reach this adapter.
   */
  void release() {
    mPlayer.release();
    if (mDisposables != null) {
      mDisposables.clear();
    }
  }

  /**
   * Maps the selected section to an analytics tag; any type other than discovery, collection or
   * local falls back to "hot_music".
   */
  public String getSectionTag() {
    if (getSectionType().equals(Section.Type.DISCOVERY)) {
      return "hot_music";
    } else if (getSectionType().equals(Section.Type.COLLECTION)) {
      return "my_music_collection";
    } else if (getSectionType().equals(Section.Type.LOCAL)) {
      return "local_music";
    }
    return "hot_music";
  }

  public Section.Type getSectionType() {
    return mDataSource.getSelectedSectionType();
  }


  /**
   * Answers from the data source's collection-song flag, whichever section is selected.
   */
  public boolean hasMoreData() {
    return mDataSource.hasCollectionSongs();
  }

  /**
   * Cut layout play state is set to 0 here, 1 while a song downloads and 2 once a playback window
   * is scheduled.
   */
  void pausePlayback() {
    mPlayer.pause();
    mCutLayout.setPlayState(0);
  }

  public void setMusicList(MusicListData data, boolean isMoreData) {
    mDataSource.applyTagData(data, isMoreData);
  }

  /**
   * View type codes must match MusicDataSource.getItemViewType: 1 empty, 2 category, 3 section, 4
   * song, 5 local song, 6 discovery, 7 shrink, 8 split; any other code returns null.
   */
  @Override
  protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int type) {
    if (type == 2) {
      View view = inflater.inflate(R.layout.item_music_category, viewGroup, false);
      return new CategoryViewHolder(view);
    } else if (type == 4) {
      View view = inflater.inflate(R.layout.item_music_info_layout, viewGroup, false);
      return new MusicViewHolder(view);
    } else if (type == 1) {
      View viewEmpty = inflater.inflate(R.layout.item_music_empty, viewGroup, false);
      return new EmptyViewHolder(viewEmpty);
    } else if (type == 3) {
      View view = inflater.inflate(R.layout.item_music_section, viewGroup, false);
      return new SectionViewHolder(view);
    } else if (type == 8) {
      // The split row has no behaviour, so it reuses the plain EmptyViewHolder.
      View viewSplit = inflater.inflate(R.layout.item_music_split, viewGroup, false);
      return new EmptyViewHolder(viewSplit);
    } else if (type == 7) {
      View viewShrink = inflater.inflate(R.layout.item_music_shrink, viewGroup, false);
      return new ShrinkViewHolder(viewShrink);
    } else if (type == 5) {
      View view = inflater.inflate(R.layout.item_local_music_layout, viewGroup, false);
      return new LocalMusicInfoViewHolder(view);
    } else if (type == 6) {
      View view = inflater.inflate(R.layout.item_music_discovery, viewGroup, false);
      return new DiscoveryViewHolder(view);
    }
    return null;
  }

  @Override
  protected int getDataItemViewType(int position) {
    return mDataSource.getItemViewType(position);
  }

  @Override
  protected int getDataCount() {
    return mDataSource.getItemCount();
  }

  public void setSongs(List<MusicData> songs, boolean isMore) {
    mDataSource.updateRecommendSongs(songs, isMore);
  }

  /**
   * Refreshes the matching row, then posts a MusicCollectEvent on the default EventBus so any
   * subscriber learns the new favorite state.
   */
  private void postFavoriteChanged(MusicData data, boolean favorite) {
    updateFavorite(data, favorite);
    EventBus.getDefault().post(new com.belraren.mobile.ui.video.MusicCollectEvent(data, favorite));
  }


  /**
   * Loads a path into the player and returns early on an empty path; when FileCache has an
   * existing file for the path, its absolute path is used instead.
   */
  private void showCustomShortMessage(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    File file = FileCache.getInstance().getFile(path);
    if (file != null && file.exists()) {
      path = file.getAbsolutePath();
    }
    mPlayer.setDataSource(path);
  }

  /**
   * Must run before the user taps anything, since the click handlers read mFromPage,
   * mCategoryPage, isBGM and mVideoLength. Search and category pages show songs only; a non-null
   * bgmInfo is turned into a MusicData, loaded into the player and set as the cut layout's current
   * song.
   */
  public void init(UIPage fromPage, UIPage categoryPage, boolean isBGM, long videoLength, BGMInfo bgmInfo) {
    mFromPage = fromPage;
    mCategoryPage = categoryPage;
    mDataSource.setSongsOnly(categoryPage == UIPage.MUSIC_SEARCH || categoryPage == UIPage.MUSIC_CATEGORY);
    this.isBGM = isBGM;
    mVideoLength = videoLength;
    this.bgmInfo = bgmInfo;
    if (this.bgmInfo != null) {
      MusicData data = new MusicData();
      data.path = this.bgmInfo.getPath();
      data.name = this.bgmInfo.getName();
      data.cover = this.bgmInfo.getCover();
      showCustomShortMessage(data.path);
      mCutLayout.setCurMusicData(data, this.isBGM);
    }

  }

  @Override
  protected void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Each branch casts the holder and the item, which relies on createDataViewHolder and the data
    // source agreeing on the type codes.
    final int type = getDataItemViewType(position);
    if (type == 6) {
      DiscoveryViewHolder mViewHolder = (DiscoveryViewHolder) holder;
      final MiddleMusic music = (MiddleMusic) mDataSource.getItem(position);
      mViewHolder.bind(music, position);
    } else if (type == 4) {
      final MusicViewHolder mViewHolder = (MusicViewHolder) holder;
      final MusicData data = (MusicData) mDataSource.getItem(position);
      // Top-level rows key by buildSingleKey(position), while songs inside a discovery pager use
      // buildKey(row, index), so selection is tracked per list slot rather than per song id.
      final String key = MusicDataSource.buildSingleKey(position);
      mViewHolder.bind(data, key);
    } else if (type == 2) {
      final CategoryViewHolder mViewHolder = (CategoryViewHolder) holder;
      final CategoryData data = (CategoryData) mDataSource.getItem(position);


      // The badge shows when last_create is not older than the stored time: with a stored 1000,
      // last_create 1200 shows it and 900 hides it; the default 0 shows it for any non-negative
      // last_create.
      if (data.isNewSongCategory()) {
        long last = CommonPrefs.getInstance().getLongWithDefault(NEW_SONG_CATEGORY_KEY, 0L);
        if (data.last_create < last) {
          mViewHolder.newNoticeView.setVisibility(View.GONE);
        } else {
          mViewHolder.newNoticeView.setVisibility(View.VISIBLE);
        }
      } else {
        mViewHolder.newNoticeView.setVisibility(View.GONE);
      }


      // a category without id named "更多" expands the category list
      final boolean isMore = StringUtils.isEmpty(data.id) && "更多".equals(data.name);
      if (isMore) {
        mViewHolder.coverView.setImageResource(R.drawable.icon_music_category_more);
      } else {
        ImageLoaderHelper.getLoader().loadImage(data.new_url, mViewHolder.coverView);
      }
      mViewHolder.nameView.setText(data.name);

      // The listener is set again on every bind so it captures this row's data and isMore flag.
      mViewHolder.layoutView.setOnClickListener(view -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }

        // Expanding clears the current keyword and pauses the preview before the list changes.
        if (isMore) {
          mDataSource.setKeyword(null);
          mDataSource.setExpanded(true);
          pausePlayback();
        } else if (!StringUtils.isEmpty(data.id)) {
          currentCategoryId = data.id;
          if (data.isNewSongCategory()) {
            // Hidden right away so the badge disappears without waiting for a rebind.
            mViewHolder.newNoticeView.setVisibility(View.GONE);
            markNewSongCategoryClicked();
          }

          Bundle params = new Bundle();
          params.putString("category", data.id);
          AppAnalytics.logEvent(AnalyticsEvents.tapMusicCategory, params);

          SelectMusicFragmentParams pageParams = new SelectMusicFragmentParams.Builder(mFromPage)
                  .setToPage(UIPage.MUSIC_CATEGORY)
                  .setCategoryId(data.id).setCategoryName(data.name).setVideoLength(mVideoLength).build();
          NavigationUtils.navigateToMusicCategoryPage(mContext, pageParams);
        }
      });

    } else if (type == 3) {
      SectionViewHolder mViewHolder = (SectionViewHolder) holder;
      final Section section = (Section) mDataSource.getItem(position);
      mViewHolder.sectionNameView.setText(section.title);
      // INVISIBLE keeps the underline's space, so selected and unselected tabs keep the same
      // height.
      mViewHolder.baselineView.setVisibility(section.selected ? View.VISIBLE : View.INVISIBLE);

      mViewHolder.itemView.setOnClickListener(v -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }

        // Tapping the already selected section is ignored.
        if (section.type == mDataSource.getSelectedSectionType()) {
          return;
        }

        // Playback pauses and the data source switches first, then the listener is told the new
        // type.
        pausePlayback();
        mDataSource.selectSection(section.type);
        if (section.type == Section.Type.COLLECTION) {
          AppAnalytics.logEvent(AnalyticsEvents.tapMyMusicCollection, (Bundle) null);
        }
        if (mSectionListener != null) {
          mSectionListener.onSectionSelected(section.type);
        }
      });

    } else if (type == 5) {
      final LocalMusicInfoViewHolder mViewHolder = (LocalMusicInfoViewHolder) holder;
      final MusicData data = (MusicData) mDataSource.getItem(position);
      final String key = MusicDataSource.buildSingleKey(position);
      // LocalMusicInfoViewHolder gets a selected flag computed from this row's key.
      mViewHolder.bind(data, mDataSource.isCurrentKeyword(key));

      mViewHolder.itemView.setOnClickListener(view -> {
        // Tapping the selected row does nothing; otherwise the decoded url is played as a path
        // directly, with no cache lookup or download.
        if (!mDataSource.isCurrentKeyword(key)) {
          mDataSource.setKeyword(key);
          data.path = UrlUtils.urlDecode(data.url);
          showCustomShortMessage(data.path);
          mCutLayout.setCurMusicData(data, isBGM);
          notifyDataSetChanged();
        }
      });
    } else if (type == 7) {
      // The shrink row collapses the expanded category list after pausing playback.
      final ShrinkViewHolder mViewHolder = (ShrinkViewHolder) holder;
      mViewHolder.shrinkView.setOnClickListener(view -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }

        pausePlayback();
        mDataSource.setExpanded(false);
      });
    }
  }


  /**
   * Used both for top-level song rows and inside DiscoveryAdapter; the key given to bind decides
   * whether the row shows as selected.
   */
  class MusicViewHolder extends RecyclerView.ViewHolder {
    AlbumIcon albumIcon;
    TextView nameView;
    TextView singerView;
    TextView durationView;
    ImageView collectView;
    ImageView videoButton;

    public MusicViewHolder(View itemView) {
      super(itemView);
      albumIcon = (AlbumIcon) itemView.findViewById(R.id.album_icon);
      nameView = (TextView) itemView.findViewById(R.id.music_name);
      singerView = (TextView) itemView.findViewById(R.id.singer_name);
      durationView = (TextView) itemView.findViewById(R.id.music_duration);
      collectView = (ImageView) itemView.findViewById(R.id.music_collect);
      videoButton = (ImageView) itemView.findViewById(R.id.music_to_videos);

      albumIcon.hidePlayState();
    }

    public void bind(MusicData data, String key) {
      boolean selected = mDataSource.isCurrentKeyword(key);
      itemView.setSelected(selected);
      albumIcon.setData(data.cover, selected);
      nameView.setText(data.name);
      singerView.setText(data.singer);
      durationView.setText(CommonUtils.formatMinutesSeconds((long) data.duration));

      //collect music
      collectView.setImageResource(data.is_favorite ? R.drawable.icon_music_collect : R.drawable.icon_music_uncollect);
      // Re-enabled on every bind because the click below disables it until the row is bound again.
      collectView.setEnabled(true);
      collectView.setOnClickListener((v) -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }

        // Disabled to block repeat taps while the request is in flight.
        v.setEnabled(false);
        // The flag is flipped before the request; toggleFavorite reads the new value to pick
        // collect or cancel, and a failure reverts it.
        data.is_favorite = !data.is_favorite;
        collectView.setImageResource(data.is_favorite ? R.drawable.icon_music_collect : R.drawable.icon_music_uncollect);

        Bundle params = new Bundle();
        params.putString("collect", data.is_favorite ? "1" : "0");
        params.putString("song_id", data.id);
        params.putString("singer_id", data.singer_id);
        AppAnalytics.logEvent(AnalyticsEvents.tapCollectMusic, params);

        MusicListAdapter.this.toggleFavorite(data);
      });

      // Only hidden when isBGM; this bind never sets it back to visible.
      if(isBGM) {
        videoButton.setVisibility(View.GONE);
      }

      videoButton.setOnClickListener((v) -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }

        // Record-tour flows log their own event names, split by whether the list is a category
        // page; other flows log tapMusicList.
        if (mFromPage == UIPage.RECORD_TOUR && mCategoryPage == UIPage.MUSIC_CATEGORY) {
          trackEvent("record_guide_music_list_crown", data.id);
        } else if (mFromPage == UIPage.RECORD_TOUR) {
          trackEvent("record_guide_music_recommend_crown", data.id);
        } else {
          AppAnalytics.logEvent(AnalyticsEvents.tapMusicList, (Bundle) null);
        }

        NavigationUtils.navigateToMusicTopic(mContext, app.util.StringUtils.safeParseLong(data.id));
      });

      // No double-click guard here; currentPos is updated even when the tapped song is already
      // selected.
      itemView.setOnClickListener((v) -> {
        currentPos = getAdapterPosition();
        if (!mDataSource.isCurrentKeyword(key)) {
          mDataSource.setKeyword(key);

          // The decoded url is the FileCache lookup key.
          String musicUrl = UrlUtils.urlDecode(data.url);
          File file = FileCache.getInstance().getFile(musicUrl);

          // A cached file plays at once; otherwise the cut layout shows the song in state 1, the
          // player is reset to stop the previous song and the download starts, with playback left
          // to downloadAndPlay.
          if (file != null && file.exists()) {
            data.path = file.getAbsolutePath();
            showCustomShortMessage(data.path);
            mCutLayout.setCurMusicData(data, isBGM);
          } else {
            mCutLayout.setCurMusicData(data, isBGM);
            mCutLayout.setPlayState(1);
            mPlayer.reset();
            downloadAndPlay(musicUrl, data);
          }

          // Redraws the whole list so the highlight moves from the old row to the new one.
          notifyDataSetChanged();
        }

      });
    }


  }

  /**
   * Adds the last opened category id and tapped position to each record-tour event, along with the
   * song id.
   */
  private void trackEvent(String event, String musicId) {
    Bundle params = new Bundle();
    params.putString("type", currentCategoryId);
    params.putString("index", String.valueOf(currentPos));
    params.putString("musicId", musicId);
    AppAnalytics.logEvent(event, params);
  }


  /**
   * Holds a paged horizontal list of songs for one discovery group, with a page indicator and a
   * button that opens the group's category page.
   */
  class DiscoveryViewHolder extends RecyclerView.ViewHolder {
    private View allButton;
    private TextView titleView;
    private PagerRecyclerView pagerView;
    private DiscoveryAdapter pagerAdapter;
    /**
     * Adapter position of this discovery row, used as the outer part of the keys of its songs.
     */
    private int position = 0;

    public DiscoveryViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.discovery_title);
      allButton = view.findViewById(R.id.discovery_all);
      pagerView = (PagerRecyclerView) view.findViewById(R.id.pager_recycle_view);
      pagerView.setPageSize(3, 1);
      pagerView.setIndicator((PagerIndicatorView) view.findViewById(R.id.pager_indicator_view));
      pagerAdapter = new DiscoveryAdapter();
      pagerView.setAdapter(pagerAdapter);
    }

    public void bind(MiddleMusic music, int pos) {
      position = pos;
      titleView.setText(music.name);
      allButton.setOnClickListener((v -> {
        if (AnimationHelper.isDoubleClick()) {
          return;
        }
        if (!StringUtils.isEmpty(music.id)) {

          Bundle params = new Bundle();
          params.putString("category", music.id);
          AppAnalytics.logEvent(AnalyticsEvents.tapMusicCategory, params);

          SelectMusicFragmentParams pageParams = new SelectMusicFragmentParams.Builder(mFromPage)
                  .setToPage(UIPage.MUSIC_CATEGORY)
                  .setVideoLength(mVideoLength)
                  .setCategoryId(music.id).setCategoryName(music.name).build();
          NavigationUtils.navigateToMusicCategoryPage(mContext, pageParams);
        }
      }));
      pagerAdapter.setItems(music.songs);
      // The page index is kept on the MiddleMusic, so a recycled holder scrolls back to where the
      // user left this group, and the scroll listener writes it back.
      pagerView.scrollToPage(music.pageIndex);
      pagerView.setOnPagerScrollListener((index) -> {
        music.pageIndex = index;
      });
    }

    /**
     * Binds the group's songs with the outer adapter's MusicViewHolder, so selection, favorites
     * and playback behave as in top-level rows.
     */
    class DiscoveryAdapter extends RecyclerView.Adapter<MusicViewHolder> {
      List<MusicData> items = new ArrayList<>();

      public void setItems(List<MusicData> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
      }

      @Override
      public int getItemCount() {
        // Caps the pager at 12 songs: a group of 20 shows 12 and a group of 5 shows 5.
        if (items.size() <= 12) {
          return items.size();
        }
        return 12;
      }

      @Override
      public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_info_layout, parent, false);
        return new MusicViewHolder(view);
      }

      @Override
      public void onBindViewHolder(MusicViewHolder mViewHolder, final int pos) {
        // Asks the guide helper to point at the video button, offset by 24dp, on each bind when
        // not picking background music.
        if (!isBGM && mSpacingListener != null) {
          mSpacingListener.showGuideAt(mViewHolder.videoButton, DensityUtils.dp2px(24.0F, mViewHolder.itemView.getContext()));
        }
        // Keys combine this discovery row's position with the index inside the pager.
        mViewHolder.bind(items.get(pos), MusicDataSource.buildKey(position, pos));
      }
    }

  }


  static class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
      super(itemView);
    }
  }

  static class ShrinkViewHolder extends RecyclerView.ViewHolder {
    View shrinkView;

    public ShrinkViewHolder(View itemView) {
      super(itemView);
      shrinkView = itemView.findViewById(R.id.category_shrink);
    }
  }

  static class CategoryViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView coverView;
    TextView nameView;
    View layoutView;
    View newNoticeView;

    public CategoryViewHolder(View itemView) {
      super(itemView);
      coverView = (SimpleDraweeView) itemView.findViewById(R.id.category_cover);
      nameView = (TextView) itemView.findViewById(R.id.category_name);
      layoutView = (View) itemView.findViewById(R.id.category_layout);
      newNoticeView = itemView.findViewById(R.id.view_new_song_notice);

    }
  }

  static class SectionViewHolder extends RecyclerView.ViewHolder {
    TextView sectionNameView;
    View baselineView;

    public SectionViewHolder(View view) {
      super(view);
      sectionNameView = (TextView) view.findViewById(R.id.section_name);
      baselineView = view.findViewById(R.id.section_baseline);
    }
  }

  public void updateMusicList(MusicListData musicData, boolean isMore) {
    mDataSource.updateCollectionSongs(musicData, isMore);
  }

  public void appendSongs(List<MusicData> localSongs) {
    mDataSource.addLocalSongs(localSongs);
  }

  public void replaceSongs(List<MusicData> collectionSongs, boolean isMore) {
    mDataSource.updateDisplaySongs(collectionSongs, isMore);
  }

  /**
   * Does nothing when the song id is not in the data source; otherwise it updates the stored flag
   * and uses the returned index as the adapter position to rebind that one row.
   */
  public void updateFavorite(MusicData data, boolean isFavorite) {
    int pos = mDataSource.indexOfSong(data.id);
    if (pos < 0) {
      return;
    }

    mDataSource.updateFavorite(data, isFavorite);
    notifyItemChanged(pos);
  }

  /**
   * Reads the flag already flipped by the click: true sends collectMusic, false sends
   * cancelCollectMusic. Success posts the requested state, while a failure or error posts the
   * opposite, which undoes the flip in the row and in any EventBus subscriber.
   */
  private void toggleFavorite(final MusicData data) {
    final boolean isFavorite = data.is_favorite;
    String songId = data.id;
    if (isFavorite) {
      RetrofitClient.getRetrofit().create(MusicApi.class)
              .collectMusic(songId)
              .compose(SchedulerTransformers.singleSchedulers())
              .subscribe(new GeneralDataObserver<Object>() {
                @Override
                public void onDisposable(Disposable disposable) {
                  mDisposables.add(disposable);
                }

                @Override
                public void handleValue(Object value) {
                  postFavoriteChanged(data, true);
                }

                @Override
                public void onFailure(Throwable e) {
                  postFavoriteChanged(data, false);
                }

                @Override
                public void notifyError(String error) {
                  postFavoriteChanged(data, false);
                }
              });
    } else {
      RetrofitClient.getRetrofit().create(MusicApi.class)
              .cancelCollectMusic(songId)
              .compose(SchedulerTransformers.singleSchedulers())
              .subscribe(new GeneralDataObserver<Object>() {
                @Override
                public void onDisposable(Disposable disposable) {
                  mDisposables.add(disposable);
                }

                @Override
                public void handleValue(Object value) {
                  postFavoriteChanged(data, false);
                }

                @Override
                public void onFailure(Throwable e) {
                  postFavoriteChanged(data, true);
                }

                @Override
                public void notifyError(String error) {
                  postFavoriteChanged(data, true);
                }
              });
    }
  }


  /**
   * The download is saved in the music directory under the normalized url key, the same key
   * FileCache later resolves.
   */
  private void downloadAndPlay(final String musicUrl, final MusicData data) {
    final String cacheKey = FileCache.normalizeKey(musicUrl);
    app.network.download.RetrofitClient.download(musicUrl, new ProgressListener() {
      @Override
      public void update(final long progress, final long total, boolean done) {
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
          @Override
          public void run() {
            final long currentProgress = total > 0 ? progress * 100 / total : 0;
          }
        });
      }
    }).subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), cacheKey) {
      @Override
      protected void setDisposable(Disposable disposable) {
        // Registered so release() can cancel a download still running.
        mDisposables.add(disposable);
      }

      @Override
      protected void reportError(String msg) {
        LogUtils.logWtf(TAG, "onError" + msg);
        ToastUtils.showCustomShortRes(R.string.download_music_fail);
      }

      @Override
      protected void onProgress(long progress, long total, float speed, boolean done, String file) {
        // Once done, the file name is registered with FileCache so later taps play it from disk.
        // It plays only if the cut layout still shows the same song id: tap A, then B before A
        // finishes, and A is cached but not played.
        if (done) {
          FileCache.getInstance().putName(file);
          LogUtils.logVerbose(TAG, "download success : " + file);
          MusicData curData = mCutLayout.getCurMusicData();
          if (curData != null && !StringUtils.isEmpty(curData.id) && curData.id.equals(data.id)) {
            curData.path = file;
            showCustomShortMessage(file);
          }
        }
      }
    });

  }

  @Override
  public void onPlayToggled(boolean play) {
    if (play) {
      mPlayer.play();
    } else {
      mPlayer.pause();
    }
  }

  @Override
  public void onSeekChanged(float progress, long endPosition) {
    long curr = (int) (mPlayer.getDuration() * progress);
    mPlayer.seekTo(curr);
    mPlayer.play();

    mPlayer.scheduleSeek(curr, curr + endPosition);
    mCutLayout.setPlayState(2);
  }

  @Override
  public void onProgressChanged(float progress) {
    mPlayer.pause();

    long duration = mPlayer.getDuration();
    MusicData data = mCutLayout.getCurMusicData();
    BGMInfo bgm = BGMInfo.buildForRecord(data.id, data.path, data.name, data.singer, data.cover);
    bgm.setSeek((int) (duration * progress));
    if (isBGM) {
      bgm.setDuration(duration);
      VideoEditorActivityParams editorParams = new VideoEditorActivityParams.Builder(UIPage.MUSIC_SELECT)
              .setBGMInfo(bgm).build();
      NavigationUtils.navigateToVideoEditor(mContext, editorParams);
    } else {
      if (UserSession.getInstance().isLoggedIn()) {
        RecordActivityParams params = new RecordActivityParams.Builder(UIPage.MUSIC_SELECT)
                .setBgmInfo(bgm).build();
        NavigationUtils.navigateToRecord(mContext, params);
        if (mContext instanceof SelectMusicActivity) {
          ((SelectMusicActivity) mContext).finish();
        }
      } else {
        NavigationUtils.navigateToLoginFrom(mContext, "record");
      }
    }


    // Analytics run after every branch above, including the login redirect.
    if (mFromPage == UIPage.RECORD_TOUR && mCategoryPage == UIPage.MUSIC_CATEGORY) {
      trackEvent("record_guide_music_more_start", data.id);
    } else if (mFromPage == UIPage.RECORD_TOUR) {
      trackEvent("record_guide_music_start", data.id);
    } else {
      Bundle params = new Bundle();
      params.putString("from", getSectionTag());
      params.putString("song_id", data.id);
      params.putString("singer_id", data.singer_id);
      AppAnalytics.logEvent(AnalyticsEvents.tapRecordWithMusic, params);
    }

  }

  @Override
  public void onDataSource(String file) {
    MusicData data = mCutLayout.getCurMusicData();
    // Drops callbacks for a file other than the current song's path, such as a download finishing
    // after another song was picked.
    if (data != null && (StringUtils.isEmpty(file) || !file.equals(data.path))) {
      return;
    }

    long duration = mPlayer.getDuration();

    if (isBGM) {
      BGMInfo bgm = BGMInfo.buildForRecord(data.id, data.path, data.name, data.singer, data.cover);
      bgm.setDuration(duration);
      VideoEditorActivityParams params = new VideoEditorActivityParams.Builder(UIPage.MUSIC_SELECT)
              .setBGMInfo(bgm).build();
      NavigationUtils.navigateToVideoEditor(mContext, params);
    } else {
      // The cut window is maxDurationMs unless the song is shorter: if the song lasts 10000 ms and
      // maxDurationMs is larger, the window is 9800 ms.
      long targetDuration = RecordConfig.maxDurationMs;
      long seek = 0;

      // The earlier cut point is reused only when the loaded file is the path of the BGM passed to
      // init.
      if (bgmInfo != null && file.equals(bgmInfo.getPath())) {
        seek = bgmInfo.getSeek();
      }
      if (duration - 200 < RecordConfig.maxDurationMs) {
        targetDuration = duration - 200;
      }

      // Seeks to the start, loops playback over the window and tells the cut layout the start,
      // window length and full duration.
      mPlayer.seekTo(seek);
      mPlayer.scheduleSeek(seek, seek + targetDuration);
      mCutLayout.setPlayState(2);
      mCutLayout.setSeekPosition(seek);
      mCutLayout.setMusicCutParams(targetDuration, duration);
    }
  }


  /**
   * Called after a section tab switches the data source.
   */
  public void setSectionListener(OnSectionSelectedListener listener) {
    mSectionListener = listener;
  }

  public interface OnSectionSelectedListener {
    void onSectionSelected(Section.Type type);
  }

  /**
   * Gives the helper used by DiscoveryAdapter to place its guide on song video buttons.
   */
  public void setSpacingListener(SelectMusicGuideHelper helper) {
    mSpacingListener = helper;
  }


}
