/*
 * Screen for one face effect: a header with cover, name, description, participant count and an
 * optional guide link, above two tabs of FaceuVideoFragment video lists. onCreate reads the id
 * from the arguments, and onCreateView binds the views and builds the pager with both list
 * fragments. onActivityCreated then requests the header through TopicApi. The header reply, or
 * either error callback, calls hideLoading, which hides the spinner and starts both lists on their
 * first page, so the lists wait for the header request to finish. A record button opens recording
 * for this id, and onDestroy logs the seconds spent on the screen.
 */
package com.belraren.mobile.ui.topic.faceu;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.topic.FaceuCollection;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.ui.topic.BaseTopicFragment;
import com.belraren.mobile.ui.topic.TopicPagerAdapter;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.hud.HUDView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FaceuCollectionFragment extends BaseFragment {

    private static final String TAG = FaceuCollectionFragment.class.getSimpleName();

    /**
     * Argument key that newInstance writes and getFaceuIdArgument reads in onCreate.
     */
    public static String EXTRA_FRAGMENT_FACEU_ID = "extra_fragment_faceu_id";

    /**
     * Tab type values that createListFragment stores as extra_topic_type.
     */
    public static final int TAB_HOT = 0;
    public static final int TAB_NEW = 1;

    /**
     * 0 means no id; both the header request and the record button need a value above 0.
     */
    private long faceuId = 0;

    private SimpleDraweeView coverImage;
    private TextView nameView;
    private TextView descriptionView;
    private TextView participantCountView;
    private TextView rankView;
    private TabLayout tabLayout;
    private ShapeIndicatorView indicator;
    private CustomViewPager viewPager;

    /**
     * Kept as fields so hideLoading can start each list after the header request ends.
     */
    private BaseTopicFragment hotFragment;
    private BaseTopicFragment newFragment;

    /**
     * Set only when the header reply has guide text; a tap on the rank view opens it in a web view
     * and does nothing while it is empty.
     */
    private String hyperLink;
    /**
     * Resolved through StorageConfig's context when the fragment is constructed, so StorageConfig
     * must be set up before any instance exists. Index 0 is the hot title and 1 the new title,
     * used both for the pager titles and for the custom tab views.
     */
    private String[] tabTitles = new String[] {
            StorageConfig.getInstance().getContext().getString(R.string.tab_name_hot_topic),
            StorageConfig.getInstance().getContext().getString(R.string.tab_name_new_topic),
    };

    /**
     * Set in onCreate and used by onDestroy to work out the seconds on screen.
     */
    private long createTime;
    private HUDView loadingView;

    /**
     * Falls back to 0 when there are no arguments or no key, which turns off loading.
     */
    private long getFaceuIdArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getLong(EXTRA_FRAGMENT_FACEU_ID, 0);
        } else {
            return 0;
        }
    }

    /**
     * Must run after bindViews, because it uses viewPager, tabLayout and indicator.
     */
    private void setupViewPager() {
        List<BaseTopicFragment> fragments = new ArrayList<>();
        hotFragment = createListFragment(TAB_HOT);
        newFragment = createListFragment(TAB_NEW);
        fragments.add(newFragment);
        fragments.add(hotFragment);

        TopicPagerAdapter topicPagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(topicPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
        indicator.setupWithTabLayout(tabLayout);
        indicator.setupWithViewPager(viewPager);
        topicPagerAdapter.setTitles(tabTitles);
        topicPagerAdapter.setFragments(fragments);

        // Notifying after setTitles and setFragments lets the linked TabLayout rebuild its tabs
        // from the final titles before addTabViews replaces their views.
        topicPagerAdapter.notifyDataSetChanged();

        addTabViews();
        setupTabListener();
    }

    /**
     * Checks the id again, so a call without an id sends no request.
     */
    private void loadIfReady() {
        if (faceuId <= 0) {
            return;
        }

        requestCollection();
    }

    /**
     * addTabViews sets a TextView as each custom view, and a RelativeLayout is searched for
     * android.R.id.text1. Any other or absent view yields null, and the caller then skips the size
     * change.
     */
    private TextView getTabTextView(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            if (customView instanceof TextView) {
                return (TextView)customView;
            } else if (customView instanceof RelativeLayout) {
                return customView.findViewById(android.R.id.text1);
            }
        }
        return null;
    }

    private void addTabViews() {
        // Stops early if the fragment is detached during the loop, since each TextView needs a
        // context. The selected tab gets 18sp and the rest 14sp, the same sizes the tab listener
        // applies later.
        for (int i = 0; i < tabLayout.getTabCount() && getContext() != null; i++) {
            int textSize = (i == tabLayout.getSelectedTabPosition()) ? 18 : 14;
            // 15dp of horizontal padding on each side, converted to pixels.
            int padding = DensityUtils.dpToPx(15f, getContext());
            TextView textView = new TextView(getContext());
            textView.setMaxLines(1);
            textView.setText(tabTitles[i]);
            textView.setTextSize(textSize);
            textView.setTextColor(getResources().getColor(R.color.color_white));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, 0, padding, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            textView.setLayoutParams(layoutParams);

            if (tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(textView);
            }
        }
    }

    /**
     * Switches text between 18 and 14sp as selection changes; reselecting a tab does nothing.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            private void updateTabTextSize(TabLayout.Tab tab, boolean selected) {
                int textSize = selected? 18 : 14;
                TextView textView = getTabTextView(tab);
                if (textView != null) {
                    textView.setTextSize(textSize);
                }
            }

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

    /**
     * Each list gets this fragment's id as a string under extra_topic_id, the tab type under
     * extra_topic_type, and 0 under extra_page_type. faceuId must already be set, which onCreate
     * does before onCreateView reaches this.
     */
    private BaseTopicFragment createListFragment(int type) {
        FaceuVideoFragment listFragment = new FaceuVideoFragment();

        Bundle listArgument = new Bundle();
        listArgument.putString("extra_topic_id", String.valueOf(faceuId));
        listArgument.putInt("extra_topic_type", type);
        listArgument.putInt("extra_page_type", 0);
        listFragment.setArguments(listArgument);
        return listFragment;
    }

    /**
     * Fetches the header data for faceuId and fills the header views from it; the subscription is
     * added to disposables.
     */
    private void requestCollection() {
        RetrofitClient.getRetrofit()
                .create(TopicApi.class)
                .getFaceuCollection(String.valueOf(faceuId))
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<FaceuCollection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(FaceuCollection faceuCollection) {
                        // Runs before the null check, so the lists start even when the reply has
                        // no faceu data.
                        hideLoading();
                        if (faceuCollection == null || faceuCollection.faceu == null) {
                            return ;
                        }
                        if (!StringUtils.isEmpty(faceuCollection.faceu.faceuThumbnail)) {
                            ImageLoaderHelper.getLoader().load(faceuCollection.faceu.faceuThumbnail, coverImage);
                        }
                        if (!StringUtils.isEmpty(faceuCollection.faceu.faceuName)) {
                            nameView.setText(faceuCollection.faceu.faceuName);
                        } else {
                            // An empty name or description hides its view instead of showing blank
                            // text, while an empty thumbnail just leaves the cover unloaded.
                            nameView.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(faceuCollection.faceu.faceuDescription)) {
                            descriptionView.setText(faceuCollection.faceu.faceuDescription);
                        } else {
                            descriptionView.setVisibility(View.GONE);
                        }

                        // total is formatted into the topic_user_num string resource whatever its
                        // value.
                        participantCountView.setText(String.format(
                                StorageConfig.getInstance().getContext().getString(R.string.topic_user_num),
                                (faceuCollection.faceu.total))
                        );
                        if (!StringUtils.isEmpty(faceuCollection.faceu.hyperText)) {
                            rankView.setText(faceuCollection.faceu.hyperText);
                            // hyperLink is stored only together with non-empty hyperText, so it
                            // keeps its previous value when the rank view is hidden.
                            hyperLink = faceuCollection.faceu.hyperLink;
                        } else {
                            rankView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void notifyError(String msg) {
                        // Both error paths also call hideLoading, so the video lists still load
                        // when the header fails; only this path shows a toast.
                        LogUtils.logWtf(TAG, msg);
                        hideLoading();
                        ToastUtils.showCustomShortRes(R.string.network_error);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        LogUtils.logWtf(TAG, e.getMessage());
                        hideLoading();
                    }
                });
    }

    // Once the header is loaded, the video lists start loading their first page
    protected void hideLoading() {
        // Does nothing until bindViews has set loadingView. The casts hold because
        // createListFragment always returns a FaceuVideoFragment, and each call sends a new page-1
        // request from both lists.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ((FaceuVideoFragment)hotFragment).setupAdapter();
            ((FaceuVideoFragment)newFragment).setupAdapter();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request goes out here, after onCreateView, so the header views its reply fills are
        // already bound.
        if (faceuId > 0) {
            loadIfReady();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceuId = getFaceuIdArgument();
        // Start of the watch-time measurement that onDestroy logs.
        createTime = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faceu_collection, container, false);
        bindViews(view);
        setupViewPager();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Integer division truncates, so 4,900 ms on screen is logged as 4.
        long watchTime = (System.currentTimeMillis() - createTime)/1000;

        Bundle bundle = new Bundle();
        bundle.putString("second", String.valueOf(watchTime));
        AppAnalytics.logEvent("property_collection_watchtime", bundle);
    }

    private void bindViews(View view) {
        coverImage = view.findViewById(R.id.faceu_cover);
        descriptionView = view.findViewById(R.id.faceu_des);
        participantCountView = view.findViewById(R.id.participater_total);
        nameView = view.findViewById(R.id.faceu_name);

        rankView = view.findViewById(R.id.check_faceu_rank);
        tabLayout = view.findViewById(R.id.tab_layout);
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.view_pager);
        loadingView = view.findViewById(R.id.collection_loading);

        TextView fab = view.findViewById(R.id.fab);
        View back = view.findViewById(R.id.back);
        // setZ needs API 21; giving the back button a higher Z than the description container
        // keeps it drawn above the container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.description_container).setZ(180);
            back.setZ(200);
        }
        back.setOnClickListener(v -> {
            AppAnalytics.logEvent(AnalyticsEvents.tapBack, null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // Hidden without a valid id, since recording needs one.
        fab.setVisibility(faceuId > 0? View.VISIBLE: View.GONE);
        fab.setOnClickListener(v -> {
            // Logged-out users are sent to login tagged faceu_join. Logged-in users go to
            // recording only if RecordState.canRecord allows it, with the id cast to int.
            if (UserSession.getInstance().isLoggedIn()) {
                if (RecordState.canRecord(getContext())) {
                    AppAnalytics.logEvent("property_collection_record_click", null);

                    RecordActivityParams.Builder builder = new RecordActivityParams.Builder();
                    RecordActivityParams params = builder.setFaceUId((int) faceuId).build();
                    NavigationUtils.navigateToRecord(getActivity(), params);
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NavigationUtils.navigateToLoginFrom(getActivity(), "faceu_join");
                }
            }
        });

        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until a header reply has supplied a link.
                if (!StringUtils.isEmpty(hyperLink)) {
                    AppAnalytics.logEvent("property_collection_guidelink_click", null);
                    NavigationUtils.navigateToWebView(getActivity(), hyperLink);
                }
            }
        });
    }

    /**
     * Puts the id in the arguments bundle, which the framework restores with the fragment, and
     * onCreate reads it back from there.
     */
    public static FaceuCollectionFragment newInstance(long faceuId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_FRAGMENT_FACEU_ID, faceuId);
        FaceuCollectionFragment collectionFragment = new FaceuCollectionFragment();
        collectionFragment.setArguments(args);
        return collectionFragment;
    }
}
