package com.belraren.mobile.ui.task.dialog;

import android.content.Context;

import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

/**
 * The rules of the 28-day plan: watch 5 minutes a day, then claim the day's cash.
 */
public class TwentyEightTaskDetailDialog extends MessageDialog {

    public TwentyEightTaskDetailDialog(Context context) {
        super(context);
        setTitleAndMessageRes(R.string.task_28_days_rules_title, R.string.task_28_days_rules);
        setConfirmButton(R.string.confirm, v -> dismiss());
    }
}
