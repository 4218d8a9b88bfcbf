/*
 * Contract for registered guides: display the guide, and read or set its persisted shown state.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;

public interface Guide {
    void show(Context context);

    boolean hasBeenShown();

    void markShown();
}
