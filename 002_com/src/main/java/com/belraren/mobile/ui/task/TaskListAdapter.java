/*
 * Binds TaskInfo.Task entries to rows of one layout and handles their action button. Type 1 tasks
 * become special rows with a fire icon and a hidden button; other rows get text, a highlighted
 * progress fraction, and colours and icons chosen by status (1 claimable, 2 finished) and
 * award_type, with countdown or type 2 styling laid on top. A countdown's end time is kept per
 * task in countdownEnds, and a CountdownRunnable posted on the row ticks it each second, so
 * rebinding a scrolled row resumes instead of restarting. Taps log an analytics event, then either
 * call OnTaskActionListener for claimable tasks or route by link_type through UriRouter or
 * TaskTabNavigator.
 */
package com.belraren.mobile.ui.task;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.widgets.ListViewWrapper;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.AnimationHelper;
import app.util.ConfigManager;
import app.util.DensityUtils;
import app.util.UriRouter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class TaskListAdapter extends ListViewWrapper.ListAdapterBase<TaskListAdapter.TaskViewHolder> {
    /**
     * createViewHolder ignores the type, so normal and special rows share one layout;
     * getItemViewType returns normalType and specialType, which hold these same values.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_SPECIAL = 1;
    private List<TaskInfo.Task> tasks;
    /**
     * Countdown end times in elapsedRealtime milliseconds, keyed by task object; weak keys let
     * entries go once tasks from a replaced list are no longer referenced, and new task objects
     * start a fresh countdown.
     */
    private final Map<TaskInfo.Task, Long> countdownEnds = new WeakHashMap<>();
    private final int normalType = 0;
    private final int specialType = 1;
    private int itemIndex = 0;
    private OnTaskActionListener listener;
    private TaskTabNavigator tabNavigator;

    TaskListAdapter(int itemIndex, TaskTabNavigator tabNavigator) {
        this.itemIndex = itemIndex;
        this.tabNavigator = tabNavigator;
    }

    /**
     * Undoes styling a recycled holder may carry from an earlier row: backgrounds, button
     * drawable, description colour, and any countdown still posted on its countdown view.
     */
    private void resetItem(TaskViewHolder holder) {
        holder.itemView.setBackground(null);
        holder.itemBackground.setBackground(null);
        holder.actionView.setBackgroundResource(R.drawable.bg_btn_task_action);
        holder.descView.setTextColor(holder.descView.getResources().getColor(R.color.color_white));
        holder.countdownView.removeCallbacks(holder.countdownTask);
        holder.countdownView.setText("");
        holder.countdownTask = null;
    }

    /**
     * Returns true when the position is special and has been fully bound, so bindViewHolder must
     * stop there.
     */
    private boolean resetSpecialItem(TaskViewHolder holder, int position) {
        if(getItemViewType(position) == specialType) {
            bindSpecialItem(holder, position);
            return true;
        }
        return false;
    }

    /**
     * Requires a non-null list and an in-range position; only type 1 counts as special, while type
     * 2 tasks are bound as normal rows and styled later.
     */
    @Override
    public int getItemViewType(int position) {
        int type = normalType;
        if(tasks.get(position).type == 1) {
            type = specialType;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public TaskViewHolder createViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new TaskViewHolder(itemView);
    }

    /**
     * No divider on a countdown row, on the row just above a countdown row, or on the last row.
     * Example with three rows where row 1 counts down: row 0 is above it, row 1 counts down, row 2
     * is last, so none shows one.
     */
    private boolean shouldShowDivider(int position) {
        boolean shouldShow = false;
        TaskInfo.Task item = tasks.get(position);
        boolean current = hasCountdown(item);
        if(current) {
            return shouldShow;
        }
        int next = position + 1;
        if(next < getItemCount() && hasCountdown(tasks.get(next))) {
            return shouldShow;
        }
        shouldShow = position != getItemCount() - 1;
        return shouldShow;
    }

    @Override
    public void bindViewHolder(TaskViewHolder holder, int position) {
        // Special rows skip resetItem and all of the normal styling below.
        if(resetSpecialItem(holder, position)) {
            return;
        }
        TaskInfo.Task data = tasks.get(position);

        // The reset must come before styling so the status and countdown branches start from
        // defaults.
        resetItem(holder);
        holder.dividingLine.setVisibility(shouldShowDivider(position) ? View.VISIBLE : View.GONE);

        holder.titleView.setText(data.name);
        holder.descView.setText(data.description);
        holder.actionView.setText(data.action_wording);
        holder.actionView.setEnabled(true);

        //parse progress
        int slashIndx = TextUtils.isEmpty(data.progress)? -1 : data.progress.indexOf('/');
        // Colours the part before the first '/': progress "3/5" gives slashIndx 1 and highlights
        // "3". A leading '/', a missing '/', or empty progress leaves the progress text blank.
        if(slashIndx > 0) {
            SpannableString span = new  SpannableString(data.progress);
            int color = holder.progressView.getResources().getColor(R.color.task_primary_color_yellow);
            span.setSpan(new ForegroundColorSpan(color), 0, slashIndx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.progressView.setText(span);
        }else{
            holder.progressView.setText("");
        }

        // Status, link and id are copied at bind time, so the click handler acts on these values
        // even if the task's fields change before the tap.
        final int status = data.status;
        final int link_type = data.link_type;
        final String link_detail = data.link_detail;
        final long id = data.id;
        holder.actionView.setOnClickListener(view->{
            // A rapid second tap is dropped before any analytics event is logged.
            if(AnimationHelper.isDoubleClick()) return;

            Bundle b = new Bundle();
            b.putString("taskID", String.valueOf(id));
            b.putString("taskname", data.name);
            if (!StringUtils.isEmpty(data.progress)) {
                b.putString("progress", data.progress);
            }
            AppAnalytics.logEvent("mission_do", b);

            // Claimable tasks go to the listener with id and link type and never follow the link.
            if(status == 1) {
                if(listener != null) {
                    listener.onTaskAction(id, link_type);
                }
                return;
            }
            switch (link_type){
                case 0:
                    if(StringUtils.isEmpty(link_detail)) {
                        break;
                    }
                    String url = link_detail;
                    if(!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = ConfigManager.getInstance().getH5Domain() + link_detail;
                    }
                    UriRouter.open(view.getContext(), url);
                    break;
                case 1: //route
                    if(StringUtils.isEmpty(link_detail)) {
                        break;
                    }
                    UriRouter.open(view.getContext(), link_detail);
                    break;
                case 2:
                    // Asks the host to switch to tab index 2 instead of opening a link.
                    tabNavigator.navigateToTab(2);
                    break;
                default:break;
            }
        });

        // Status drives colours, icon and amount text; award_type 0 shows the amount truncated to
        // an integer, so 12.7 gives "+12", while other award types use DecimalFormat, so 1234.5
        // gives "+NT$1,234.5".
        switch (data.status){
            case 0:
                int whitecl = holder.actionView.getResources().getColor(R.color.color_white);
                holder.titleView.setTextColor(whitecl);
                if(data.award_type == 0) {
                    int cl = holder.actionView.getResources().getColor(R.color.task_primary_color_yellow);
                    holder.amountView.setTextColor(cl);
                    holder.amountView.setText(String.format(Locale.getDefault(), "+%d", (int) data.amount));
                    holder.icon.setImageResource(R.drawable.ico_coin_gold);
                }else{
                    int cl = holder.actionView.getResources().getColor(R.color.task_primary_color_orange);
                    holder.amountView.setTextColor(cl);
                    holder.amountView.setText(new DecimalFormat("+NT$,###.##").format(data.amount));
                    holder.icon.setImageResource(R.drawable.ic_red_envelope);
                }
                whitecl = holder.actionView.getResources().getColor(R.color.color_white);
                holder.actionView.setTextColor(whitecl);
                holder.actionView.setBackgroundResource(R.drawable.bg_btn_task_action);
                break;
            // The button label changes and the button switches to dark text on the yellow
            // drawable.
            case 1: //needs claim
                holder.actionView.setText("立即領取");
                whitecl = holder.actionView.getResources().getColor(R.color.color_white);
                holder.titleView.setTextColor(whitecl);
                if(data.award_type == 0) {
                    int cl = holder.actionView.getResources().getColor(R.color.task_primary_color_yellow);
                    holder.amountView.setTextColor(cl);
                    holder.amountView.setText(String.format(Locale.getDefault(), "+%d", (int) data.amount));
                    holder.icon.setImageResource(R.drawable.ico_coin_gold);
                }else{
                    int cl = holder.actionView.getResources().getColor(R.color.task_primary_color_orange);
                    holder.amountView.setTextColor(cl);
                    holder.amountView.setText(new DecimalFormat("+NT$,###.##").format(data.amount));
                    holder.icon.setImageResource(R.drawable.ic_red_envelope);
                }
                int blackcl = -13750480;
                holder.actionView.setTextColor(blackcl);
                holder.actionView.setBackgroundResource(R.drawable.bg_btn_task_action_yellow);
                break;
            // Finished tasks get a disabled button, a dimmed title and amount, and silver or grey
            // icons.
            case 2:
                holder.actionView.setText("已完成");
                whitecl = holder.actionView.getResources().getColor(R.color.color_white_opacity_50);
                holder.titleView.setTextColor(whitecl);
                holder.amountView.setTextColor(whitecl);
                whitecl = holder.actionView.getResources().getColor(R.color.task_primary_color_dark);
                holder.actionView.setTextColor(whitecl);
                holder.actionView.setEnabled(false);
                holder.actionView.setBackgroundResource(R.drawable.bg_btn_task_action_finished);
                if(data.award_type == 0) {
                    holder.amountView.setText(String.format(Locale.getDefault(), "+%d", (int) data.amount));
                    holder.icon.setImageResource(R.drawable.ico_coin_silver);
                }else{
                    holder.amountView.setText(new DecimalFormat("+NT$,###.##").format(data.amount));
                    holder.icon.setImageResource(R.drawable.ic_grey_envelope);
                }
                break;
            // Unknown statuses keep only the defaults set by resetItem.
            default:
                break;
        }
        // Applied after the status styling so countdown colours and backgrounds override it; a
        // task that counts down never gets the type 2 styling.
        if(hasCountdown(data)) {
            startCountdown(data, holder);
        }else if(isHighRewardTask(data)) {
            applyLunarEnvelope(holder, data);
        }
        // Runs last because it measures the button and amount with their final texts.
        adjustTitleWidth(holder);
    }

    private boolean isHighRewardTask(TaskInfo.Task task) {
        return task.type == 2;
    }

    /**
     * Clears countdown and texts itself instead of calling resetItem, and hides the button with
     * INVISIBLE so its space is kept.
     */
    private void bindSpecialItem(TaskViewHolder holder, int position) {
        TaskInfo.Task data = tasks.get(position);
        holder.dividingLine.setVisibility(shouldShowDivider(position) ? View.VISIBLE : View.GONE);
        holder.titleView.setText(data.name);
        holder.descView.setText(data.description);
        holder.countdownView.setText("");
        holder.progressView.setText("");
        holder.amountView.setText("");
        holder.icon.setImageResource(R.drawable.icon_fire_big);
        holder.actionView.setVisibility(View.INVISIBLE);
        holder.countdownView.removeCallbacks(holder.countdownTask);
        holder.countdownTask = null;
    }

    /**
     * measure(0, 0) uses unspecified specs, giving each view its natural width. Example: a 1080 px
     * screen with a 200 px button, a 150 px amount, 39 px padding and 225 px for the icon leaves
     * 466 px for the title.
     */
    private void adjustTitleWidth(TaskViewHolder holder) {
        int totalWidth = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        int padding = DensityUtils.dpToPx(13, holder.itemView.getContext());
        int iconWidth = DensityUtils.dpToPx(75, holder.itemView.getContext());
        holder.actionView.measure(0, 0);
        holder.amountView.measure(0,0);
        int consumeWidth = holder.actionView.getMeasuredWidth() + holder.amountView.getMeasuredWidth() + padding + iconWidth;
        totalWidth -= consumeWidth;
        holder.titleView.setMaxWidth(totalWidth);
    }

    private boolean hasCountdown(TaskInfo.Task task) {
        return task.countdown_sec > 0;
    }

    /**
     * The end time is fixed on a task's first bind and reused on rebinds; remaining seconds round
     * up, so 2,500 ms left gives (2,500 + 999) / 1,000 = 3, and an end time already passed gives
     * 0.
     */
    private void startCountdown(TaskInfo.Task task, TaskViewHolder holder) {
        int position = this.tasks.indexOf(task);
        long countdownSec = task.countdown_sec;
        if(countdownSec > 0) {
            Long endTime = countdownEnds.get(task);
            if(endTime == null) {
                // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so
                // a clock adjustment does not shift the countdown.
                endTime = SystemClock.elapsedRealtime() + countdownSec * 1000;
                countdownEnds.put(task, endTime);
            }
            long remaining = Math.max(0, (endTime - SystemClock.elapsedRealtime() + 999) / 1000);
            int color = holder.actionView.getResources().getColor(R.color.task_primary_color_yellow);
            holder.titleView.setTextColor(color);
            holder.actionView.setTextColor(color);
            holder.actionView.setBackgroundResource(R.drawable.bg_btn_border_yellow);
            // resetItem has already removed the holder's earlier runnable, so at most one
            // countdown ticks on this view.
            holder.countdownTask = new CountdownRunnable(holder.countdownView, remaining);
            holder.countdownView.post(holder.countdownTask);
            // Only the task at index 0 gets the first-row background; others, including a task
            // indexOf cannot find, get the middle one.
            holder.itemBackground.setBackgroundResource(position == 0 ? R.drawable.bg_task_item_countdown_first : R.drawable.bg_task_item_countdown_middle);
        }
    }

    /**
     * Fixed ARGB colours and an envelope background replace the status styling, and the amount is
     * reformatted with a different prefix and no plus sign.
     */
    private void applyLunarEnvelope(TaskViewHolder holder, TaskInfo.Task task) {
        int titleColor = 0xffffd5a5;
        int descColor = 0xffffdfbb;
        holder.titleView.setTextColor(titleColor);
        holder.descView.setTextColor(descColor);

        int actionTextColor = 0xff875125;
        holder.actionView.setTextColor(actionTextColor);

        holder.amountView.setText(new DecimalFormat("最高NT$,###.##").format(task.amount));

        holder.actionView.setBackgroundResource(R.drawable.bg_btn_task_action_lunar_envelope);

        holder.itemBackground.setBackgroundResource(R.drawable.bg_task_lunnar_envelope);
    }

    /**
     * Keeps the list reference as given; countdownEnds keeps entries only for tasks still
     * referenced elsewhere.
     */
    public void setTasks(List<TaskInfo.Task> tasks) {
        this.tasks = tasks;
        notifyDataChanged();
    }

    public void setOnTaskActionListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called only for tasks with status 1 when their button is tapped.
     */
    public interface OnTaskActionListener {
        void onTaskAction(long taskId, int linkType);
    }

    static class TaskViewHolder extends ListViewWrapper.ItemViewHolderBase {

        ImageView icon;
        View dividingLine;
        TextView titleView;
        TextView descView;
        TextView progressView;
        TextView countdownView;
        TextView actionView;

        TextView amountView;
        View itemBackground;
        /**
         * The runnable currently posted on countdownView, or null; resetItem and bindSpecialItem
         * use it to cancel ticks.
         */
        Runnable countdownTask;

        TaskViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.item_icon);
            dividingLine = view.findViewById(R.id.dividing_line);
            itemBackground = view.findViewById(R.id.item_bg);
            titleView = view.findViewById(R.id.item_title);
            amountView = view.findViewById(R.id.item_amount);
            descView = view.findViewById(R.id.item_desc);
            progressView = view.findViewById(R.id.item_progress);
            countdownView = view.findViewById(R.id.item_countdown);
            actionView = view.findViewById(R.id.item_action);
        }
    }

    private class CountdownRunnable implements Runnable {
        /**
         * Weak so a pending tick does not keep a detached TextView alive; run does nothing once it
         * is gone.
         */
        private WeakReference<TextView> viewRef;
        private long remainingSeconds;

        CountdownRunnable(TextView view, long sec) {
            this.viewRef = new WeakReference<>(view);
            this.remainingSeconds = sec;
        }

        @Override
        public void run() {
            TextView view = viewRef.get();
            if(view == null) {
                return;
            }
            // shows the remaining time as HH:MM:SS and ticks once per second
            int hour = (int)(remainingSeconds / 3600);
            // Example: 3725 seconds gives hour 1, rest 125, min 2, sec 5, shown as "01:02:05";
            // hours above 99 print all their digits.
            long rest = remainingSeconds % 3600;
            int min = (int) (rest / 60);
            long sec = rest % 60;
            String timeText = "";
            timeText += hour > 9 ? ""+hour : (hour > 0 ? "0"+hour : "00");
            timeText += min > 9 ? ":"+min : (min > 0 ? ":0"+min : ":00");
            timeText += sec > 9? ":"+sec : (sec > 0? ":0"+sec : ":00");
            view.setText(timeText);
            remainingSeconds--;
            // Stops reposting after zero is shown. A rebind cancels it earlier through removeCallbacks.
            if(remainingSeconds >= 0) {
                view.postDelayed(this, 1000);
            }
        }
    }
}
