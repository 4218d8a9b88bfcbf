/*
 * Shows a three-column grid of topic videos for one topic, pages through results and opens the
 * video player when an item is tapped. onCreate reads topicId, topicType and pageType from the
 * arguments before onCreateView builds the adapter from them. onCreateView resets page to 1, shows
 * the hud and calls the subclass's loadPage. Later pages come from the load-more listener, which
 * relies on the subclass having advanced page. Subclasses share adapter, recyclerView and page
 * with this class, and onTopicClick reads page and topicId when handing the tapped list to video
 * navigation.
 */
package com.belraren.mobile.ui.topic;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import app.util.DensityUtils;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import java.util.List;

public abstract class BasePageContainerFragment extends BaseFragment implements TopicAdapter.OnTopicClickListener {

    protected static final String TAG = BasePageContainerFragment.class.getSimpleName();
    protected static final String EXTRA_TOPIC_ID = "extra_topic_id";
    protected static final String EXTRA_TOPIC_TYPE = "extra_topic_type";
    protected static final String EXTRA_PAGE_TYPE = "extra_page_type";
    protected TopicAdapter adapter;
    /**
     * Stays -1 only when there are no arguments; if arguments exist but lack the topic id key,
     * getLong yields 0.
     */
    protected long topicId = -1;
    protected LoadMoreRecyclerView recyclerView;
    /**
     * Next page number to request; subclasses increment it after each accepted load, and it is
     * also passed to the player on click.
     */
    protected int page = 1;
    protected int topicType = -1;
    protected int pageType = -1;


    private RelativeLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            topicId = getArguments().getLong(EXTRA_TOPIC_ID);
            topicType = getArguments().getInt(EXTRA_TOPIC_TYPE);
            pageType = getArguments().getInt(EXTRA_PAGE_TYPE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_layout, container, false);
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.topic_recyclerview);
        this.container = (RelativeLayout) view.findViewById(R.id.topic_new_container);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 3);

        // The item at index getDataCount(), just past the last data item, spans all 3 columns,
        // while each data item takes one; with 7 data items, position 7 fills a whole row.
        linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == adapter.getDataCount() ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 2dp gap to the right of and below every cell.
                outRect.set(0, 0, DensityUtils.dp2px(2.0f, getContext()), DensityUtils.dp2px(2.0f, getContext()));
            }
        });
        // Reset so a recreated view starts from the first page rather than where an earlier view
        // stopped.
        page = 1;
        setupAdapter();
        // The hud stays up until the subclass's load path calls hideLoading.
        HudHelper.show(this.container);
        loadPage(page);
        recyclerView.setOnLoadMoreListener(() -> {
            // Page 1 is requested directly above, so the listener only fetches once a load has
            // been accepted and has moved page past 1.
            if (page > 1) {
                loadPage(page);
            }
        });
        return view;
    }

    /**
     * Must run after recyclerView is assigned, since the adapter binds to it and this fragment
     * becomes its click listener.
     */
    private void setupAdapter() {
        adapter = new TopicAdapter(getActivity(), pageType, topicType);
        adapter.bindRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnTopicClickListener(this);
    }

    /**
     * The null check covers calls made before onCreateView has set container.
     */
    protected void showLoading() {
        if (container != null) {
            HudHelper.showWithAlpha(container, 0.25f);
        }
    }

    protected void hideLoading() {
        if (container != null) {
            HudHelper.dismiss(container);
        }
    }

    abstract void loadPage(int page);

    @Override
    public void onTopicClick(List<VideoInfo> videoInfos, int position) {
        // Only MusicTabFragment (5) and TopicTabFragment (4) set a tab type; any other subclass
        // leaves -1, so the click does nothing.
        int tabType = -1;
        if (this instanceof MusicTabFragment) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "music_collection");
            // topicType 0 is logged as new; any other value is logged as hot.
            String from_type = (topicType == 0) ? "new" : "hot";
            bundle.putString("type", from_type);
            Analytics.logEvent(AnalyticsEvent.COLLECTION_VIDEO_CLICK, bundle);
            tabType = 5;
        } else if (this instanceof TopicTabFragment) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "topic_collection");
            String from_type = (topicType == 0) ? "new" : "hot";
            bundle.putString("type", from_type);
            Analytics.logEvent(AnalyticsEvent.COLLECTION_VIDEO_CLICK, bundle);
            tabType = 4;
        }
        if (tabType >= 0) {
            // Skips navigation when the fragment is not attached to an activity.
            if (getActivity() != null) {
                // The builder is filled and launched before the player screen opens, passing
                // topicId as text along with the current page.
                VideoNavigation.LaunchBuilder.from(tabType)
                        .setVideos(videoInfos)
                        .setTopicId(String.valueOf(topicId))
                        .setPosition(position)
                        .setPage(page)
                        .setTopicType(topicType)
                        .launch();
                Navigator.toVideoPlayer(getContext());
            }
        }
    }
}
