package com.belraren.mobile.ui.topic;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.NavigationUtils;

import java.util.List;

/**
 * A tab of a collection page (topic, music, effect, place): a three-column grid of videos. The
 * arguments give the id ("extra_topic_id"), the sort ("extra_topic_type", 0 new, 1 hot) and the
 * page kind ("extra_page_type"). Subclasses request a page in loadPage and advance page (or
 * currentPage) after each page that loads; setupAdapter asks for the first one.
 */
public abstract class BaseTopicFragment extends BaseFragment implements TopicListAdapter.OnTopicClickListener {

    protected static final String TAG = BaseTopicFragment.class.getSimpleName();
    protected static final String EXTRA_TOPIC_ID = "extra_topic_id";
    protected static final String EXTRA_TOPIC_TYPE = "extra_topic_type";
    protected static final String EXTRA_PAGE_TYPE = "extra_page_type";

    protected String topicId;
    protected int topicType = -1;
    protected int pageType = -1;
    protected LoadMoreRecyclerView recyclerView;
    protected TopicListAdapter adapter;
    protected int page = 1;
    protected int currentPage = 1;
    protected ImageView loadingFailedImage;
    protected TextView loadingFailedText;

    private RelativeLayout container;

    protected abstract void loadPage(int page);

    /** The type of the player's loader for this kind of page (VideoLoader.create). */
    protected abstract int getLoaderType();

    /** Asks for the first page. */
    public abstract void setupAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topicId = getArguments().getString(EXTRA_TOPIC_ID);
            topicType = getArguments().getInt(EXTRA_TOPIC_TYPE);
            pageType = getArguments().getInt(EXTRA_PAGE_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_layout, container, false);
        recyclerView = view.findViewById(R.id.topic_recyclerview);
        this.container = view.findViewById(R.id.topic_new_container);
        loadingFailedImage = view.findViewById(R.id.loading_failed_image);
        loadingFailedText = view.findViewById(R.id.loading_failed_text);
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                outRect.set(0, 0, DensityUtils.dp2px(2.0f, getContext()), DensityUtils.dp2px(2.0f, getContext()));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(() -> {
            // Only pages after the first; setupAdapter asks for the first one.
            int next = Math.max(page, currentPage);
            if (next > 1) {
                loadPage(next);
            }
        });
        return view;
    }

    @NonNull
    protected TopicListAdapter createAdapter() {
        TopicListAdapter adapter = new TopicListAdapter(getActivity(), pageType, 0);
        adapter.attachRecyclerView(recyclerView);
        adapter.setOnTopicClickListener(this);
        return adapter;
    }

    /** Three columns; the row after the data (the loading footer) takes the whole width. */
    @NonNull
    protected GridLayoutManager createLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == adapter.getDataCount() ? 3 : 1;
            }
        });
        return manager;
    }

    /** The HUD over the grid; nothing before the view exists. */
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

    /** Opens the player on the tapped video, with this tab's list to swipe through. */
    @Override
    public void onTopicClick(List<VideoInfo> videos, int position) {
        if (getActivity() == null) {
            return;
        }
        // The player plays from the shared video source: this tab's list, at the tapped video; its
        // loader goes on from this tab's next page, in this tab's order (the loaders' third argument).
        VideoDataSource.VideoDataSourceBuilder.create(getLoaderType())
                .addVideos(videos)
                .setIndex(position)
                .setSourceKey(topicId)
                .setPosition(Math.max(page, currentPage))
                .setPageOffset(topicType)
                .apply();
        NavigationUtils.navigateToVideo(getActivity());
    }
}
