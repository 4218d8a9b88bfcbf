/*
 * Full-screen panel for the 28-day task: a 7-column grid of day cells driven by
 * TwentyEightTaskAdapter, a progress bar of successful days, the received bonus and the
 * remaining-day count. It is built through Builder; in demo mode it shows fixed sample data and a
 * sign-in button instead of the manager's live task info. After a claim the adapter calls
 * onAwardChanged, which refreshes the bar and figures from the manager's task info, opens
 * MoneyArrivedSeeWalletDialog for today's claim and passes the result to the ResultListener. Other
 * buttons open the rules dialog, notification settings or login, or close the panel.
 */
package com.belraren.mobile.ui.task.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.task.TwentyEightTaskManager;
import com.belraren.mobile.ui.task.adapter.TwentyEightTaskAdapter;
import com.belraren.mobile.widgets.TwentyEightSeekBar;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.NotificationHelper;

import java.util.ArrayList;

public class TwentyEightTaskDialog extends Dialog implements View.OnClickListener, TwentyEightTaskAdapter.AwardListener, DialogInterface.OnShowListener {
    private static final String TAG = TwentyEightTaskDialog.class.getSimpleName();
    private Context context;
    /**
     * Set once from Builder. It picks the data source and decides which of the remind and sign-in
     * buttons stays visible.
     */
    private boolean demo;
    private TextView receiveMoneyText;
    private TextView remainDaysText;
    private TwentyEightSeekBar seekBar;
    private ResultListener listener;

    /**
     * Views are looked up and filled during construction, so the panel shows the task info as it
     * is now; later changes reach it only through onAwardChanged.
     */
    public TwentyEightTaskDialog(Context context, Builder builder) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.dialog_28_days_task);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        this.context = context;
        demo = builder.demo;
        initViews();
    }

    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.dialog_28_days_recycler_view);
        seekBar = findViewById(R.id.dialog_28_days_seek_bar);
        receiveMoneyText = findViewById(R.id.dialog_28_days_receive_money);
        remainDaysText = findViewById(R.id.dialog_28_days_title_remain_days);
        TextView activityDetailsText = findViewById(R.id.dialog_28_days_title_activity_detail);
        TextView activityDetailsIcon = findViewById(R.id.dialog_28_days_title_activity_detail_icon);
        TextView openRemindText = findViewById(R.id.dialog_28_days_open_remind);
        TextView signInText = findViewById(R.id.dialog_28_days_sign_in);
        ImageView dismissImage = findViewById(R.id.dialog_28_days_dismiss);

        activityDetailsText.setOnClickListener(this);
        activityDetailsIcon.setOnClickListener(this);
        signInText.setOnClickListener(this);
        dismissImage.setOnClickListener(this);

        // The remind link is offered only when notifications are off; demo mode hides it again
        // further down.
        if (!NotificationHelper.isNotificationEnabled()) {
            openRemindText.setVisibility(View.VISIBLE);
            openRemindText.setOnClickListener(this);
        }

        TwentyEightTaskInfo taskInfo = demo ? createDemoInfo() : TwentyEightTaskManager.getInstance().getTaskInfo();
        // Demo mode overrides the counters with 28 remaining days, 28 success days and no bonus,
        // whatever the sample list holds.
        if (demo) {
            taskInfo.remainingDays = 28;
            taskInfo.successDays = 28;
            taskInfo.receivedBonus = 0;
        }
        remainDaysText.setText(String.valueOf(taskInfo.remainingDays));
        // Example: a receivedBonus of 14 displays as "NT$ 14".
        String receiveBonus = "NT$ " + taskInfo.receivedBonus;
        receiveMoneyText.setText(receiveBonus);

        TwentyEightTaskAdapter adapter = new TwentyEightTaskAdapter(context);
        // Seven columns lay the 28 cells out as four rows of one week each.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView.setAdapter(adapter);
        adapter.setTaskInfo(taskInfo);
        // The listener fires only from the response to a later click, so setting it after
        // setTaskInfo is enough.
        adapter.setListener(this);

        // The bar starts at the success-day count and moves one day per successful claim in
        // onAwardChanged.
        seekBar.setCumulativeDays(taskInfo.getSuccessDay());
        if (demo) {
            openRemindText.setVisibility(View.GONE);
            seekBar.hideGiftContainer();
        } else {
            signInText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAwardChanged(boolean todayAward) {
        // The adapter updates the manager's task info before calling here, so these values already
        // include the claim. Example: remainingDays of 20 before the claim shows as 19.
        TwentyEightTaskInfo taskInfo = TwentyEightTaskManager.getInstance().getTaskInfo();
        seekBar.advanceOneDay();
        receiveMoneyText.setText("NT$ " + taskInfo.receivedBonus);
        remainDaysText.setText(String.valueOf(taskInfo.remainingDays));
        // Only today's claim opens the wallet dialog; a missed-day claim just updates the panel.
        if (todayAward) {
            MoneyArrivedSeeWalletDialog arrivedDialog = new MoneyArrivedSeeWalletDialog(context);
            arrivedDialog.show();
        }
        if (listener != null) {
            // The result listener is told after the panel is updated, with true only for today's
            // claim.
            listener.onResult(todayAward);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles one view given this listener in initViews; the remind case can fire
        // only when that view was made visible and clickable.
        switch (v.getId()) {
            case R.id.dialog_28_days_open_remind: {
                Bundle mixpanelBundle1 = new Bundle();
                mixpanelBundle1.putString("isnew", String.valueOf(1));
                AppAnalytics.logEvent("player_mission28_msgnotify_click", mixpanelBundle1);

                // Two events are logged per tap, one with isnew and one without parameters, before
                // the settings screen opens.
                AppAnalytics.logEvent("mission28_msgnotify_click", (Bundle) null);
                NavigationUtils.openNotificationSettings(context);
            }
            break;
            case R.id.dialog_28_days_title_activity_detail:
            case R.id.dialog_28_days_title_activity_detail_icon: {
                Bundle mixpanelBundle = new Bundle();
                mixpanelBundle.putString("isnew", String.valueOf(1));
                AppAnalytics.logEvent("player_mission28_rule_click", mixpanelBundle);
                AppAnalytics.logEvent("mission28_rule_click", (Bundle) null);
                // The rules dialog opens on top, and this panel stays open beneath it.
                new TwentyEightTaskDetailDialog(context).show();
            }
            break;
            case R.id.dialog_28_days_dismiss: {
                Bundle bundle = new Bundle();
                bundle.putString("isnew", String.valueOf(1));
                AppAnalytics.logEvent("player_mission28_panel_close", bundle);
                dismiss();
            }
            break;
            case R.id.dialog_28_days_sign_in: {
                // Sign-in is visible only in demo mode; it opens the login screen and closes the
                // panel.
                NavigationUtils.navigateToLogin(context);
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Logs the panel-shown event with isnew set to 1.
        Bundle mixpanelBundle = new Bundle();
        mixpanelBundle.putString("isnew", String.valueOf(1));
        AppAnalytics.logEvent("player_mission28_show", mixpanelBundle);
    }

    /**
     * Builds 28 sample days: day 1 not started, day 2 with progress id 2 and awardStatus 3, then
     * days 3 to 7 at 2, days 8 to 14 at 4, days 15 to 21 at 8 and days 22 to 28 at 16. With
     * todayIndex 1, getDayState makes day 2 expired and every other day upcoming, so no cell is
     * clickable.
     */
    private TwentyEightTaskInfo createDemoInfo() {
        TwentyEightTaskInfo info = new TwentyEightTaskInfo();
        info.todayIndex = 1;
        info.twentyEightList = new ArrayList<>();

        TwentyEightTaskInfo.DailyData day1 = new TwentyEightTaskInfo.DailyData();
        day1.money = 2;
        day1.progressId = 0;
        day1.awardStatus = 0;
        info.twentyEightList.add(day1);

        TwentyEightTaskInfo.DailyData day2 = new TwentyEightTaskInfo.DailyData();
        day2.money = 5;
        day2.progressId = 2;
        day2.awardStatus = 3;
        info.twentyEightList.add(day2);

        for (int i = 0; i < 5; i++) {
            TwentyEightTaskInfo.DailyData day = new TwentyEightTaskInfo.DailyData();
            day.money = 2;
            day.progressId = 0;
            day.awardStatus = 0;
            info.twentyEightList.add(day);
        }
        for (int i = 0; i < 7; i++) {
            TwentyEightTaskInfo.DailyData day = new TwentyEightTaskInfo.DailyData();
            day.money = 4;
            day.progressId = 0;
            day.awardStatus = 0;
            info.twentyEightList.add(day);
        }
        for (int i = 0; i < 7; i++) {
            TwentyEightTaskInfo.DailyData day = new TwentyEightTaskInfo.DailyData();
            day.money = 8;
            day.progressId = 0;
            day.awardStatus = 0;
            info.twentyEightList.add(day);
        }
        for (int i = 0; i < 7; i++) {
            TwentyEightTaskInfo.DailyData day = new TwentyEightTaskInfo.DailyData();
            day.money = 16;
            day.progressId = 0;
            day.awardStatus = 0;
            info.twentyEightList.add(day);
        }
        return info;
    }

    /**
     * Only demo can be set; build passes this builder to the constructor, which copies the flag.
     */
    public static class Builder {
        private boolean demo;

        public Builder setDemo(boolean demo) {
            this.demo = demo;
            return this;
        }

        public TwentyEightTaskDialog build(Context context) {
            return new TwentyEightTaskDialog(context, this);
        }
    }

    /**
     * Only one listener is held; a later call replaces it.
     */
    public void setResultListener(final ResultListener listener) {
        this.listener = listener;
    }

    /**
     * isComplete carries the adapter's todayAward flag, which is true only when today's cell was
     * claimed.
     */
    public interface ResultListener {
        void onResult(boolean isComplete);
    }
}
