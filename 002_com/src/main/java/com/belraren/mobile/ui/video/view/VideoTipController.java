/*
 * Shows a title tip with its background and an optional link marker when the toggle view is
 * tapped, and hides it again one second later. Tapping the tip hides it and opens the stored link
 * through UriRouter. show() only stores the title and link and hides the tip, so it appears on the
 * next toggle tap.
 */
package com.belraren.mobile.ui.video.view;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.UriRouter;

public class VideoTipController {
    private TextView tipView;
    private View tipBackground;
    private View linkView;
    private View toggleView;
    private String title;
    private String link;
    /**
     * Holds the auto-hide runnable posted most recently, so hiding can remove it before it fires.
     */
    private Runnable hideTask;

    public VideoTipController(TextView tipView, View tipBackground,
                              View linkView, View toggleView) {
        this.tipView = tipView;
        this.tipBackground = tipBackground;
        this.linkView = linkView;
        this.toggleView = toggleView;

        bindClicks();

        // The instance is not kept; the helper throws if tipView's parent is not a
        // ConstraintLayout, and it keeps tipView aligned over tipBackground.
        new ShadowAlignHelper(tipView, tipBackground);
    }

    private void bindClicks() {
        toggleView.setOnClickListener(v -> {
            // With an empty title the toggle does nothing; otherwise it flips the tip's
            // visibility.
            if (!TextUtils.isEmpty(title)) {
                boolean visible = tipView.getVisibility() != View.VISIBLE;
                setVisible(visible);
            }
        });
        tipView.setOnClickListener(v -> {
            setVisible(false);
            if (!TextUtils.isEmpty(link)) {
                UriRouter.open(v.getContext(), link);
            }
        });
    }

    public void show(String title, String link) {
        this.title = title;
        this.link = link;

        setVisible(false);
    }

    private void setVisible(boolean visible) {
        if (visible) {
            tipView.setText(title);
            tipView.setVisibility(View.VISIBLE);
            tipBackground.setVisibility(View.VISIBLE);

            // With a link, the right padding becomes twice the top padding, leaving space for the
            // link marker; without one, it matches the left padding.
            if (!TextUtils.isEmpty(link)) {
                linkView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    linkView.setZ(Integer.MAX_VALUE);
                }
                // modify end padding
                tipView.setPadding(tipView.getPaddingLeft(),
                        tipView.getPaddingTop(),
                        tipView.getPaddingTop() * 2,
                        tipView.getPaddingBottom());
            } else {
                linkView.setVisibility(View.GONE);
                // modify end padding
                tipView.setPadding(tipView.getPaddingLeft(),
                        tipView.getPaddingTop(),
                        tipView.getPaddingLeft(),
                        tipView.getPaddingBottom());
            }

            // Each time the tip is shown, a new hide is posted 1000 ms later and stored in
            // hideTask, replacing the previous reference.
            tipView.postDelayed(hideTask = () -> setVisible(false), 1000);
        } else {
            // Removing the pending hide stops a timer left over from an earlier show from running
            // after the tip is already hidden.
            tipView.removeCallbacks(hideTask);
            tipView.setVisibility(View.GONE);
            tipBackground.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
        }
    }
}
