/*
 * Template for guides shown as a PopupWindow: show() skips while the coordinator is blocked or the
 * guide was already shown, otherwise marks it shown and displays the subclass's popup.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

public abstract class BasePopupGuide extends GuideBase {
    private void handleDismiss() {
        GuideCoordinator.end();
        onDismissed();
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
        GuideCoordinator.begin();

        // The dismiss listener pairs this begin() with the end() in handleDismiss.
        createPopup(context).setOnDismissListener(this::handleDismiss);
    }

    @NonNull
    protected abstract PopupWindow createPopup(Context context);

    protected void onDismissed() {
    }
}
