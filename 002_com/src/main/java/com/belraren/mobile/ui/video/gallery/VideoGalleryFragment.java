/*
 * Shows a tabbed pager of gallery pages for the GalleryData read from the fragment arguments, and
 * sits between those pages and an outer GalleryCallback given to newInstance. Child pages report
 * position changes, load results and attachment here, and this fragment forwards them upward,
 * substituting its stored category for type 5 data. lastIndex and lastSubIndex hold the last
 * forwarded choice, and a repeat of that choice closes the gallery instead of being forwarded.
 * pagerAdapter exists only after onCreateView has bound the views, so tab, scroll and reset calls
 * need the view created first.
 */
package com.belraren.mobile.ui.video.gallery;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.video.gallery.list.GalleryPageFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataBoard;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataHashtag;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataRecordingTemplate;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataUser;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList;
import com.belraren.mobile.widgets.FixedWidthShapeIndicatorView;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

public class VideoGalleryFragment extends BaseFragment implements GalleryCallback {

    public static final String TAG = "VideoGalleryFragment";

    private static final int NO_TAB = -1;

    private GalleryData galleryData;

    /**
     * Kept only in this field, not in the arguments, so it is null on any instance not built by
     * newInstance; every forward checks for null.
     */
    private GalleryCallback eventListener;

    private GalleryVisibilityListener visibilityListener;

    /**
     * Stays NO_TAB until the first onTabSelected; that first selection only records the position,
     * and later ones also load the chosen page.
     */
    private int selectedTab = NO_TAB;

    private TextView titleView;
    private TextView hashtagView;

    private GalleryPagerAdapter pagerAdapter;

    /**
     * Category of the last forwarded position change; selectTab also scrolls the page at this
     * index.
     */
    private int lastIndex = 0;
    private int lastSubIndex = 0;
    private boolean opened = false;
    /**
     * Category taken from the last list state that asked for a reset; used in place of the
     * incoming category for type 5 data.
     */
    private int category = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments galleryData stays null, and bindViews then returns before creating the
        // adapter.
        if (getArguments() == null) {
            return;
        }

        galleryData = (GalleryData) getArguments().getSerializable(GalleryData.TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_video_gallery, container, false);

        // Runs before the views are bound, and reports the open only if setVisibilityListener was
        // already called.
        onShown();

        bindViews(root);

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the shown transition acts; being hidden does not count as a close.
        if (!hidden) {
            // Page shown
            onShown();

            // Reloads the selected page on each return, once a tab selection has been recorded.
            if (selectedTab != NO_TAB) {
                pagerAdapter.getItem(selectedTab).loadData();
            }
        }
    }

    private void bindViews(View root) {
        if (galleryData == null) {
            return;
        }

        final VideoGalleryViewPager viewPager = root.findViewById(R.id.vp_fragment_video_gallery);
        final TabLayout tabLayout = root.findViewById(R.id.tl_fragment_video_gallery);
        final FixedWidthShapeIndicatorView shapeIndicatorView = root.findViewById(R.id.indicator_fragment_video_gallery);
        ImageView dismiss = root.findViewById(R.id.img_video_gallery_dismiss);
        titleView = root.findViewById(R.id.tv_tab_title_video_gallery);
        ImageView titleIcon = root.findViewById(R.id.img_tab_title_video_gallery);
        hashtagView = root.findViewById(R.id.tv_tab_hashtag_video_gallery);

        // When the adapter is attached below, TabLayout builds the tabs and selects the current
        // one; that selection reaches this listener while selectedTab is still NO_TAB, so it loads
        // nothing.
        tabLayout.addOnTabSelectedListener(createTabListener());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        shapeIndicatorView.setupWithTabLayout(tabLayout);

        // The child fragment manager makes the pages children of this fragment, and passing this
        // makes the pages report back here.
        pagerAdapter = new GalleryPagerAdapter(
                getChildFragmentManager(), this, galleryData, getResources());
        viewPager.setAdapter(pagerAdapter);

        dismiss.setOnClickListener(v -> dismissGallery());

        // Must follow the adapter, since updateHeader chooses the header layout from the page
        // count.
        updateHeader(tabLayout, shapeIndicatorView, titleView, titleIcon, hashtagView);
    }

    @NonNull
    private TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Example: setup selects tab 0 and only stores 0; tapping tab 1 then loads page 1
                // and stores 1.
                if (selectedTab != NO_TAB) {
                    pagerAdapter.getItem(position).loadData();
                }

                selectedTab = position;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    private void setEventListener(GalleryCallback eventListener) {
        this.eventListener = eventListener;
    }

    public void setVisibilityListener(GalleryVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Sent only for ranked video-list data, with the open state encoded as "1" or "0".
     */
    private void sendRankEvent(boolean isopen) {
        if (galleryData instanceof GalleryDataVideoList && galleryData.hasRank()) {
            Bundle bundle = new Bundle();
            bundle.putString("name", ((GalleryDataVideoList) galleryData).getTitle());
            bundle.putString("isopen", isopen ? "1" : "0");
            AppAnalytics.logEvent("rank_player_bottem_nav", bundle);
        }
    }

    /**
     * The open flag and the event both depend on a visibility listener being set.
     */
    private void onShown() {
        if (visibilityListener != null) {
            visibilityListener.onOpened();
            opened = true;
            sendRankEvent(true);
        }
    }

    /**
     * Refreshes every page except the selected one, and nothing before the first selection; with
     * two pages and tab 1 selected, only page 0 is refreshed.
     */
    private void resetOtherTabs() {
        if (selectedTab == NO_TAB) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (selectedTab != i) {
                pagerAdapter.getItem(i).refreshItems();
            }
        }
    }

    // Formats a hashtag as "#name>>" with the leading hash sign highlighted.
    private SpannableString formatHashtag(String hashtag) {
        String text = String.format("#%s>>", hashtag);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_text_yellow)), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The listener goes into a field and the data into the arguments under GalleryData.TAG, where
     * onCreate reads it back.
     */
    public static VideoGalleryFragment newInstance(GalleryCallback eventListener, GalleryData galleryData) {
        VideoGalleryFragment fragment = new VideoGalleryFragment();
        fragment.setEventListener(eventListener);
        Bundle bundle = new Bundle();
        bundle.putSerializable(GalleryData.TAG, galleryData);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setTitleText(String title) {
        // Null or empty titles keep the current text, and before the views are bound the call does
        // nothing.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void updateHeader(TabLayout tabLayout, FixedWidthShapeIndicatorView shapeIndicatorView, TextView titleView, ImageView titleIcon, TextView hashtagView) {
        if (galleryData == null) {
            return;
        }
        // With fewer than two pages the tabs give way to a title row; type 1, the only two-page
        // type from the builder, keeps its tabs and hides the title and icon.
        if (pagerAdapter.getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
            shapeIndicatorView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleIcon.setVisibility(View.VISIBLE);
            if (galleryData.getType() == 2) {
                titleView.setText(getString(R.string.video_of, ((GalleryDataUser) galleryData).getNickName()));
                ImageLoaderHelper.getLoader().displayImage(((GalleryDataUser) galleryData).getAvatarUrl(), titleIcon);
            } else if (galleryData.getType() == 3) {
                titleView.setVisibility(View.GONE);
                titleIcon.setVisibility(View.GONE);
                hashtagView.setVisibility(View.VISIBLE);
                hashtagView.setOnClickListener(v ->
                        NavigationUtils.navigateToTopic(getContext(), Long.parseLong(((GalleryDataHashtag) galleryData).getTopicId())));
                hashtagView.setText("#" + ((GalleryDataHashtag) galleryData).getHashTag());
            } else if (galleryData.getType() == 4) {
                titleView.setText(((GalleryDataVideoList) galleryData).getTitle());
            } else if (galleryData.getType() == 5) {
                titleView.setText(((GalleryDataRecordingTemplate) galleryData).getTempTitle());
            } else if (galleryData.getType() == 0) {
                String title = ((GalleryDataBoard) galleryData).getTitle();
                if (!StringUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        } else {
            titleView.setVisibility(View.GONE);
            titleIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Without a visibility listener nothing happens and opened is left unchanged.
     */
    public void dismissGallery() {
        if (visibilityListener != null) {
            opened = false;
            visibilityListener.onClosed();
            sendRankEvent(false);
        }
    }


    public boolean isOpened() {
        return opened;
    }

    public void selectTab(int position) {
        // Logs the play-and-slide event for every type except 5.
        if (galleryData != null && galleryData.getType() != 5) {
            AppAnalytics.logEvent(AnalyticsEvents.hotRankMoviePlayAndSlide, (Bundle) null);
        }
        // Scrolls the page of the last forwarded category, which need not be the tab on screen.
        GalleryPageFragment pageFragment = pagerAdapter.getItem(lastIndex);
        if (pageFragment == null) {
            return;
        }
        pageFragment.scrollListTo(position);
    }

    @Override
    public void onPositionChanged(int type, int category, int position) {
        // Type 5 ignores the incoming category, compares position alone, and forwards the stored
        // category instead.
        if (galleryData.getType() == 5) {
            if (position == lastSubIndex) {
                // dismiss
                dismissGallery();
            } else {
                if (eventListener != null) {
                    eventListener.onPositionChanged(type, this.category, position);
                }
                resetOtherTabs();

                lastSubIndex = position;
            }
        } else {
            // Example: after forwarding category 0, position 3, a report of (0, 3) closes the
            // gallery, while (1, 3) is forwarded and makes lastIndex 1.
            if (position == lastSubIndex && category == lastIndex) {
                // dismiss
                dismissGallery();
            } else {
                if (eventListener != null) {
                    eventListener.onPositionChanged(type, category, position);
                }
                resetOtherTabs();

                lastIndex = category;
                lastSubIndex = position;
            }
        }
    }

    @Override
    public void onDataLoaded(GalleryData galleryData, int finishedIndex, boolean success,
                             boolean triggerByLoadMore) {
        if (eventListener == null) {
            return;
        }
        // Type 5 reports the stored category in place of finishedIndex, and triggerByLoadMore is
        // always passed upward as false.
        if (galleryData.getType() == 5) {
            eventListener.onDataLoaded(galleryData, category, success, false);
        } else {
            eventListener.onDataLoaded(galleryData, finishedIndex, success, false);
        }
    }

    @Override
    public void onListStateChanged(VideoListState state) {
        // Only a reset changes state: lastSubIndex returns to 0, so a following position-0 report
        // can count as a repeat, and category takes the state's value.
        if (state.shouldResetPosition()) {
            lastSubIndex = 0;
            category = state.getCategory();
        }
    }

    @Override
    public void onChildAttached(int type, int category, GalleryCallback child) {
        if (eventListener != null) {
            eventListener.onChildAttached(type, category, child);
            // After forwarding the child, registers this fragment with the outer listener; neither
            // call happens without one.
            eventListener.onListenerAttached(this);
        }
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {

    }
}
