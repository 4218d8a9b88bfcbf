/*
 * Fling-tuned list: horizontal fling velocity is multiplied by the factor given to setScale before
 * the normal fling runs, while vertical velocity passes through unchanged.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SlowSpeedRecyclerView extends RecyclerView {
    /**
     * Defaults to 0.0, so until setScale is called every horizontal fling gets velocity 0.
     */
    private double scale;

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // For example, a scale of 0.5 turns 4000 into 2000. The int cast truncates toward zero.
        int newVelocityX = (int)(velocityX * scale);
        return super.fling(newVelocityX, velocityY);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public SlowSpeedRecyclerView(Context context) {
        super(context);
    }

    public SlowSpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowSpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
