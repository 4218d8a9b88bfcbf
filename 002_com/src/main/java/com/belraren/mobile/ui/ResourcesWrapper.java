/*
 * Wraps an existing Resources object and forwards drawable lookups to it, giving the notification
 * icon special handling. The super constructor shares the base object's assets, display metrics
 * and configuration, and every getDrawable call is answered by the base.
 */
package com.belraren.mobile.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.belraren.shortvideo.R;

import app.log.LogUtils;

public class ResourcesWrapper extends Resources {
    private static final String TAG = ResourcesWrapper.class.getSimpleName();
    private final Resources baseResources;

    public ResourcesWrapper(Resources baseResources) {
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(),
                baseResources.getConfiguration());
        this.baseResources = baseResources;
    }

    @RequiresApi(api = 21)
    @Override
    public Drawable getDrawable(int id, @Nullable Theme theme) throws NotFoundException {
        // Only ic_notification is logged and given bounds; the entry-name lookup sits in a try
        // block so a failure there is only logged and the drawable is still returned.
        if (id == R.drawable.ic_notification) {
            try {
                LogUtils.logVerbose(TAG, String.format("getDrawable() res = %s", baseResources.getResourceEntryName(id)));
            } catch (Exception e) {
                LogUtils.logWtf(TAG, String.format("getDrawable() Exception = %s", e.toString()));
            }
            // The notification icon is returned with bounds set to its intrinsic size
            Drawable d = baseResources.getDrawable(id, theme);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
        return baseResources.getDrawable(id, theme);
    }
}
