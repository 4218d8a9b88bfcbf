package com.belraren.mobile.defines;

import android.view.View;

import com.belraren.mobile.util.ClickFilter;

/**
 * A click listener that ignores rapid repeat taps (see {@link ClickFilter}) and hands the others to
 * {@link #onSafeClick(View)}.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
