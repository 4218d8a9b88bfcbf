/*
 * Full-screen dialog shown after a reward arrives, offering to invite friends. The constructor
 * sets the layout, stretches the window and fills the views from the task manager's current task
 * info, so that info must already include the claim when the dialog is built. The invite button
 * logs an event, opens the configured invite URL and closes the dialog; the close icon only closes
 * it.
 */
package com.belraren.mobile.ui.task.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.task.TwentyEightTaskManager;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;
import app.util.ConfigManager;
import app.util.UriRouter;

import java.util.Locale;

public class MoneyArrivedInviteFriendDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /**
     * setContentView comes first because populateViews looks up views in that layout. The figures
     * are read once here and do not refresh while the dialog is open.
     */
    public MoneyArrivedInviteFriendDialog(Context context) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.dialog_28_days_task_money_arrived_invite_friend);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Both sizes match the parent, so the dialog window fills the screen instead of
            // wrapping its content.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        this.context = context;

        populateViews();
    }

    private void populateViews() {
        TextView moneyNumberText = findViewById(R.id.dialog_28_days_money_arrived_money_number);
        TextView successDayText = findViewById(R.id.dialog_28_days_money_arrived_content_1_2_day);
        TextView tomorrowMoneyText = findViewById(R.id.dialog_28_days_money_arrived_content_1_2_tomorrow_money);
        TextView inviteFriendButton = findViewById(R.id.dialog_28_days_money_invite_friend_button);
        TextView seeComplete28 = findViewById(R.id.dialog_28_days_money_arrived_28_finished);
        ImageView dismissImage = findViewById(R.id.dialog_28_days_money_arrived_dismiss);
        LinearLayout contentLayoutContainer = findViewById(R.id.dialog_28_days_money_arrived_content_1_layout);

        inviteFriendButton.setOnClickListener(this);
        dismissImage.setOnClickListener(this);

        TwentyEightTaskInfo taskInfo = TwentyEightTaskManager.getInstance().getTaskInfo();
        // Amounts are cast to long before display, so a fractional value such as 5.9 would show as
        // 5.
        moneyNumberText.setText(String.valueOf((long) taskInfo.getTodayMoney()));
        successDayText.setText(String.valueOf((long) taskInfo.getSuccessDay()));
        // On the last day the block with tomorrow's money is hidden and the completion line,
        // formatted with the success-day count, takes its place; otherwise only tomorrow's amount
        // is filled in.
        if (taskInfo.isLastDay()) {
            contentLayoutContainer.setVisibility(View.GONE);
            seeComplete28.setVisibility(View.VISIBLE);
            seeComplete28.setText(String.format(Locale.US, context.getString(R.string.str_28_days_money_arrived_received_28_days), taskInfo.getSuccessDay()));
        } else {
            tomorrowMoneyText.setText(String.valueOf((long) taskInfo.getTomorrowMoney()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views given this listener are handled; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.dialog_28_days_money_invite_friend_button: {
                // This event is logged with no parameters, before leaving for the invite page.
                AppAnalytics.logEvent("mission28_getreward_success_invite_click", (Bundle) null);
                UriRouter.open(context, ConfigManager.getInstance().getInviteUrl());
                dismiss();
            }
            break;
            case R.id.dialog_28_days_money_arrived_dismiss: {
                dismiss();
            }
            break;
        }
    }
}
