/*
 * One-shot layout listener that places the subtitle view inside its parent, using the parent's
 * size and the style and y_axis kept in the SubtitleLayoutListener.
 */
package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

class SubtitlePositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SubtitleLayoutListener layoutListener;

    SubtitlePositionListener(SubtitleLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onGlobalLayout() {
        layoutListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int parentWidth = ((View) layoutListener.view.getParent()).getWidth();
        final int parentHeight = ((View) layoutListener.view.getParent()).getHeight();

        // Highlight styles are centred horizontally; for example, parent 1000 and view 400 give x
        // = 300. Other styles sit at x = 0.
        final float x = CoverSubtitleUtils.isHighlightStyle(layoutListener.styleId) ? (parentWidth - layoutListener.view.getWidth()) / 2f : 0;
        layoutListener.view.setX(x);
        // y_axis is in thousandths of the parent height; for example, height 1600 and y_axis 250
        // give y = 400.
        layoutListener.view.setY(parentHeight * layoutListener.subtitle.y_axis / 1000);
    }
}
