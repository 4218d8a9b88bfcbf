/*
 * One-shot layout listener on the subtitle view's parent. After the first layout pass it makes the
 * view visible, then hands positioning to a SubtitlePositionListener once the view itself has been
 * laid out.
 */
package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.ui.record.view.CoverTextView;

final class SubtitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CoverTextView view;
    final String styleId;
    final CoverSubtitle subtitle;

    SubtitleLayoutListener(final CoverTextView editView, final String styleId, final CoverSubtitle subtitle) {
        this.view = editView;
        this.styleId = styleId;
        this.subtitle = subtitle;
    }

    @Override
    public void onGlobalLayout() {
        ((View) view.getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.setVisibility(View.VISIBLE);

        final ViewTreeObserver.OnGlobalLayoutListener listener = new SubtitlePositionListener(this);
        // Positioning waits for the view's own layout because it needs the view's measured width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
