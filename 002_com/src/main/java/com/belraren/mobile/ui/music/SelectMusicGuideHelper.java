/*
 * Shows a one-time newbie guide that points at a chosen view. Whether it may appear depends on a
 * stored preference flag read once at construction. setGuideLayout keeps the layout only while the
 * guide is enabled, and when the guide is dismissed it disables the guide and stores the flag.
 * showGuideAt waits for the view's next global layout, shows the guide at the view's centre raised
 * by offsetY, and ignores later calls on the same helper.
 */
package com.belraren.mobile.ui.music;

import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;

import app.pref.CommonPrefs;

class SelectMusicGuideHelper {
    private SelectMusicGuideLayout guideLayout;
    private boolean guideEnabled;
    private boolean guideShown;
    private GuideStore guideStore = new GuideStore();

    SelectMusicGuideHelper() {
        guideEnabled = guideStore.shouldShowGuide();
    }

    /**
     * @param locationView view to locate
     * @param offsetY      y offset to draw, where indicator foot point is view's centerY - offsetY
     */
    void showGuideAt(final View locationView, final int offsetY) {
        if (guideShown) {
            return;
        }
        if (!guideEnabled) {
            return;
        }
        locationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // locate view's location in window
                int[] location = new int[2];
                locationView.getLocationInWindow(location);
                if (guideLayout != null) {
                    // Example: a view 200 wide and 80 high at (100, 400) in the window, with
                    // offsetY 20, gives (200, 420).
                    guideLayout.show(new Point(location[0] + locationView.getWidth() / 2,
                            location[1] + locationView.getHeight() / 2 - offsetY));
                }
                // Removed after the first pass, so the guide is placed only once.
                locationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        guideShown = true;
    }

    void setGuideLayout(SelectMusicGuideLayout guideLayout) {
        if (guideLayout == null || !guideEnabled) {
            return;
        }
        this.guideLayout = guideLayout;
        guideLayout.setOnGuideDismissListener(() -> {
            guideEnabled = false;
            guideStore.markGuideShown();
        });
    }

    class GuideStore {
        private static final String GUIDE_SHOWED_KEY = "IS_SELECT_MUSIC_NEWBIE_GUIDE_SHOWED";

        void markGuideShown() {
            CommonPrefs.getInstance().putBoolean(GUIDE_SHOWED_KEY, true);
        }

        boolean shouldShowGuide() {
            return !(CommonPrefs.getInstance().getBoolean(GUIDE_SHOWED_KEY, false));
        }
    }
}
