/*
 * A vertical LinearLayout built in code, with three white text lines and a button. setLuckTask
 * fills these from one TaskInfo.LuckTask and keeps that task, and both click handlers read the
 * kept task. Tapping the description opens a TaskRulesDialog with toast_desc. The button passes
 * the task's id and type to the listener only while the status is STATUS_NOT_DRAW.
 * updateWeekNotice can be called again to redraw the countdown line from the same task.
 */
package com.belraren.mobile.ui.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.ui.task.TaskRulesDialog;

/**
 * The luck-user task card of the task tab: its name, description, the days left this week, the
 * rules, and a claim button while the award waits to be drawn.
 */
public class LuckUserTaskView extends LinearLayout {

    public interface LuckUserActionListener {
        void onAction(long id, int type);
    }

    /**
     * Milliseconds in one day: 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final TextView titleText;
    private final TextView descText;
    private final TextView weekText;
    private final Button actionButton;
    /**
     * Null until setLuckTask is called. Both click handlers check it, so earlier taps do nothing.
     */
    private TaskInfo.LuckTask luckTask;
    private LuckUserActionListener listener;

    public LuckUserTaskView(Context context) {
        this(context, null);
    }

    public LuckUserTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        descText = new TextView(context);
        weekText = new TextView(context);
        actionButton = new Button(context);
        addView(titleText);
        addView(descText);
        addView(weekText);
        addView(actionButton);
        for (TextView text : new TextView[]{titleText, descText, weekText}) {
            text.setTextColor(0xFFFFFFFF); // the task page is dark
        }
        descText.setOnClickListener(v -> {
            if (luckTask != null && luckTask.toast_desc != null) {
                new TaskRulesDialog(getContext(), luckTask.toast_desc).show();
            }
        });
        actionButton.setOnClickListener(v -> {
            // The status is checked again at tap time, even though the button is also disabled. A
            // missing listener makes the tap a no-op.
            if (luckTask != null && listener != null && luckTask.status == TaskInfo.Task.STATUS_NOT_DRAW) {
                listener.onAction(luckTask.id, luckTask.type);
            }
        });
    }

    public void setLuckUserActionListener(LuckUserActionListener listener) {
        this.listener = listener;
    }

    public void setLuckTask(TaskInfo.LuckTask task) {
        this.luckTask = task;
        // A null task clears the kept task but leaves the last texts on screen, and the handlers
        // then ignore taps.
        if (task == null) {
            return;
        }
        titleText.setText(task.name);
        descText.setText(task.description);
        boolean claimable = task.status == TaskInfo.Task.STATUS_NOT_DRAW;
        actionButton.setEnabled(claimable);
        if (task.button_message != null && !task.button_message.isEmpty()) {
            // button_message gives one label per status, indexed by status and capped at the last
            // entry. With three labels, status 5 uses index 2.
            actionButton.setText(task.button_message.get(Math.min(task.status, task.button_message.size() - 1)));
        } else {
            // With no labels, fixed text is used: one while claimable, another from
            // STATUS_FINISHED upward, and action_wording otherwise.
            actionButton.setText(claimable ? "立即領取" : (task.status >= TaskInfo.Task.STATUS_FINISHED ? "已完成" : task.action_wording));
        }
        updateWeekNotice();
    }

    /**
     * "還有%d天結束": the days left until the task's countdown runs out.
     */
    public void updateWeekNotice() {
        // When there is no task, or the countdown is zero or below, the line is emptied.
        if (luckTask == null || luckTask.countdown_sec <= 0) {
            weekText.setText("");
            return;
        }
        // Rounds up to whole days. For 90,000 s, (90,000,000 + 86,399,999) / 86,400,000 gives 2.
        // Exactly 86,400 s gives 1.
        long days = (luckTask.countdown_sec * 1000L + DAY_MS - 1) / DAY_MS;
        weekText.setText(String.format("還有%d天結束", days));
    }
}
