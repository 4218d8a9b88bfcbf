/*
 * Gives RelativeLayout subclasses a shared setup path. Each constructor inflates the layout chosen
 * by the subclass into this view and then calls initView. Subclasses return -1 from
 * getLayoutResourceId to skip both steps. Because initView runs inside the superclass constructor,
 * the subclass's own field initializers have not run yet at that point.
 */
package com.belraren.mobile.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {

    public LayoutInflater inflater;

    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, int layoutId) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        try {
            // A layoutId of -1 falls back to getLayoutResourceId. If that also returns -1, nothing
            // is inflated and initView is not called.
            int id = (layoutId == -1 ? getLayoutResourceId() : layoutId);
            if (id != -1) {
                inflater.inflate(id, this, true);
                initView();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        if (getLayoutResourceId() != -1) {
            inflater.inflate(getLayoutResourceId(), this, true);
            initView();
        }
    }

    @TargetApi(21)
    public CustomBaseViewRelative(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutResourceId() != -1) {
                inflater.inflate(getLayoutResourceId(), this, true);
                initView();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Removing the task first keeps only one pending copy of it on the handler. A null handler
     * makes this do nothing.
     */
    protected void postDelayedSafely(Handler mHandler, Runnable task, long delayMillis) {
        if (mHandler != null) {
            if (task != null) {
                mHandler.removeCallbacks(task);
            }
            mHandler.postDelayed(task, delayMillis);
        }
    }

    /**
     * Ignores a null handler or a null task.
     */
    protected void removeCallbacksSafely(Handler mHandler, Runnable task) {
        if (mHandler != null && task != null) {
            mHandler.removeCallbacks(task);
        }
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();
}
