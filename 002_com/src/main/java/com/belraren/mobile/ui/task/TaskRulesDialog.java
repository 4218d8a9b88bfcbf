/*
 * Shows a centered dialog with a title and up to four rule lines taken from TaskInfo.TaskRules,
 * closed by its cancel icon.
 */
package com.belraren.mobile.ui.task;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.shortvideo.R;

import java.util.List;

/**
 * Everything is set up in the constructor, so the dialog is ready to show once built; rules must
 * not be null because its title is read at once.
 */
public class TaskRulesDialog extends Dialog {

    public TaskRulesDialog(@NonNull Context context, TaskInfo.TaskRules rules) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_task_luck_user_rules);

        ((TextView) findViewById(R.id.task_rules_title)).setText(rules.title);
        // The layout has exactly four rule rows; entries past the fourth are ignored, and if the
        // list is null or empty no row is touched, so all four keep their inflated content.
        List<String> ruleList = rules.desc;
        if (ruleList != null && !ruleList.isEmpty()) {
            setRuleItem(R.id.task_rules_first, rules.desc, 0);
            setRuleItem(R.id.task_rules_second, rules.desc, 1);
            setRuleItem(R.id.task_rules_third, rules.desc, 2);
            setRuleItem(R.id.task_rules_fourth, rules.desc, 3);
        }

        // Sizing the window to its content and centering it overrides the full-width default that
        // a dialog window may have.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        findViewById(R.id.iv_task_rules_cancel).setOnClickListener(v -> {
            dismiss();
        });

    }

    /**
     * A row is filled from rules[index] when that entry exists and hidden with GONE otherwise, so
     * a two-item list shows the first two rows and collapses the third and fourth.
     */
    private void setRuleItem(int textId, List<String> rules, int index) {
        if (rules != null && index < rules.size()) {
            ((TextView) findViewById(textId)).setText(rules.get(index));
        } else {
            findViewById(textId).setVisibility(View.GONE);
        }
    }

}
