/*
 * Shows an UploadVideoShareView for a LabeledItem over the current activity. Constructing the
 * helper creates, shows and fills the view right away. Builder.build then attaches the view to the
 * window, while create leaves attaching to the caller.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.belraren.mobile.ui.record.model.LabeledItem;

public class UploadShareHelper {

    private static final String TAG = "UploadShareUtils";
    private UploadVideoShareView shareView;
    private Activity activity;

    /**
     * A view that already has a parent is skipped, so repeated calls add it once. Bottom-gravity
     * views go into the content frame; any other gravity is added to the decor view, which is the
     * window's root above it.
     */
    public void attachToWindow() {
        if (shareView != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup contentView = decorView.findViewById(android.R.id.content);
            if (shareView.getParent() == null) {
                if (shareView.getDisplayGravity() == Gravity.BOTTOM) {
                    contentView.addView(shareView);
                } else {
                    decorView.addView(shareView);
                }
            }
        }
    }

    static final class UploadOptions {

        /**
         * Display duration in milliseconds: 2000 unless setDuration changes it.
         */
        public long duration;

        UploadOptions() {
            duration = 2000L;
        }
    }

    private UploadShareHelper(Activity activity, LabeledItem item) {
        this.activity = activity;
        this.shareView = new UploadVideoShareView(activity);
        // show is called before the share info and data are bound.
        shareView.show();
        shareView.setShareInfo(item);
        shareView.bindData(activity);
    }

    public static class Builder {

        public Activity activity;

        private UploadOptions options;

        public Builder(Activity activity) {
            this.activity = activity;
            options = new UploadOptions();
        }


        public Builder setDuration(long timeoutMillis) {
            this.options.duration = timeoutMillis;
            return this;
        }

        public UploadShareHelper build(LabeledItem item) {
            UploadShareHelper shareUtils = create(item);
            shareUtils.attachToWindow();
            return shareUtils;
        }

        public UploadShareHelper create(LabeledItem item) {
            return new UploadShareHelper(activity, item);
        }
    }

}
