/*
 * A banner that starts hidden and inflates its layout into itself, and all three constructors
 * share that setup. A tap hides the banner again and then invokes the registered callback, if one
 * is set.
 */
package com.belraren.mobile.ui.wall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.belraren.shortvideo.R;

/**
 * @see WallBaseFragment
 */
public class NewDataRefreshView extends FrameLayout {

    private RefreshCallback refreshCallback;

    public NewDataRefreshView(Context context) {
        super(context);
        init(context);
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_incoming_data_refresh_view, this);
        // The banner hides before the callback runs, so with no callback registered a tap simply
        // dismisses it.
        setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (refreshCallback != null) {
                refreshCallback.onRefresh();
            }
        });
        setVisibility(GONE);
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public NewDataRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewDataRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
