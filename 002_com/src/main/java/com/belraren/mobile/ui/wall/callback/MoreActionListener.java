/*
 * Callbacks for an item's more-actions menu: the generic action, and blocking or reporting a user
 * by id.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.wall.WallItemMoreActionInfo;

public interface MoreActionListener {
    void onMoreAction(WallItemMoreActionInfo moreActionInfo);
    void onUserBlock(String uid);
    void onUserReport(String uid);
}
