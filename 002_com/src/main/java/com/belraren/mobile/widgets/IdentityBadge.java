package com.belraren.mobile.widgets;

import android.text.SpannableString;

/**
 * A small label ("Me", "Following") as styled text, to be set on its own or put before a name.
 */
public class IdentityBadge {

    private final SpannableString badge;

    public IdentityBadge(SpannableString badge) {
        this.badge = badge;
    }

    /** The label alone. */
    public CharSequence getText() {
        return badge;
    }

    /** The label followed by a space, to put before other text. */
    public CharSequence getBadge() {
        return android.text.TextUtils.concat(badge, " ");
    }
}
