/*
 * Adapter for the follow feed that mixes account-suggestion rows into the video list. Its item
 * store, SuggestItemInserter, adds TextStory entries to the list, and getItemViewType maps them to
 * view type 1. For that type, onCreateViewHolder inflates item_feed_suggest and onBindViewHolder
 * refreshes the suggestions instead of binding a video; all other types go to FeedWallAdapter.
 */
package com.belraren.mobile.ui.feed.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.playback.story.TextStory;
import com.belraren.mobile.ui.wall.cache.FooterItemList;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.mobile.ui.wall.view.adapter.WallItemViewHolder2;
import com.belraren.shortvideo.R;

public class SuggestFeedAdapter extends FeedWallAdapter {
    private static final String TAG = "SuggestFeedAdapter";
    private int feedType;

    public SuggestFeedAdapter(int feedType, WallItemActionListener listener, WallItemAdapter.EmptyStateListener emptyStateListener, TextureHost host) {
        super(feedType, listener, emptyStateListener, host);
        this.feedType = feedType;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull WallItemViewHolder2 holder, int position) {
        // Type 1 holders are always SuggestViewHolder instances made in onCreateViewHolder, so the
        // cast holds.
        if (getItemViewType(position) == 1) {
            SuggestViewHolder sh = (SuggestViewHolder) holder;
            sh.refreshSuggestion();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // TextStory is checked first, so suggestion rows never reach the parent's type mapping.
        Object item = getItems().get(position);
        if (item instanceof TextStory) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    @NonNull
    protected FooterItemList createItemStore() {
        // Items pass through SuggestItemInserter, which puts a suggestion after the first entry
        // and, for longer lists, another at the end.
        return new SuggestItemInserter(feedType);
    }

    @NonNull
    @Override
    public WallItemViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_suggest, parent, false);
            return new SuggestViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
