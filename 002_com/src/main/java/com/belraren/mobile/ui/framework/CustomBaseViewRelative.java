/*
 * Provides a RelativeLayout base that inflates a layout into itself during construction and then
 * calls initViews so subclasses can look up their child views. Every constructor stores the
 * inflater first, picks a layout id, inflates it with this view as the attached parent, and only
 * then runs initViews. Errors thrown while inflating or initialising, OutOfMemoryError included,
 * are printed and swallowed, so the view still gets built but may have no children. Small
 * null-guarded helpers cover visibility changes and Handler callbacks.
 */
package com.belraren.mobile.ui.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {
    /**
     * Set in each constructor before any inflation, so subclasses can use it inside initViews and
     * afterwards.
     */
    public LayoutInflater inflater;

    /**
     * An explicit resourceId wins, and -1 falls back to getLayoutResourceId. For example, passing
     * -1 to a subclass that returns a real layout inflates that layout. If both are -1, nothing is
     * inflated and initViews is never called.
     */
    public CustomBaseViewRelative(Context context, int resourceId) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        try {
            // -1 means: use the layout supplied by the subclass
            if (resourceId == -1) {
                resourceId = getLayoutResourceId();
            }
            // initViews runs only after inflate returns, so subclasses can expect their children
            // to exist there.
            if (resourceId != -1) {
                inflater.inflate(resourceId, this, true);
                initViews();
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Return -1 to inflate nothing. This runs from the superclass constructor, before subclass
     * field initialisers, so it must not depend on subclass fields.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Called at most once per construction, right after the layout is attached to this view, and
     * also before subclass field initialisers have run.
     */
    protected abstract void initViews();

    /**
     * Chains through the two-argument constructor to the three-argument one, which always asks the
     * subclass for the layout.
     */
    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        try {
            // getLayoutResourceId is called twice here, so it should return the same value both
            // times.
            if (getLayoutResourceId() != -1) {
                inflater.inflate(getLayoutResourceId(), this, true);
                initViews();
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomBaseViewRelative(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutResourceId() != -1) {
                inflater.inflate(getLayoutResourceId(), this, true);
                initViews();
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    protected void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Removes any pending copy before posting, so repeated calls restart the delay instead of
     * queuing duplicates. For example, a call at t=0 and another at t=300, both with 500 ms, give
     * a single run at about t=800.
     */
    protected void postDelayedRunnable(Handler handler, Runnable runnable,
                                       long delayMillis) {
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Does nothing when either argument is null.
     */
    protected void removeRunnable(Handler handler, Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
