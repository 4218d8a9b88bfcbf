/*
 * Shows a list of videos as a three-column grid nested inside one row of an outer list. The
 * constructor looks up the inner RecyclerView and sets it up once: the adapter, a cover height
 * derived from the screen width, a grid layout manager and a spacing decoration. setVideos then
 * either gives the adapter the stored keyword and a wrapped result, or puts it into its started
 * state when there is nothing to show. The keyword is read only inside setVideos, so a recycled
 * row needs setKeyword before setVideos.
 */
package com.belraren.mobile.ui.search.video;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.StringUtils;

import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.search.SearchBaseAdapter;
import com.belraren.mobile.ui.search.SearchVideoAdapter;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;
import com.belraren.shortvideo.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Row holder that embeds a three-column grid of video results for the keyword last set on it.
 */
public class VideoResultViewHolder extends ImageViewHolder {

    private RecyclerView recyclerView;
    private SearchVideoAdapter adapter;
    private Context context;
    private String keyword;

    public VideoResultViewHolder(String keyword, View itemView) {
        super(itemView);
        context = itemView.getContext();
        this.keyword = keyword;
        recyclerView = itemView.findViewById(R.id.video_result_view);
        initViews();
    }

    /**
     * Replaces the keyword given at construction; a recycled row is set to the current search's
     * keyword before it is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private void initViews() {
        // three columns with 4px of spacing in total, covers are 1.36364 times as high as wide
        int recyclerWidth = context.getResources().getDisplayMetrics().widthPixels - 4;
        // Worked example: widthPixels 1080 gives recyclerWidth 1076, and 1076 / 3 * 1.36364 is
        // about 489.1, which the int cast truncates to 489.
        int recyclerCoverHeight = (int) (recyclerWidth / 3f * 1.36364);
        final RecyclerImageLoader recyclerImageLoader = new RecyclerImageLoader(recyclerView);
        adapter = new SearchVideoAdapter(context);
        adapter.enableLoadingState();
        adapter.setCoverHeight(recyclerCoverHeight);
        // The same loader object serves as the adapter's listener and is built on this
        // RecyclerView, so both refer to one grid.
        adapter.setListener(recyclerImageLoader);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3,
                RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the row after the data spans all columns
                if (position == adapter.getDataCount()) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpaceDecoration());
    }

    public void setVideos(List<VideoInfo> videoInfos) {
        // The keyword is passed to the adapter before the result is bound, so it must already be
        // current; an empty list binds nothing and only calls onSearchStarted.
        if (!StringUtils.isEmpty(videoInfos)) {
            adapter.search(keyword);
            SearchVideoInfo videoSearchInfo = new SearchVideoInfo(videoInfos);
            adapter.bindResult(new SearchBaseAdapter.ValueHolder(videoSearchInfo), true);
        } else {
            adapter.onSearchStarted();
        }
    }

    static class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, @NotNull View view, @NotNull RecyclerView parent,
                                   @NotNull RecyclerView.State state) {
            // Each cell gets 1px on its right and bottom edges and none on the left or top,
            // whatever its column or position.
            outRect.set(0, 0, 1, 1);
        }
    }
}
