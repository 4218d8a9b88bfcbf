/*
 * WallItemAdapter subclass whose only addition is registering an EmptyStateListener at
 * construction. It passes position, action listener and texture host to the parent unchanged.
 */
package com.belraren.mobile.ui.feed.view;

import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;

public class FeedWallAdapter extends WallItemAdapter {

    public FeedWallAdapter(int position, WallItemActionListener listener,
                           WallItemAdapter.EmptyStateListener stateListener, TextureHost textureHost) {
        super(position, listener, textureHost);
        setStateListener(stateListener);
    }
}
