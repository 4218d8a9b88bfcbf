/*
 * Shows one topic as a header above a two-page pager of recordings. The header holds the author
 * avatar, the description with an optional link, the participant count, the tag and an optional
 * song. From the header the user can play the topic song or start recording with it. onCreate
 * reads the topic id from the arguments. onCreateView makes a fresh music player, binds the views
 * and builds the pager, and onActivityCreated posts the fetch. When the fetch succeeds, the header
 * is filled and songInfo and topicInfo are stored. launchRecording and the play button read those
 * two fields later. The record button needs a login, then either opens the recorder directly or
 * downloads the song first.
 */
package com.belraren.mobile.ui.topic;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.TopicCollection;
import com.belraren.mobile.model.video.SongInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.music.IjkMusicPlayer;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.TopicTagView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.hud.HUDView;
import com.belraren.shortvideo.R;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.network.download.DownloadObserver;
import app.network.download.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.log.UrlUtils;
import app.repository.TopicRepository;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicCollectionFragment extends BaseFragment {

    private static final String TAG = TopicCollectionFragment.class.getSimpleName();
    /**
     * This is the argument key under which newInstance stores the topic id as a string.
     * readTopicIdArgument reads the id back with the same key.
     */
    public static String EXTRA_TOPIC_ID = "extra_fragment_topic_id";
    /**
     * Each page receives one of these values under extra_topic_type.
     */
    public static final int TAB_NEW = 1;
    public static final int TAB_HOT = 0;

    /**
     * This is null until onCreate fills it. When it is empty, the record button is hidden and no
     * fetch is made.
     */
    protected String topicId = null;
    protected int selectedTab = TAB_NEW;
    protected CoordinatorLayout coordinatorLayout;
    protected TabLayout tabLayout;
    private TopicTagView tagView;
    protected ShapeIndicatorView indicator;
    protected TextView fabButton;
    protected CustomViewPager viewPager;
    private SimpleDraweeView coverImage;
    private TextView descriptionText;
    private TextView participantText;
    private TextView authorText;
    private ImageView musicPlayButton;
    /**
     * This is rebuilt from the fetched topic on each successful load. launchRecording does nothing
     * while it is null.
     */
    private TOPInfo topicInfo;
    private SimpleDraweeView headBgImage;
    /**
     * These strings are resolved at construction through the app-wide context in StorageConfig, so
     * no attached activity is needed. Index i becomes the title of pager position i, both in the
     * adapter and in setupTabTitles.
     */
    private String[] tabTitles = {
            StorageConfig.getInstance().getContext().getString(R.string.tab_name_hot_topic),
            StorageConfig.getInstance().getContext().getString(R.string.tab_name_new_topic)
    };

    /**
     * Both pages are created in initViewPager. hideLoading casts them to TopicRecordingsFragment,
     * which holds because createTopicPage only builds that class.
     */
    private BaseTopicFragment newTopicPage;
    private BaseTopicFragment hotTopicPage;

    /**
     * The repository is created on the first fetch and reused for any later fetch.
     */
    private TopicRepository topicRequest;
    private TextView titleText;
    private TextView musicTitleText;
    /**
     * This is set only when a fetched topic has both a song url and a song id. While it is null,
     * recording starts without background music and the play button does nothing.
     */
    private SongInfo songInfo;
    private IjkMusicPlayer musicPlayer;

    private HUDView loadingView;

    /**
     * Opens the recorder with the topic attached, and does nothing until a topic with an id and a
     * name has loaded. There are three paths. With no song url, the recorder opens directly. With
     * a song that FileCache already holds, the local file is passed as background music. Otherwise
     * the song is downloaded first.
     */
    private void launchRecording() {
        if (this.topicInfo == null ||
                StringUtils.isEmpty(this.topicInfo.topicId)
                || StringUtils.isEmpty(this.topicInfo.topicName)
        ) {
            return;
        }

        if (this.songInfo == null || StringUtils.isEmpty(this.songInfo.url)) {
            RecordActivityParams recordActivityParams = new RecordActivityParams.Builder()
                    .setTopInfo(this.topicInfo).build();
            NavigationUtils.navigateToRecord(getActivity(), recordActivityParams);
            return;
        }

        // The stored url is decoded before use, so both the cache lookup here and the download key
        // in downloadMusicThenRecord come from the decoded form.
        String musicUrl = UrlUtils.urlDecode(this.songInfo.url);
        File cacheFile = FileCache.getInstance().getFile(musicUrl);
        if (cacheFile != null && cacheFile.exists()) {
            String fileName = cacheFile.getAbsolutePath();
            LogUtils.logVerbose(TAG, "file exists : " + fileName);
            // If the fragment has no activity, the tap is dropped without any feedback.
            if (getActivity() != null) {
                BGMInfo info = BGMInfo.buildForRecord(this.songInfo.id,
                        fileName,
                        this.songInfo.name,
                        this.songInfo.singer,
                        this.songInfo.cover
                );
                RecordActivityParams recordActivityParams = new RecordActivityParams.Builder()
                        .setBgmInfo(info)
                        .setTopInfo(this.topicInfo).build();
                NavigationUtils.navigateToRecord(getActivity(), recordActivityParams);
            }
        } else {
            downloadMusicThenRecord(musicUrl);
        }
    }

    /**
     * Builds both pages and wires the adapter, tab layout and indicator to the pager, then
     * replaces the tab labels. The adapter gets its titles and fragments only after setAdapter, so
     * notifyDataSetChanged is what gives the pager and the tabs their two entries. setupTabTitles
     * runs after that call because it walks the tabs that the TabLayout builds from the adapter.
     */
    private void initViewPager() {
        List<BaseTopicFragment> fragmentList = new ArrayList<>();


        newTopicPage = createTopicPage(TAB_NEW);

        hotTopicPage = createTopicPage(TAB_HOT);


        // List order fixes the pager positions. Index 0 holds the page made with TAB_NEW, and
        // index 1 holds the page made with TAB_HOT.
        fragmentList.add(newTopicPage);
        fragmentList.add(hotTopicPage);


        TopicPagerAdapter adapter = new TopicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Bundle eventBundle = new Bundle();
                eventBundle.putString("from", "topic_collection");
                if (position == 0) {
                    AppAnalytics.logEvent(AnalyticsEvents.tapHot, eventBundle);
                } else {
                    AppAnalytics.logEvent(AnalyticsEvents.tapNew, eventBundle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        indicator.setupWithTabLayout(tabLayout);
        indicator.setupWithViewPager(viewPager);

        adapter.setTitles(this.tabTitles);
        adapter.setFragments(fragmentList);
        adapter.notifyDataSetChanged();

        setupTabTitles();
        setupTabListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no topic id nothing is fetched, so no code here ever hides the loading view or sets
        // up the pages.
        if (!StringUtils.isEmpty(this.topicId)) {
            // after the pager's first layout has made the two pages, which hideLoading starts
            viewPager.post(this::loadTopicIfIdPresent);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.topicId = readTopicIdArgument();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_collection, container, false);
        // One player per view. The previous view's player is released here when the view is
        // recreated, and the last one in onDestroy. It is paused in onPause.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = new IjkMusicPlayer();
        bindViews(root);
        initViewPager();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Caches every view the fragment touches later and installs the click handlers. The music
     * title and play button start hidden. showTopicInfo reveals them only when the topic has a
     * song name.
     */
    private void bindViews(View root) {
        this.coverImage = root.findViewById(R.id.topic_cover);
        this.descriptionText = root.findViewById(R.id.topic_des);
        this.participantText = root.findViewById(R.id.participater_total);
        this.authorText = root.findViewById(R.id.topic_author);
        this.titleText = root.findViewById(R.id.top_title);
        this.musicPlayButton = root.findViewById(R.id.img_music_play);
        this.musicTitleText = root.findViewById(R.id.txt_music_title);
        this.headBgImage = root.findViewById(R.id.topic_collection_head_bg);
        this.tabLayout = root.findViewById(R.id.tab_layout);
        this.indicator = root.findViewById(R.id.indicator);
        this.viewPager = root.findViewById(R.id.view_pager);
        this.tagView = root.findViewById(R.id.topic_tag_view);
        this.coordinatorLayout = root.findViewById(R.id.topic_container);
        this.fabButton = root.findViewById(R.id.fab);
        this.loadingView = root.findViewById(R.id.collection_loading);

        musicTitleText.setVisibility(View.GONE);
        musicPlayButton.setVisibility(View.GONE);

        View backButton = root.findViewById(R.id.back);
        // On API 21 and above, these z values draw the back button above the title container, and
        // the title container above the description container, wherever they overlap.
        if (Build.VERSION.SDK_INT >= 21) {
            root.findViewById(R.id.description_container).setZ(180.0f);
            root.findViewById(R.id.title_container).setZ(190.0f);
            backButton.setZ(200.0f);
        }
        backButton.setOnClickListener(view -> {
            AppAnalytics.logEvent(AnalyticsEvents.tapBack, null);
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();
        });
        // The record button appears only when a topic id was supplied.
        fabButton.setVisibility(StringUtils.isEmpty(topicId) ? View.GONE : View.VISIBLE);
        // A logged-out user is sent to login, tagged topic_join, provided the activity is not
        // finishing. A logged-in user reaches launchRecording only when RecordState.canRecord
        // allows it; otherwise the tap does nothing more than log the event.
        fabButton.setOnClickListener(view -> {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("from", "topic_collection");
            AppAnalytics.logEvent(AnalyticsEvents.tapRecordButton, eventBundle);
            if (UserSession.getInstance().isLoggedIn()) {
                if (RecordState.canRecord(getContext())) {
                    launchRecording();
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NavigationUtils.navigateToLoginFrom(getActivity(), "topic_join");
                }
            }
        });

        // A playing player is paused and the icon is set to play. Otherwise, once a song url is
        // known, the icon switches to pause and the url is handed to playMusicFile. Before the
        // topic has loaded with a song, a tap while stopped changes nothing.
        musicPlayButton.setOnClickListener(view -> {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                musicPlayButton.setImageResource(R.drawable.music_play_yellow_icon);
            } else {
                if (this.songInfo == null ||
                        StringUtils.isEmpty(this.songInfo.url)) {
                    return;
                }
                musicPlayButton.setImageResource(R.drawable.musci_pause_yellow_icon);
                playMusicFile(this.songInfo.url);
            }
        });
    }


    /**
     * The id is stored as its decimal string, so 42 becomes "42", because readTopicIdArgument
     * reads a String.
     */
    public static TopicCollectionFragment newInstance(long topicId) {
        TopicCollectionFragment topicCollectionFragment = new TopicCollectionFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TOPIC_ID, String.valueOf(topicId));
        topicCollectionFragment.setArguments(args);
        return topicCollectionFragment;
    }

    /**
     * Returns null when no arguments were set, which hides the record button and skips the fetch.
     */
    protected String readTopicIdArgument() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString(EXTRA_TOPIC_ID);
        }
        return null;
    }

    /**
     * Runs when the fetch succeeds and also when it fails. It also sets up the adapters of both
     * pages, so the recording lists start only after the topic request ends. If loadingView is
     * null, the pages are not set up here.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ((TopicRecordingsFragment) hotTopicPage).setupAdapter();
            ((TopicRecordingsFragment) newTopicPage).setupAdapter();
        }
    }

    private void loadTopicIfIdPresent() {
        // The id is checked again when the posted task runs.
        if (!StringUtils.isEmpty(this.topicId)) {
            requestTopicData();
        }
    }

    /**
     * Copies the five song fields of the fetched topic. The caller checks first that the url and
     * id are not empty.
     */
    private SongInfo buildSongInfo(TopicCollection topicCollection) {
        SongInfo si = new SongInfo();
        si.id = topicCollection.topic.song_id;
        si.name = topicCollection.topic.song_name;
        si.singer = topicCollection.topic.singer_name;
        si.cover = topicCollection.topic.song_cover;
        si.url = topicCollection.topic.song_url;
        return si;
    }

    /**
     * Fetches the topic collection on the schedulers that SchedulerTransformers supplies, and adds
     * the subscription to the fragment's disposables. Both callbacks hide the loading view first,
     * so the pages start even when the result is empty or the request fails.
     */
    private void requestTopicData() {

        if (this.topicRequest == null) {
            this.topicRequest = new TopicRepository();
        }

        this.topicRequest
                .fetchTopicCollection(this.topicId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<TopicCollection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        TopicCollectionFragment.this.disposables.add(d);
                    }

                    @Override
                    public void onSuccess(TopicCollection topicCollection) {
                        hideLoading();
                        // A null collection or topic leaves the header, songInfo and topicInfo as
                        // they were. On the first load, that means recording stays unavailable.
                        if (topicCollection == null || topicCollection.topic == null) {
                            return;
                        }

                        showTopicInfo(topicCollection);

                        // A song needs both a url and an id. If either is missing, songInfo keeps
                        // its previous value, which is null on the first load.
                        if (!StringUtils.isEmpty(topicCollection.topic.song_url)
                                && !StringUtils.isEmpty(topicCollection.topic.song_id)) {
                            songInfo = buildSongInfo(topicCollection);
                        }
                        // This is built after the header is shown. From here on, launchRecording
                        // can proceed.
                        topicInfo = TOPInfo.build(topicCollection.topic);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf("requestTopicData", e.getMessage());
                        hideLoading();
                    }
                });

    }

    /**
     * describe is body followed by the link text, and both spans cover only the link text, from
     * body.length() to describe.length(). For example, body "Join in " (8 characters) plus link
     * text "rules" gives a clickable, colored range from 8 to 13. Tapping that range opens link in
     * a web view.
     */
    private Spannable buildDescriptionSpan(String describe, String body, String link) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(describe);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                NavigationUtils.navigateToWebView(getActivity(), link);
            }
        };

        spannableStringBuilder.setSpan(clickableSpan, body.length(),
                describe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#69DBFC")), body.length(),
                describe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Every page is a TopicRecordingsFragment for this topic id. Pages differ only in
     * extra_topic_type, and extra_page_type is always 0 here.
     */
    BaseTopicFragment createTopicPage(int type) {
        BaseTopicFragment page = new TopicRecordingsFragment();
        Bundle args = new Bundle();
        args.putString("extra_topic_id", this.topicId);
        args.putInt("extra_topic_type", type);
        args.putInt("extra_page_type", 0);
        page.setArguments(args);
        return page;
    }

    /**
     * Finds the label inside a tab's custom view. It returns the view itself if it is a TextView,
     * the android.R.id.text1 child if it is a RelativeLayout, and null otherwise, including when
     * the tab has no custom view.
     */
    private TextView getTabTextView(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            if (view instanceof TextView) {
                return (TextView) view;
            } else if (view instanceof RelativeLayout) {
                return view.findViewById(android.R.id.text1);
            }
        }
        return null;
    }

    /**
     * Fills the header from the fetched topic. The author avatar is loaded into both the cover
     * image and the header background. An empty avatar, author or song name leaves the matching
     * views as they were.
     */
    private void showTopicInfo(TopicCollection topicCollection) {
        if (!StringUtils.isEmpty(topicCollection.topic.topic_author_avatar)) {
            ImageLoaderHelper.getLoader().displayImage(topicCollection.topic.topic_author_avatar, coverImage);
            ImageLoaderHelper.getLoader().displayImage(topicCollection.topic.topic_author_avatar, headBgImage);
        }

        // Without hyper text, the description is plain text. With hyper text, the hyper text is
        // appended and linked to hyper_link, and LinkMovementMethod is set so that taps reach the
        // ClickableSpan.
        if (StringUtils.isEmpty(topicCollection.topic.hyper_text)) {
            descriptionText.setText(topicCollection.topic.topic_description);
        } else {
            descriptionText.setText(buildDescriptionSpan(topicCollection.topic.topic_description + topicCollection.topic.hyper_text,
                    topicCollection.topic.topic_description, topicCollection.topic.hyper_link));

            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        tagView.setTopicTagCoverByUrl(topicCollection.topic.tag_cover_url);

        if (!StringUtils.isEmpty(topicCollection.topic.topic_author)) {
            authorText.setText(String.format(getResources().getString(R.string.topic_owner), topicCollection.topic.topic_author));
        }
        // topic_user_num is filled with the topic's total as its format argument.
        participantText.setText(getResources().getString(R.string.topic_user_num, topicCollection.topic.total));

        tagView.setTopicText("#" + topicCollection.topic.topic_name);
        titleText.setText(topicCollection.topic.topic_name);

        // A song name alone shows the controls. The play button still does nothing until songInfo
        // holds a url, which needs a song url and a song id.
        if (!StringUtils.isEmpty(topicCollection.topic.song_name)) {
            musicTitleText.setText(topicCollection.topic.song_name);
            musicTitleText.setVisibility(View.VISIBLE);
            musicPlayButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * If FileCache holds a file for the given string, that local file's path is played. Otherwise
     * the string itself, here the song url, goes to the player. An empty string is ignored.
     */
    private void playMusicFile(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        String cacheKey = fileName;

        File file = FileCache.getInstance().getFile(cacheKey);
        if (file != null && file.exists()) {

            fileName = file.getAbsolutePath();
        }

        musicPlayer.setDataSource(fileName);
    }

    /**
     * Downloads the song and then opens the recorder with it, showing a dialog that starts at 0%.
     * Returns without any feedback when there is no activity or no url.
     */
    private void downloadMusicThenRecord(String sourceUrl) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (StringUtils.isEmpty(sourceUrl)) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressText("0%");
        progressDialog.setLoadingText(StorageConfig.getInstance().getContext().getString(R.string.download_progress));
        progressDialog.show();

        // The file is saved in the app's music directory, under the name that
        // FileCache.normalizeKey gives for the decoded url.
        String fileName = FileCache.normalizeKey(sourceUrl);
        RetrofitClient.download(sourceUrl, (current, total, done) -> {
            // Each progress callback becomes a DownloadProgressRunnable posted through the main
            // thread's handler. It updates the dialog text and dismisses the dialog when done.
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new DownloadProgressRunnable(TopicCollectionFragment.this, current, total, progressDialog, done));
        }).subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), fileName) {

                    @Override
                    protected void setDisposable(Disposable disposable) {
                        TopicCollectionFragment.this.disposables.add(disposable);
                    }

                    @Override
                    protected void reportError(String err) {
                        LogUtils.logWtf(TAG, "onError" + err);
                        progressDialog.dismiss();
                        ToastUtils.showCustomShortRes(R.string.download_music_fail);
                    }

                    @Override
                    protected void onProgress(long current, long total, float progressF, boolean done, String fileName) {
                        if (done) {
                            progressDialog.dismiss();
                            FileCache.getInstance().putName(fileName);
                            LogUtils.logVerbose(TAG, "download success : " + fileName);
                            if (TopicCollectionFragment.this.songInfo == null) {
                                return;
                            }
                            BGMInfo info = BGMInfo.buildForRecord(TopicCollectionFragment.this.songInfo.id,
                                    fileName,
                                    TopicCollectionFragment.this.songInfo.name,
                                    TopicCollectionFragment.this.songInfo.singer,
                                    TopicCollectionFragment.this.songInfo.cover
                            );
                            RecordActivityParams recordActivityParams = new RecordActivityParams.Builder()
                                    .setBgmInfo(info)
                                    .setTopInfo(TopicCollectionFragment.this.topicInfo).build();
                            NavigationUtils.navigateToRecord(getActivity(), recordActivityParams);
                        }
                    }
                }
        );
    }

    /**
     * Replaces each tab's label with a single-line white TextView that has 15dp of padding on each
     * side. The selected tab gets 18sp and the others 14sp, matching updateTabTextSize. The loop
     * stops early if the fragment has lost its context.
     */
    private void setupTabTitles() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (getContext() == null) {
                return;
            }
            int textSize = (i == tabLayout.getSelectedTabPosition()) ? 18 : 14;
            int padding = DensityUtils.dpToPx(15.0F, getContext());
            TextView title = new TextView(getContext());
            title.setMaxLines(1);
            title.setText(tabTitles[i]);
            title.setTextSize(textSize);
            title.setTextColor(getResources().getColor(R.color.color_white));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, 0, padding, 0);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(title);
            }
        }
    }

    /**
     * Keeps the tab text sizes in step with the selection as it changes. Reselecting a tab changes
     * nothing.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextSize(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextSize(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void updateTabTextSize(TabLayout.Tab tab, final boolean selected) {
        TextView textView = getTabTextView(tab);
        if (textView != null) {
            textView.setTextSize(selected ? 18 : 14);
        }
    }
}
