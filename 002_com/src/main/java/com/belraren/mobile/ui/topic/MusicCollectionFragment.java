/*
 * Shows one song's page: a header with cover, title, singer and user count, a collect toggle, a
 * preview player, and two tabbed lists of recordings (hot and new). onCreate reads the topic id
 * and topic info from the arguments. onCreateView binds the views and builds the tabs, and
 * onActivityCreated starts the song-collection request. That request's result fills the header,
 * songInfo, songUrl and the collect state, and every outcome makes both tab pages load. The record
 * button reuses a cached song file, or downloads it behind a progress dialog, and then opens the
 * recorder. Collect taps flip the state at once and flip it back if the request fails. Every
 * subscription goes into the inherited disposables set.
 */
package com.belraren.mobile.ui.topic;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.SongCollection;
import com.belraren.mobile.model.video.SongInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.music.IjkMusicPlayer;
import com.belraren.mobile.ui.music.MusicApi;
import com.belraren.mobile.ui.video.MusicCollectEvent;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.topic.view.CollectButton;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.network.download.DownloadObserver;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.log.UrlUtils;
import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MusicCollectionFragment extends BaseFragment {
    public static final String EXTRA_MUSIC_ID = "extra_music_id";

    protected String tag = MusicCollectionFragment.class.getSimpleName();
    /**
     * Comes from the arguments in onCreate. A missing long extra becomes "-1" and missing
     * arguments become null; startLoading skips only null or empty values.
     */
    protected String topicId = null;
    protected int currentPage = 1;

    protected ImageView fab;
    protected CoordinatorLayout topicContainer;
    protected TabLayout tabLayout;
    protected CustomViewPager viewPager;
    /**
     * Set only from a non-empty song_url in the collection response. Playing and recording do
     * nothing while it is empty.
     */
    protected String songUrl;
    /**
     * Favorite state shown by collectButton. The click handler flips it before toggleCollect runs,
     * so toggleCollect reads the state the user asked for.
     */
    protected boolean collected;

    private TOPInfo topInfo;
    private IjkMusicPlayer player;
    private ShapeIndicatorView indicator;
    private BaseTopicFragment hotFragment, newFragment;
    private TextView titleView, authorView, totalUserView,titleNickView;
    private SimpleDraweeView coverView;
    private CollectButton collectButton;
    private SongInfo songInfo;
    private ImageView playButton;


    /**
     * Picks the request from the already flipped state: true sends collectMusic, false sends
     * uncollectMusic. Success only re-enables the button and shows a toast, because the UI already
     * shows the new state. A failure or an error goes to revertCollect.
     */
    private void toggleCollect() {
        if (collected) {
            final MusicApi musicApi = RetrofitClient.getRetrofit().create(MusicApi.class);
            musicApi.collectMusic(topicId)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Added to the inherited disposables set with the fragment's other
                            // requests.
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(Object result) {
                            collectButton.setEnabled(true);
                            ToastUtils.showShortRes(R.string.music_collected);
                        }


                        @Override
                        public void onFailure(Throwable e) {
                            revertCollect();
                        }

                        @Override
                        public void notifyError(String msg) {
                            revertCollect();
                        }
                    });
        } else {
            final MusicApi musicApi = RetrofitClient.getRetrofit().create(MusicApi.class);
            musicApi.uncollectMusic(topicId)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void handleValue(Object result) {
                            collectButton.setEnabled(true);
                            ToastUtils.showShortRes(R.string.music_uncollect);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            revertCollect();
                        }

                        @Override
                        public void notifyError(String msg) {
                            revertCollect();
                        }
                    });
        }
    }

    /**
     * Undoes the click handler's flip. It re-enables the button, restores the state held before
     * the tap, and redraws and rebroadcasts that state, so the button and the event listeners end
     * on the pre-tap value.
     */
    private void revertCollect() {
        collectButton.setEnabled(true);
        collected = !collected;
        notifyCollectChanged();
    }

    /**
     * The page list is hot then new, matching the titles array. Note that createPage(1) builds the
     * hot page and createPage(0) the new one, so the type numbers are not the tab indexes.
     * setTabTitles runs last because it replaces the views of tabs that exist only after the
     * adapter has been filled and notified.
     */
    private void setupTabs() {
        List<BaseTopicFragment> tabPages = new ArrayList<>();
        newFragment = createPage(0);
        hotFragment = createPage(1);
        tabPages.add(hotFragment);
        tabPages.add(newFragment);

        String[] titles = new String[]{
                StorageConfig.getInstance().getContext().getString(R.string.tab_name_hot_topic),
                StorageConfig.getInstance().getContext().getString(R.string.tab_name_new_topic)
        };
        TopicPagerAdapter pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Bundle params = new Bundle();
                params.putString("from", "music_collection");
                // Position 0 is the hot page and 1 the new page, following the order of tabPages.
                AppAnalytics.logEvent(position == 0 ? AnalyticsEvents.tapHot : AnalyticsEvents.tapNew, params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(tabPages);
        // The tab layout, already linked to the pager, rebuilds its tabs from the freshly set
        // titles on this notification.
        pagerAdapter.notifyDataSetChanged();

        indicator.setupWithTabLayout(tabLayout);
        indicator.setupWithViewPager(viewPager);

        setTabTitles(tabLayout, pagerAdapter);
        setupTabListener();
    }

    /**
     * Shows the loading overlay on the container before the request. refreshPages hides it when
     * the request ends in any way.
     */
    private void startLoading() {
        if (StringUtils.isEmpty(topicId)) {
            return;
        }

        LoadingHud.show(topicContainer);
        loadSongCollection();
    }

    /**
     * Keeps the selected tab's text at 16sp and the others at 14sp, the same sizes setTabTitles
     * uses. Tabs whose custom view is not a TextView are left unchanged.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            private void setTabTextSize(TabLayout.Tab tab, boolean bold) {
                TextView textView = getTabTextView(tab);
                if (textView != null) {
                    textView.setTextSize(bold ? 16f : 14f);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTextSize(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextSize(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // it does nothing now
            }
        });
    }

    /**
     * The button always updates. The MusicCollectEvent (a MusicItem) is posted only once songInfo carries an id,
     * which means only after loadSongCollection has succeeded.
     */
    private void notifyCollectChanged() {
        collectButton.setCollected(collected);
        if (songInfo == null || songInfo.id == null)
            return;
        // Only the id and the favorite flag are filled in. Listeners get the new state both inside
        // the item and as the event's second argument.
        MusicListData.MusicData musicData = new MusicListData.MusicData();
        musicData.id = songInfo.id;
        musicData.is_favorite = collected;
        EventBus.getDefault().post(new MusicCollectEvent(musicData, collected));
    }

    /**
     * Needs both songUrl and songInfo, and both are set only by a successful loadSongCollection.
     * The decoded URL is used for the cache lookup and, on a miss, for the download. The download
     * path opens the recorder itself when it finishes, so this method only navigates directly on a
     * cache hit.
     */
    protected void openRecord() {
        if (TextUtils.isEmpty(songUrl) || songInfo == null) {
            return;
        }
        String url = UrlUtils.urlDecode(songUrl);

        File file = FileCache.getInstance().getFile(url);
        if (file != null && file.exists()) {
            final String path = file.getAbsolutePath();
            LogUtils.logVerbose(tag, "file exists : " + path);
            // The activity may already be gone by the time of the tap; in that case nothing opens.
            if (getActivity() != null) {
                BGMInfo bgmInfo = BGMInfo.buildForRecord(songInfo.id, path, songInfo.name, songInfo.singer, songInfo.cover);
                RecordActivityParams recordActivityParams = new RecordActivityParams.Builder()
                        .setBgmInfo(bgmInfo)
                        .setTopInfo(topInfo)
                        .build();
                NavigationUtils.navigateToRecord(getActivity(), recordActivityParams);
            }
        } else {
            downloadSong(url);
        }
    }

    /**
     * Returns 0 when the arguments exist but lack EXTRA_MUSIC_ID, because that is Bundle.getLong's
     * default. It returns -1 only when there are no arguments at all.
     */
    protected long getMusicIdArg() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getLong(EXTRA_MUSIC_ID);
        } else {
            return -1;
        }
    }

    /**
     * Posts to the container so the work runs on the UI thread after the current message. It then
     * hides the overlay from startLoading and makes both pages load their first page. The casts
     * hold because createPage always builds MusicRecordingsFragment. Nothing happens while
     * topicContainer is still null, that is before onCreateView bound it.
     */
    protected void refreshPages() {
        if (topicContainer != null) {
            topicContainer.post(() -> {
                LoadingHud.hide(topicContainer);
                ((MusicRecordingsFragment) newFragment).setupAdapter();
                ((MusicRecordingsFragment) hotFragment).setupAdapter();
            });
        }
    }

    /**
     * Pages are refreshed on every outcome, and before the header is filled, so the recording
     * lists load whether or not the song details arrive.
     */
    protected void loadSongCollection() {
        final TopicApi topicApi = RetrofitClient.getRetrofit().create(TopicApi.class);
        topicApi.getSongCollection(topicId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<SongCollection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(SongCollection result) {
                        refreshPages();

                        if (result != null && result.song != null) {
                            // The user-count line is written only when the format resource is
                            // non-empty; result.song.total is substituted into it.
                            if (!StringUtils.isEmpty(StorageConfig.getInstance().getContext().getString(R.string.song_user_num))) {
                                totalUserView.setText(String.format(StorageConfig.getInstance().getContext().getString(R.string.song_user_num), result.song.total));
                            }
                            titleView.setText(result.song.song_name);
                            titleNickView.setText(result.song.song_name);
                            if (!StringUtils.isEmpty(result.song.singer_name)) {
                                authorView.setText(String.format(StorageConfig.getInstance().getContext().getString(R.string.singer_name_prefix), result.song.singer_name));
                            }
                            if (!StringUtils.isEmpty(result.song.song_cover)) {
                                ImageLoaderHelper.getLoader().display(result.song.song_cover,coverView);
                            }

                            // songInfo is built only here. From this point openRecord,
                            // downloadSong and notifyCollectChanged can use its id, name, singer
                            // and cover.
                            songInfo = new SongInfo();
                            songInfo.id = String.valueOf(result.song.song_id);
                            songInfo.name = result.song.song_name;
                            songInfo.singer = result.song.singer_name;
                            songInfo.cover = result.song.song_cover;
                            // An empty song_url keeps the earlier value rather than clearing it.
                            if (!StringUtils.isEmpty(result.song.song_url)) {
                                songUrl = result.song.song_url;
                            }
                            // The server's favorite flag replaces the local value.
                            // notifyCollectChanged then redraws the button and, now that songInfo
                            // has an id, posts the event.
                            collected = result.song.is_favorite;
                            notifyCollectChanged();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        LogUtils.logVerbose(tag, "onFailure");
                        refreshPages();
                    }

                    @Override
                    public void notifyError(String msg) {
                        // Unlike onFailure, which only logs, this path also shows a network-error
                        // toast. Both paths still refresh the pages.
                        refreshPages();
                        LogUtils.logWtf(tag, msg);
                        ToastUtils.showCustomShortRes(R.string.network_error);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here rather than in onCreate because the success handler writes into the
        // header views, and refreshPages uses the tab pages that onCreateView created.
        if (!StringUtils.isEmpty(topicId)) {
            startLoading();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getArguments();

        if (params != null) {
            // A missing extra yields the string "-1", not null, so startLoading still sends the
            // request with "-1".
            topicId = String.valueOf(params.getLong("extra_music_topic", -1L));
            // May be null; it is passed as-is into the record parameters.
            topInfo = (TOPInfo) params.getSerializable("extra_topic_info");
        } else {
            topicId = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_collection, container, false);

        // When the view is recreated, the previous player is released before a new one replaces
        // it.
        if (player != null) player.release();
        player = new IjkMusicPlayer();
        // Must run before setupTabs, which uses the tabLayout, viewPager and indicator bound here.
        bindViews(view);

        coverView = (SimpleDraweeView) view.findViewById(R.id.music_cover);
        titleView = (TextView) view.findViewById(R.id.music_title);
        titleNickView = (TextView) view.findViewById(R.id.title_nick);
        authorView = (TextView) view.findViewById(R.id.music_author);
        totalUserView = (TextView) view.findViewById(R.id.music_total_user);
        coverView = (SimpleDraweeView) view.findViewById(R.id.music_cover);
        setupTabs();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing resets the icon to play, matching the toggle in the play button's listener.
        if (player != null) {
            player.pause();
            playButton.setImageResource(R.drawable.musci_play_icon);
        }

    }

    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        indicator = view.findViewById(R.id.indicator);
        topicContainer = view.findViewById(R.id.topic_container);
        fab = view.findViewById(R.id.fab);
        playButton = view.findViewById(R.id.img_play);
        final View closeButton = view.findViewById(R.id.back);
        collectButton = view.findViewById(R.id.music_collect);

        // Elevation through setZ exists from API 21 on. The close button sits above the title,
        // which sits above the description, so the overlapping views keep that stacking.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById(R.id.description_container).setZ(180);
            view.findViewById(R.id.title_container).setZ(190);
            closeButton.setZ(200);
        }

        // getActivity() is not checked here, unlike the record button's handler.
        closeButton.setOnClickListener((v) -> {
            AppAnalytics.logEvent(AnalyticsEvents.tapBack, null);
            getActivity().finish();
        });

        // Logged-out users go to login with no state change. Otherwise the button stays disabled
        // until toggleCollect's request ends, the state flips first, and the analytics event then
        // records "1" for collecting and "0" for uncollecting.
        collectButton.setOnClickListener((v) -> {
            if (!UserSession.getInstance().isLoggedIn()) {
                NavigationUtils.navigateToLoginFrom(getActivity(), "music_join");
                return;
            }
            AnimationHelper.playElasticAnimation(v);
            v.setEnabled(false);
            collected = !collected;
            Bundle params = new Bundle();
            params.putString("type", collected ? "1" : "0");
            AppAnalytics.logEvent(AnalyticsEvents.collectionMusic, params);
            notifyCollectChanged();
            toggleCollect();
        });

        // Recording needs a login and RecordState.canRecord. A logged-out user is sent to login
        // only while the activity is still live.
        fab.setOnClickListener((v) -> {
            Bundle params = new Bundle();
            params.putString("from", "music_collection");
            AppAnalytics.logEvent(AnalyticsEvents.tapRecordButton, params);
            if (UserSession.getInstance().isLoggedIn()) {
                if (RecordState.canRecord(getContext())) {
                    openRecord();
                }
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                NavigationUtils.navigateToLoginFrom(getActivity(), "music_join");
            }
        });

        // A tap while playing pauses. Otherwise the tap is logged and, only if a URL is known,
        // switches to the pause icon and hands the URL to playLocal.
        playButton.setOnClickListener((v) -> {
            //play
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.musci_play_icon);
            } else {
                AppAnalytics.logEvent(AnalyticsEvents.tapPlayMusic, null);
                if (StringUtils.isEmpty(songUrl)) return;
                playButton.setImageResource(R.drawable.music_pause_icon);
                playLocal(songUrl);
            }
        });
    }

    /**
     * Uses the cached file's absolute path when the cache holds an existing file for this URL, and
     * the URL itself otherwise.
     */
    private void playLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File file = FileCache.getInstance().getFile(url);
        if (file != null && file.exists()) {
            url = file.getAbsolutePath();
        }
        player.setDataSource(url);
    }

    /**
     * Every page is a MusicRecordingsFragment carrying the topic id, a topic type (1 for the hot
     * page and 0 for the new page, as setupTabs assigns them) and page type 1.
     */
    BaseTopicFragment createPage(int topicType) {
        BaseTopicFragment fragment = new MusicRecordingsFragment();
        Bundle params = new Bundle();
        params.putString("extra_topic_id", topicId);
        params.putInt("extra_topic_type", topicType);
        params.putInt("extra_page_type", 1);
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Replaces each tab's view with a single-line white TextView showing the adapter title, 16sp
     * for the selected tab and 14sp for the others, with 15dp converted to px as left and right
     * padding. Tabs are skipped while the fragment has no context.
     */
    private void setTabTitles(TabLayout tabLayout, FragmentPagerAdapter adapter) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (getContext() != null) {
                int fontSize = i == tabLayout.getSelectedTabPosition() ? 16 : 14;
                int margin = DensityUtils.dpToPx(15, getContext());
                // custom text style for tab
                TextView tabTextView = new TextView(getContext());

                tabTextView.setMaxLines(1);
                tabTextView.setText(adapter.getPageTitle(i));
                tabTextView.setTextSize(fontSize);
                tabTextView.setTextColor(getResources().getColor(R.color.color_white));
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setPadding(margin, 0, margin, 0);
                LinearLayout.LayoutParams tabTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabTextView.setLayoutParams(tabTextParams);

                TabLayout.Tab t = tabLayout.getTabAt(i);
                if (t != null) {
                    t.setCustomView(tabTextView);
                }
            }
        }
    }

    /**
     * Shows a dialog at 0% and downloads into the music directory under the normalized cache key.
     * Each progress report is posted to the main-thread handler as a DownloadProgressUpdater. On
     * completion, the observer's onProgress dismisses the dialog, registers the file path with
     * FileCache and opens the recorder with it.
     */
    private void downloadSong(String songUrl) {
        FragmentActivity activity = getActivity();
        if (activity == null || StringUtils.isEmpty(songUrl)) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressText("0%");
        progressDialog.setLoadingText(StorageConfig.getInstance().getContext().getString(R.string.download_progress));
        progressDialog.show();
        final String cacheKey = FileCache.normalizeKey(songUrl);

        // Progress goes through the main-thread handler because the updater touches the dialog,
        // which is a view.
        app.network.download.RetrofitClient.download(songUrl, (bytesWritten, total, done) ->
                        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new DownloadProgressUpdater(MusicCollectionFragment.this, total, bytesWritten, progressDialog, done)))
                .subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), cacheKey) {
                    @Override
                    protected void setDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    // Closes the dialog and shows a download-failure toast; the recorder is not
                    // opened.
                    @Override
                    protected void reportError(String errorMessage) {
                        LogUtils.logWtf(tag, "onError" + errorMessage);
                        progressDialog.dismiss();
                        ToastUtils.showCustomShortRes(R.string.download_music_fail);
                    }

                    @Override
                    protected void onProgress(long total, long bytesWritten, float progress, boolean done, String filePath) {
                        if (done) {
                            progressDialog.dismiss();
                            FileCache.getInstance().putName(filePath);
                            LogUtils.logVerbose(tag, "download success : " + filePath);
                            // Without songInfo the file is still registered with the cache, but
                            // the recorder is not opened.
                            if (songInfo == null)
                                return;
                            BGMInfo bgmInfo = BGMInfo.buildForRecord(songInfo.id, filePath, songInfo.name, songInfo.singer, songInfo.cover);
                            RecordActivityParams recordActivityParams = new RecordActivityParams.Builder()
                                    .setBgmInfo(bgmInfo)
                                    .setTopInfo(topInfo)
                                    .build();
                            NavigationUtils.navigateToRecord(getActivity(), recordActivityParams);
                        }
                    }
                });
    }

    /**
     * Returns null for tabs that still have their default view or a non-TextView custom view.
     */
    private TextView getTabTextView(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null && tabView instanceof TextView) {
            return (TextView) tabView;
        } else {
            return null;
        }
    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection. Every tab child loses its padding
     * and gets the given start and end margins, in dp converted to px. If the field is missing or
     * inaccessible, the stack trace is printed and the remaining tabs are left as they were.
     */
    public void setTabMargins(TabLayout tabLayout, int startOffset, int endOffset) {
        try {
            Field tabStrip = tabLayout.getClass().getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            LinearLayout linearLayout = (LinearLayout) tabStrip.get(tabLayout);

            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View child = linearLayout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Zero width with weight 1 makes the children split the strip's width equally.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMarginStart(DensityUtils.dpToPx(startOffset, getAppContext()));
                layoutParams.setMarginEnd(DensityUtils.dpToPx(endOffset, getAppContext()));
                child.setLayoutParams(layoutParams);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
