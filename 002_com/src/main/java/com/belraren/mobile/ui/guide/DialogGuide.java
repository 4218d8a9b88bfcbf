/*
 * Dialog counterpart of the popup guide template. Its shown flag is persisted through
 * SimpleGuideBase, so unlike GuideBase subclasses it does not treat returning users as already
 * shown.
 */
package com.belraren.mobile.ui.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

public abstract class DialogGuide extends SimpleGuideBase {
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

        // Dismissing the dialog ends the coordinator hold begun just above.
        createDialog(context).setOnDismissListener(this::onDialogDismissed);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        GuideCoordinator.end();
        onDismissed();
    }

    @NonNull
    protected abstract Dialog createDialog(Context context);

    protected void onDismissed() {
    }
}
