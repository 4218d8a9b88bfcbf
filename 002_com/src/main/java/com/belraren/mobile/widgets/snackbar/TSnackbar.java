/*
 * Builds, in code, a horizontal bar holding a TextView and shows it by adding it to the top of a
 * parent found by walking up from a given view. show adds the bar once and, unless the duration is
 * indefinite, posts a timed hide on the main looper. dismiss and the timeout both go through hide,
 * which clears pending posts, removes the view once and tells the callback why.
 */
package com.belraren.mobile.widgets.snackbar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.belraren.shortvideo.R;

/**
 * A snackbar shown at the top of the screen: an optional icon and a message (its TextView has id
 * snackbar_text). It hides itself after its duration (-1 short, 0 long, -2 never) or on dismiss.
 */
public class TSnackbar {

    /**
     * show compares only with -2 and -1, so any other duration, 0 included, gets the long delay.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /** Told when the snackbar appears and goes. */
    public static class Callback {
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;
    private final int duration;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where views may be removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean shown;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Twelve density-independent pixels; at density 3 that is 36 px on every side.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        // Width 0 with weight 1 lets the text take all width the row has left.
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findSuitableParent(view), text, duration);
    }

    /**
     * Walking up, the first CoordinatorLayout or the FrameLayout with id android.R.id.content
     * wins. Otherwise the fallback is overwritten at each FrameLayout, so the outermost one seen
     * is returned. With no FrameLayout on the way the result is null, and show then does nothing.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            Object parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public TSnackbar setIcon(Bitmap icon) {
        // The icon goes left of the text at its own size.
        textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(textView.getResources(), icon), null, null, null);
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (shown || parent == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        parent.addView(view, params);
        shown = true;
        if (callback != null) {
            callback.onShown(this);
        }
        if (duration != LENGTH_INDEFINITE) {
            // The delay is 1500 ms for short and 2750 ms otherwise.
            handler.postDelayed(() -> hide(Callback.DISMISS_EVENT_TIMEOUT), duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        hide(Callback.DISMISS_EVENT_MANUAL);
    }

    private void hide(int event) {
        // Clearing every post first means a timeout left from before a manual dismiss cannot fire
        // later.
        handler.removeCallbacksAndMessages(null);
        if (!shown) {
            return;
        }
        parent.removeView(view);
        // Cleared before the callback, so a second dismiss or timeout returns early and reports
        // nothing.
        shown = false;
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }
}
