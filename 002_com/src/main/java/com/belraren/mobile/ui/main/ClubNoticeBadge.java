package com.belraren.mobile.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The count badge on the club tab of the bottom bar.
 */
class ClubNoticeBadge {
    private final TextView badge;

    ClubNoticeBadge(TextView badge) {
        this.badge = badge;
    }

    /**
     * Shows the system message count (99+ above 99) while there are unread messages; hides the
     * badge otherwise. A missing view is ignored.
     */
    void updateBadge(Context context, boolean hasUnread, long systemCount) {
        if (badge == null || context == null) {
            return;
        }
        if (hasUnread && systemCount > 0) {
            badge.setText(systemCount > 99 ? "99+" : String.valueOf(systemCount));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
