/*
 * Builds a one-button MessageDialog when constructed, with the amount formatted into its message.
 * The show method only displays it.
 */
package com.belraren.mobile.ui.task;

import android.app.Activity;

import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import java.text.DecimalFormat;

/**
 * Says that a cash award (NT$) has reached the wallet.
 */
public class AwardArrivedDialog {

    private final MessageDialog dialog;

    public AwardArrivedDialog(Activity activity, double amount) {
        dialog = new MessageDialog(activity);
        // The pattern "0.##" drops trailing zeros and keeps at most two decimals, so 12.0 shows as
        // 12 and 3.456 as 3.46.
        dialog.setMessage(activity.getString(R.string.task_award_arrived, new DecimalFormat("0.##").format(amount)))
                .setConfirmButton(R.string.confirm, v -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }
}
