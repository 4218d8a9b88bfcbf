/*
 * Shows one place's detail screen: a header with map image, name, city, video count, ad banners
 * and share, collect, navigate and record buttons, above a two-tab pager of PlaceVideoListFragment
 * grids. onCreateView reads the place id, wires the views and builds the tabs. onActivityCreated
 * then asks PlaceDetailPresenter to load the place, and the presenter answers through the
 * PlaceDetailView callbacks. showPlaceDetail binds the header and only then tells both tabs to
 * load their first page, so the tabs stay empty until the place arrives. Collecting flips the
 * local flag and icon at once, and the failure callback flips them back.
 */
package com.belraren.mobile.ui.place;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.place.PlaceBanner;
import com.belraren.mobile.model.place.PlaceDetailInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.topic.BaseTopicFragment;
import com.belraren.mobile.ui.topic.TopicPagerAdapter;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.banner.Banner;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.UriRouter;
import app.config.StorageConfig;
import app.net.ServerUrls;
import app.log.LogUtils;
import app.log.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * show catalog topics of this place in 'New' and 'Hot', using PlaceVideoListFragment as panels in ViewPager
 */
public class PlaceDetailFragment extends BaseFragment implements PlaceDetailView {

    public static final String ARG_PLACE_ID = "PLACE_ID";

    protected TabLayout tabLayout;
    protected CustomViewPager viewPager;
    private SimpleDraweeView backgroundImage;
    private ImageView shareButton, collectButton;
    protected ImageView recordButton;
    private View backButton, titleBar;
    private TextView titleView, locationView, videoCountView, navigateButton, collapsedTitle;

    private Banner adBanner;

    protected CoordinatorLayout container;

    private PlaceDetailPresenter presenter;

    private BaseTopicFragment hotFragment, newFragment;

    protected String tag = PlaceDetailFragment.class.getSimpleName();
    private String placeId = null;
    /**
     * Null until bindPlaceDetail finishes; the record and share handlers do nothing while it is
     * null.
     */
    private PlaceDetailInfo placeDetail;
    /**
     * Collect state shown by the icon. It is flipped before the server request and restored by
     * onCollectFailed, so it can run ahead of the server while a request is pending.
     */
    protected boolean collected;

    //region customize

    protected int pageType = 1;

    //endregion

    private void bindPlaceDetail(PlaceDetailInfo detail) {
        // detail must be non-null, since its fields are read directly. The share and navigate
        // listeners are attached here rather than in initViews, so they exist only once a place is
        // bound.
        this.collapsedTitle.setText(detail.name);

        String mapImgUrl = detail.map_img;
        if (!StringUtils.isEmpty(mapImgUrl)) {
            // map image
            ImageLoaderHelper.getLoader().displayImage(mapImgUrl, this.backgroundImage);
        }

        // name
        this.titleView.setText(detail.name);
        this.locationView.setText(detail.city);
        // videos
        this.videoCountView.setText(getString(R.string.videos_place, detail.videos));

        this.shareButton.setOnClickListener(v -> {
            if (!AnimationHelper.isDoubleClick()) {
                sharePlace();
            }
        });

        this.navigateButton.setOnClickListener(v -> {
            if (!AnimationHelper.isDoubleClick()) {
                openMap(detail);
            }
        });

        // ad banners
        showBanners(detail);

        // Collected status
        collected = detail.collected;
        updateCollectIcon(collected);

        this.placeDetail = detail;
    }

    /**
     * Finds the views and attaches the handlers that need no loaded data; it must run before
     * setupTabs, which uses tabLayout and viewPager.
     */
    private void initViews(View view) {

        titleBar = view.findViewById(R.id.cl_title_bar);
        container = (CoordinatorLayout) view.findViewById(R.id.container);

        collapsedTitle = (TextView) view.findViewById(R.id.title_place_collapse);

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> {
            AppAnalytics.logEvent(AnalyticsEvents.tapBack, null);
            getActivity().finish();
        });

        shareButton = (ImageView) view.findViewById(R.id.btn_place_share);
        collectButton = (ImageView) view.findViewById(R.id.btn_place_collect);

        // setZ is only available from SDK 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Higher z draws on top: the title bar at 200 stays above the title block at 190,
            // which stays above the description at 180.
            view.findViewById(R.id.description_container).setZ(180f);
            view.findViewById(R.id.title_container).setZ(190f);
            titleBar.setZ(200f);
        }

        // The button stays disabled until the presenter reports back, so a second toggle cannot
        // start while a request is pending. The flag flips first, so trackCollect and collectPlace
        // both get the new wanted state; tapping an uncollected place logs isfavorite 1 and asks
        // to add it.
        collectButton.setOnClickListener(v -> {
            collectButton.setEnabled(false);
            AnimationHelper.playElasticAnimation(v);
            toggleCollected();

            trackCollect(collected);
            presenter.collectPlace(collected, placeId);
        });

        backgroundImage = (SimpleDraweeView) view.findViewById(R.id.img_bg_place_detail);
        titleView = (TextView) view.findViewById(R.id.tv_title_place);
        locationView = (TextView) view.findViewById(R.id.tv_location_place);
        videoCountView = (TextView) view.findViewById(R.id.tv_video_count_place);
        navigateButton = (TextView) view.findViewById(R.id.btn_navigate_to_place);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        recordButton = (ImageView) view.findViewById(R.id.btn_place_record_in_same_way);

        recordButton.setOnClickListener(v -> {
            if (placeDetail == null) {
                return;
            }

            if (AnimationHelper.isDoubleClick()) {
                return;
            }

            // Logged-in users go to recording with the place attached; others are sent to login
            // with the source record, but only while the activity is still alive.
            if (UserSession.getInstance().isLoggedIn()) {
                //log event
                if (!StringUtils.isEmpty(placeId)) {
                    Bundle b = new Bundle();
                    b.putString("place_id", placeId);
                    b.putString("timestamp", String.valueOf(System.currentTimeMillis()));
                    AppAnalytics.logEvent(AnalyticsEvents.locationDetailJoin, b);
                }

                RecordActivityParams params = new RecordActivityParams.Builder().setPlaceInfo(placeDetail).build();
                NavigationUtils.navigateToRecord(v.getContext(), params);
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NavigationUtils.navigateToLoginFrom(getActivity(), "record");
                }
            }

        });

        adBanner = (Banner) view.findViewById(R.id.banner_place_ad);
        adBanner.setIndicatorGravity(6);
        adBanner.setVisibility(View.GONE);
    }

    //region tabs

    @NonNull
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        // Logs a tab event each time a page is selected, whether by swipe or by tab tap; position
        // 0 logs tapHot and any other position logs tapNew, both tagged from place_collection.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Bundle b = new Bundle();
                b.putString("from", "place_collection");
                String event = position == 0 ? AnalyticsEvents.tapHot : AnalyticsEvents.tapNew;
                AppAnalytics.logEvent(event, b);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
    }

    /**
     * Creates both tab fragments and keeps them in hotFragment and newFragment for
     * showPlaceDetail. It returns them in pager order, with the type 1 fragment first.
     */
    private List<BaseTopicFragment> createTabFragments() {
        List<BaseTopicFragment> fragments = new ArrayList<>();

        hotFragment = createTabFragment(0);
        newFragment = createTabFragment(1);

        fragments.add(newFragment);
        fragments.add(hotFragment);
        return fragments;
    }

    /**
     * Links the pager, listener and tab layout before titles and fragments are set, then notifies
     * the adapter so the tabs are built from them. styleTabDividers runs last because it needs the
     * tab views.
     */
    private void setupTabs() {
        // Titles of tabs
        String[] titles = new String[]{
                StorageConfig.getInstance().getContext().getString(R.string.tab_name_hot_topic),
                StorageConfig.getInstance().getContext().getString(R.string.tab_name_new_topic)};

        // Tab adapter
        TopicPagerAdapter pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(createPageChangeListener());
        // Tab view
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(createTabFragments());
        pagerAdapter.notifyDataSetChanged();

        styleTabDividers();
    }

    /**
     * Builds one PlaceVideoListFragment for this place; type is passed on as the list type in each
     * page request, and page type is fixed at 1.
     */
    BaseTopicFragment createTabFragment(int type) {
        PlaceVideoListFragment fragment = new PlaceVideoListFragment();
        Bundle args = new Bundle();
        args.putString("extra_topic_id", this.placeId);
        args.putInt("extra_topic_type", type);
        args.putInt("extra_page_type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region track

    private void trackCollect(boolean collect) {
        // Logs the tap only when both the place id and the user id are known; collect is the new
        // state, sent as 1 or 0.
        String locationId = this.placeId;
        String userId = UserSession.getInstance().getUserId();
        if (StringUtils.isEmpty(locationId) || StringUtils.isEmpty(userId)) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("isfavorite", String.valueOf(collect ? 1 : 0));
        b.putString("locationid", locationId);
        b.putString("user_id", userId);

        AppAnalytics.logEvent(AnalyticsEvents.locationFavoriteTap, b);
    }

    //endregion

    //region lifecycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load data, after the pager's first layout has made the two tab pages that showPlaceDetail sets up
        viewPager.post(() -> presenter.loadPlaceDetail(this.placeId));
    }

    /**
     * readArguments must come first because setupTabs puts placeId into the tab fragments; the
     * presenter is created last, before onActivityCreated uses it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_detail, container, false);
        readArguments();
        initViews(view);
        setupTabs();

        this.presenter = new PlaceDetailPresenter(this);

        return view;
    }

    /**
     * With no arguments placeId stays null, so loadPlaceDetail returns at once and the screen
     * stays empty.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        this.placeId = args.getString(ARG_PLACE_ID);
        LogUtils.logVerbose(tag, this.placeId);
    }

    @Override
    public void onDestroyView() {
        // Clears the presenter's pending requests so that their callbacks do not reach views being
        // torn down.
        super.onDestroyView();
        if (this.presenter != null) {
            this.presenter.dispose();
        }
    }

    //endregion

    private void openMap(PlaceDetailInfo detail) {
        // Any failure, such as no app able to open the URL, is logged and the tap does nothing.
        try {
            Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.map_url));
            startActivity(map);
        } catch (Exception e) {
            LogUtils.logWtf(tag, e.toString());
        }
    }

    /**
     * Maps each PlaceBanner to a BannerItem with the same image and url, then shows the banner
     * auto-playing. With no banners the view stays hidden, as initViews left it.
     */
    private void showBanners(PlaceDetailInfo info) {
        if (StringUtils.isEmpty(info.banners)) {
            return;
        }

        final List<BannerItem> items = new ArrayList<>();
        for (PlaceBanner item : info.banners) {
            BannerItem banner = new BannerItem();
            banner.image = item.image;
            banner.url = item.url;
            items.add(banner);
        }

        adBanner.setVisibility(View.VISIBLE);
        adBanner.setBannerItems(items).setAutoPlay(true).refresh();

        adBanner.setOnBannerListener(position -> {
            // The modulo folds the listener's position into the list range; with 3 items, position
            // 4 opens item 1.
            int realPosition = position % items.size();
            if (adBanner != null) {
                if (!StringUtils.isEmpty(items)) {
                    if (!AnimationHelper.isDoubleClick()) {
                        UriRouter.open(adBanner.getContext(), items.get(realPosition).url);
                    }
                }
            }
        });
    }

    /**
     * Puts the tab_divider_shape drawable between the tabs of the strip at child 0 of the
     * TabLayout, inset 10 dp, then gives each tab 2 dp margins.
     */
    private void styleTabDividers() {
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(DensityUtils.dp2px(10, getAppContext()));
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(getAppContext(), R.drawable.tab_divider_shape);
        linearLayout.setDividerDrawable(drawable);
        setTabMargins(tabLayout, 2, 2);
    }

    /**
     * Returns silently unless the base URL, the loaded place and its place_id are all present. For
     * user u1 and place p9, the link is the base URL followed by ?user_id=u1&place_id=p9.
     */
    private void sharePlace() {
        String baseUrl = ServerUrls.customUrl;
        if (StringUtils.isEmpty(baseUrl)) {
            return;
        }

        if (placeDetail == null) {
            return;
        }

        // Takes the id from the loaded detail, which the presenter fills with the requested id
        // when the server leaves it empty.
        String placeId = placeDetail.place_id;
        if (StringUtils.isEmpty(placeId)) {
            return;
        }

        String content = getContext().getString(R.string.description_share_place);
        String title = getContext().getString(R.string.title_share_place);

        //log event
        Bundle b = new Bundle();
        b.putString("place_id", placeId);
        b.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        AppAnalytics.logEvent(AnalyticsEvents.locationDetailShare, b);

        ShareData data = new ShareData();
        data.title = title;
        data.description = content;
        data.linkUrl = String.format("%s?user_id=%s&place_id=%s", baseUrl, UserSession.getInstance().getUserId(), placeId);

        ShareManager.getInstance().showShareDialog(getActivity(), data, null, null);
        ShareManager.getInstance().showLimitedLayout();
    }

    /**
     * Reads the TabLayout's private mTabStrip field by reflection. Each tab gets zero padding and
     * width 0 with weight 1, so all tabs share the strip equally, plus the given margins in dp. If
     * the field is missing or unreadable, the stack trace is printed and the tabs keep their
     * layout.
     */
    public void setTabMargins(TabLayout tabLayout, int start, int end) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);
            LinearLayout layout = (LinearLayout) tabStrip.get(this.tabLayout);

            for (int i = 0; i < layout.getChildCount(); i++) {
                View tabView = layout.getChildAt(i);
                //reset padding
                tabView.setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                layoutParams.setMarginStart(DensityUtils.dp2px(start, getAppContext()));
                layoutParams.setMarginEnd(DensityUtils.dp2px(end, getAppContext()));
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the filled or outline icon and posts a NamedFlag with this place id and state on the
     * default EventBus. It therefore posts on every load, every tap and every rollback.
     */
    private void updateCollectIcon(boolean collected) {
        collectButton.setImageResource(collected ? R.drawable.ic_place_collected : R.drawable.ic_place_uncollected_outline);
        EventBus.getDefault().post(new NamedFlag(placeId, collected));
    }

    private void toggleCollected() {
        collected = !collected;
        updateCollectIcon(collected);
    }

    //region presenter

    @Override
    public void showLoading() {
        LoadingHud.show(container);
    }

    @Override
    public void showPlaceDetail(PlaceDetailInfo detail) {
        // Binds the header before starting each tab's first-page load. The casts hold because
        // createTabFragment always builds PlaceVideoListFragment.
        LoadingHud.hide(container);

        bindPlaceDetail(detail);

        ((PlaceVideoListFragment) hotFragment).setupAdapter();

        ((PlaceVideoListFragment) newFragment).setupAdapter();
    }

    @Override
    public void showError(Throwable error) {
        LoadingHud.hide(container);
        ResponseChecker.handleLoginError(error);
    }

    @Override
    public void onCollectSucceeded(boolean collected) {
        // Re-enables the button that was disabled on tap; collected is the state that was
        // requested, and it picks the message.
        collectButton.setEnabled(true);
        if (collected) {
            ToastUtils.showShortRes(R.string.msg_collect_place);
        } else {
            ToastUtils.showShortRes(R.string.msg_uncollect_place);
        }
    }

    @Override
    public void onCollectFailed(boolean collected) {
        // Flips the flag and icon back to the state before the tap.
        collectButton.setEnabled(true);
        toggleCollected();
        ToastUtils.showShortRes(R.string.msg_collect_place_failed);
    }

    //endregion
}
