/*
 * Guide that briefly enables a BubbleView instead of opening a popup. show() applies the same
 * blocked and already-shown checks and marks the guide shown. showBubble() then holds the
 * coordinator for five seconds, after which it disables the bubble and releases the coordinator.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;
import android.view.View;

import com.belraren.mobile.ui.main.view.BubbleView;

public class BubbleGuide extends GuideBase {
    static {
        register(BubbleGuide.class);
    }

    private View anchorView;
    private BubbleView bubble;

    /**
     * If no bubble was set, nothing is displayed and the coordinator is never begun, although
     * show() has already marked the guide shown.
     */
    public void showBubble() {
        if (bubble != null) {
            GuideCoordinator.begin();

            bubble.setEnableWithAnim(true);
            bubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubble.setEnableWithAnim(false);
                    GuideCoordinator.end();
                }
            }, 5 * 1000);
        }
    }

    @Override
    public final void show(Context context) {
        if (GuideCoordinator.isBlocked()) {
            return;
        }

        if (hasBeenShown()) {
            return;
        }

        markShown();
        showBubble();
    }

    public BubbleGuide setAnchor(View anchor) {
        this.anchorView = anchor;
        return this;
    }

    public BubbleGuide setBubble(BubbleView bubble) {
        this.bubble = bubble;
        return this;
    }
}
