/*
 * Builds IdentityBadge labels from a string resource, drawn by StyledTextSpan as white text on a
 * rounded coloured background. The self and followed badges differ only in their string and
 * colour.
 */
package com.belraren.mobile.widgets;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;

import com.belraren.shortvideo.R;

/**
 * Builds the identity badges shown on comments: the viewer's own ("Me") and followed users'.
 */
public class BadgeFactory {

    public static IdentityBadge createSelfBadge(Resources res) {
        return create(res, R.string.badge_self, res.getColor(R.color.badge_self_bg));
    }

    public static IdentityBadge createFollowedBadge(Resources res) {
        return create(res, R.string.badge_followed, res.getColor(R.color.badge_followed_bg));
    }

    /**
     * Gives the same badge as createFollowedBadge.
     */
    public static IdentityBadge createFollowBadge(Resources res) {
        return createFollowedBadge(res);
    }

    private static IdentityBadge create(Resources res, int textRes, int bgColor) {
        String text = res.getString(textRes);
        SpannableString badge = new SpannableString(text);
        // The corner radius is 3 dp in pixels, e.g. 9 px at density 3.
        float radius = 3 * res.getDisplayMetrics().density;
        badge.setSpan(new StyledTextSpan(bgColor, radius, Color.WHITE), 0, text.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new IdentityBadge(badge);
    }
}
