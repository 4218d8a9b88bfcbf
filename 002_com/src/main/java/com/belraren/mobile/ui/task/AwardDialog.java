/*
 * Keeps the activity so it can read string resources. The setAward method, called before show,
 * sets the message and the confirm button on the wrapped MessageDialog.
 */
package com.belraren.mobile.ui.task;

import android.app.Activity;

import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

/**
 * Shows the award just claimed: coins, or cash in NT$.
 */
public class AwardDialog {

    private final Activity activity;
    private final MessageDialog dialog;

    public AwardDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new MessageDialog(activity);
    }

    public AwardDialog setAward(String amount, boolean isCash) {
        // The amount arrives as text and goes into the cash or coin string unchanged.
        dialog.setMessage(activity.getString(isCash ? R.string.task_award_cash : R.string.task_award_coin, amount))
                .setConfirmButton(R.string.confirm, v -> dialog.dismiss());
        return this;
    }

    public void show() {
        dialog.show();
    }
}
