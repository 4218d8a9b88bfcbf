/*
 * Shows the 28-day reward grid, one cell per entry in the task info's daily list, and lets the
 * user claim a day's money. setTaskInfo supplies the list and today's index. onBindViewHolder
 * turns each entry into one of six display states through getDayState and a next-day rule, then a
 * bind method styles the cell and sets or clears its click listener. A claim goes through
 * claimReward, which posts the progress id, updates the manager's shared task info in place,
 * rebinds the grid and tells the AwardListener. Today's cell is held in todayHolder, so the
 * manager's timer listener can rewrite its countdown text while the grid is in a window.
 */
package com.belraren.mobile.ui.task.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.task.TaskApi;
import com.belraren.mobile.ui.task.TwentyEightTaskManager;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.net.RetrofitClient;
import app.util.AppAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwentyEightTaskAdapter extends RecyclerView.Adapter<TwentyEightTaskAdapter.DayViewHolder> {
    private static final String TAG = "TwentyEightTaskAdapter";
    private Context context;
    /**
     * Replaced, not copied, by setTaskInfo, so it is the same list object the task info holds. It
     * starts empty, so getItemCount returns 0 before any data arrives.
     */
    private ArrayList<TwentyEightTaskInfo.DailyData> dailyList = new ArrayList<>();
    /**
     * Zero-based index of today in dailyList, compared directly with adapter positions; only
     * setTaskInfo sets it.
     */
    private long todayIndex;
    private static final int ICON_NORMAL = R.drawable.ic_28_days_normal;
    private static final int ICON_RECEIVED = R.drawable.ic_28_days_received;
    private static final int ICON_LIGHT = R.drawable.ic_28_days_light;
    private static final int COLOR_LIGHT = R.color.color_28_day_task_light;
    private static final int COLOR_WHITE = R.color.color_white;
    /**
     * Display states returned by getDayState; STATE_EXPIRED is also forced on the cell right after
     * today once today is received.
     */
    private static final int STATE_UPCOMING = 0;
    private static final int STATE_TODAY = 1;
    private static final int STATE_TODAY_CLAIMABLE = 2;
    private static final int STATE_MISSED = 3;
    private static final int STATE_RECEIVED = 4;
    private static final int STATE_EXPIRED = 5;
    private AwardListener listener;
    /**
     * Holder currently bound as today's cell, or null. bindTodayDay sets it, and it is cleared
     * whenever that holder is rebound, so timer text never lands on a recycled cell that now shows
     * another day.
     */
    private DayViewHolder todayHolder;
    /**
     * Only the text callback does work; onTaskFinished is left empty.
     */
    private final TwentyEightTaskManager.TaskListener timerListener = new TwentyEightTaskManager.TaskListener() {

        @Override
        public void onTaskFinished() {

        }

        @Override
        public void onTimerText(String error) {
            // post queues the text change on the view's UI thread, whatever thread calls
            // onTimerText.
            final DayViewHolder target = todayHolder;
            // With no today cell bound, the tick is dropped.
            if (target == null) {
                return;
            }
            target.tipText.post(() -> {
                // Checked again on the UI thread because the holder may have been rebound to
                // another day between the post and the run.
                if (target == todayHolder) {
                    target.tipText.setText(error);
                }
            });
        }
    };
    // The timer listener is registered only while the grid is on screen, so the singleton keeps
    // no adapter of a closed or replaced grid.
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            TwentyEightTaskManager.getInstance().addListener(timerListener);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            TwentyEightTaskManager.getInstance().removeListener(timerListener);
        }
    };

    /**
     * The context inflates cells and resolves the drawables, colors and strings used by every bind
     * method.
     */
    public TwentyEightTaskAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnAttachStateChangeListener(windowListener);
        // A RecyclerView that is already in a window does not fire onViewAttachedToWindow for the
        // listener added just above, so the timer listener is registered directly here.
        if (recyclerView.isAttachedToWindow()) {
            TwentyEightTaskManager.getInstance().addListener(timerListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnAttachStateChangeListener(windowListener);
        // The timer listener is removed whether or not the view is still in a window, so a
        // detached adapter stops getting ticks.
        TwentyEightTaskManager.getInstance().removeListener(timerListener);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_item_28_days, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        // Cleared first; bindTodayDay sets it again only if this position still resolves to today.
        if (todayHolder == holder) {
            todayHolder = null;
        }
        // Binds nothing before data arrives or past the list's end; the recycled holder then keeps
        // whatever it last showed.
        if (dailyList.size() > 0 && position < dailyList.size()) {
            // Day labels are one-based and two digits: position 0 gives "01", position 27 gives
            // "28".
            String dayIndex = (String.format(Locale.US, "%02d", position + 1));
            String money = String.valueOf(dailyList.get(position).money);
            int state = getDayState(dailyList.get(position), position);
            // 上面的狀態判斷沒有把明天的狀態算進去，這裡把它一起算上
            state = todayIndex + 1 == position ?
                    getDayState(dailyList.get((int) todayIndex), (int) todayIndex) == STATE_RECEIVED ?
                            STATE_EXPIRED : getDayState(dailyList.get(position), position) : state;
            // The cell right after today takes STATE_EXPIRED when today's entry is received, and
            // its own state otherwise. Example: todayIndex 3 and entry 3 with a nonzero progressId
            // and awardStatus 2 make cell 4, labelled "05", render as expired; if entry 3 still
            // has awardStatus 0, cell 4 keeps its own state, such as upcoming.
            switch (state) {
                case STATE_UPCOMING:
                    bindUpcomingDay(holder, dayIndex, money);
                    break;
                case STATE_TODAY:
                    bindTodayDay(holder, dayIndex, money);
                    break;
                case STATE_TODAY_CLAIMABLE:
                    bindClaimableDay(holder, dayIndex, money, position);
                    break;
                case STATE_MISSED:
                    bindMissedDay(holder, dayIndex, money, position);
                    break;
                case STATE_RECEIVED:
                    bindReceivedDay(holder, dayIndex, money);
                    break;
                case STATE_EXPIRED:
                    bindExpiredDay(holder, dayIndex, money);
                    break;
            }
        }
    }

    /**
     * Expired cells use the lit background and white text like today's cell, but hide the tip and
     * take no clicks.
     */
    private void bindExpiredDay(DayViewHolder holder, String day, String money) {
        holder.tipText.setVisibility(View.INVISIBLE);
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_LIGHT));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setText(money);
        // Clearing the listener matters because holders are recycled: one that last showed a
        // claimable day would otherwise keep its claim handler.
        holder.root.setOnClickListener(null);
    }

    /**
     * Upcoming days use the plain background with light text, no tip and no click.
     */
    private void bindUpcomingDay(DayViewHolder holder, String day, String money) {
        holder.tipText.setVisibility(View.INVISIBLE);
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_NORMAL));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setText(money);
        holder.root.setOnClickListener(null);
    }

    /**
     * Received days differ from upcoming ones only in the background drawable.
     */
    private void bindReceivedDay(DayViewHolder holder, String day, String money) {
        holder.tipText.setVisibility(View.INVISIBLE);
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_RECEIVED));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setText(money);
        holder.root.setOnClickListener(null);
    }

    /**
     * Lit and white like today's cell, but with the press-to-receive tip and a claim handler
     * instead of the countdown.
     */
    private void bindClaimableDay(DayViewHolder holder, String day, final String money, final int position) {
        // 未領取的，可以領取的日期
        holder.tipText.setVisibility(View.VISIBLE);
        holder.tipText.setText(context.getString(R.string.str_28_days_press_receive));
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_LIGHT));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setText(money);
        // position is captured at bind time and the progress id is read from dailyList on click.
        // The click event records today's one-based day, todayIndex + 1, not this cell's.
        holder.root.setOnClickListener(view -> {
            LogUtils.logWarn(TAG, "點按領取 : onClick...");
            Bundle mixpanelBundle = new Bundle();
            mixpanelBundle.putString("day", String.valueOf(todayIndex + 1));
            AppAnalytics.logEvent("mission28_getreward_click", mixpanelBundle);
            claimReward(String.valueOf(dailyList.get(position).progressId), position);
        });
    }

    /**
     * Same tip and claim handler as the claimable cell, but on the plain background with light
     * text, so a missed day looks unlit yet still accepts a claim.
     */
    private void bindMissedDay(DayViewHolder holder, String day, final String money, final int position) {
        // 未領取的，補領日期
        holder.tipText.setVisibility(View.VISIBLE);
        holder.tipText.setText(context.getString(R.string.str_28_days_press_receive));
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_NORMAL));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_LIGHT));
        holder.moneyText.setText(money);
        holder.root.setOnClickListener(view -> {
            LogUtils.logWarn(TAG, "點按領取 : onClick...");
            Bundle mixpanelBundle = new Bundle();
            mixpanelBundle.putString("day", String.valueOf(todayIndex + 1));
            AppAnalytics.logEvent("mission28_getreward_click", mixpanelBundle);
            claimReward(String.valueOf(dailyList.get(position).progressId), position);
        });
    }

    /**
     * Today's cell before it has a progress record: it shows the countdown, takes no clicks and
     * becomes the target of timer updates.
     */
    private void bindTodayDay(final DayViewHolder holder, String day, final String money) {
        // 今日
        holder.tipText.setVisibility(View.VISIBLE);
        // The remaining-time text is read here; the timer listener then updates it through todayHolder.
        holder.tipText.setText(TwentyEightTaskManager.getInstance().getRemainingTimeText());
        holder.backgroundView.setImageDrawable(context.getDrawable(ICON_LIGHT));
        holder.dayIndexText.setText(day);
        holder.moneyTitleText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setTextColor(context.getResources().getColor(COLOR_WHITE));
        holder.moneyText.setText(money);
        holder.root.setOnClickListener(null);
        // Only one holder is tracked; if today's state were bound at another position, timer
        // updates would move there.
        todayHolder = holder;
    }

    /**
     * The request is enqueued and the grid changes only when a response parses; nothing in the UI
     * shows a request in flight.
     */
    private void claimReward(String progressId, final int position) {
        RetrofitClient
                .getRetrofit()
                .create(TaskApi.class)
                .claimTwentyEightAward(progressId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                        try {
                            // Retrofit gives a null body for a non-success response, and then
                            // nothing changes.
                            if (response.body() != null) {
                                String body = response.body().string();
                                // A missing data or award_log key makes getJSONObject throw
                                // JSONException, which is caught below, so the task info is left
                                // untouched.
                                JSONObject object = new JSONObject(body).getJSONObject("data");
                                if (object != null) {
                                    JSONObject awardLog = object.getJSONObject("award_log");
                                    if (awardLog != null) {
                                        int awardStatus = awardLog.getInt("award_status");
                                        // Updates the manager's shared task info in place instead
                                        // of refetching: when award_status is 2, one more success
                                        // day, one fewer remaining day, and this day's money added.
                                        // Example: a bonus of 10 plus a day worth 4 gives 14.
                                        TwentyEightTaskInfo info = TwentyEightTaskManager.getInstance().getTaskInfo();
                                        if (awardStatus == 2) {
                                            info.successDays++;
                                            info.remainingDays--;
                                            info.receivedBonus += info.twentyEightList.get(position).money;
                                        }

                                        // The status is stored whatever its value, so a result
                                        // other than 2 also changes how this cell renders on the
                                        // next bind, following getDayState.
                                        info.twentyEightList.get(position).awardStatus = awardStatus;
                                        // Rebinds every cell from the updated info and points
                                        // dailyList at the manager's list.
                                        setTaskInfo(info);
                                        if (listener != null && awardStatus == 2) {
                                            // Only a claim that went through moves the bar and
                                            // tells of the money. True only for today's cell, so
                                            // the listener can tell today's claim from a missed-day
                                            // claim.
                                            listener.onAwardChanged(position == todayIndex);
                                        }
                                        // The success event carries the claimed cell's one-based
                                        // day, unlike the click event, which carries today's.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("day", String.valueOf(position + 1));
                                        AppAnalytics.logEvent("player_mission28_getreward_click", bundle);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Every read and parse step comes before the task info is modified, so
                            // an exception leaves the counts and statuses as they were.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network failure the grid is left as it was, and the cell stays
                    // clickable so the user can tap again.
                    @Override
                    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                    }
                });
    }

    // 依進度與領取狀態判斷該日的顯示狀態
    private int getDayState(TwentyEightTaskInfo.DailyData dailyData, int dayIdx) {
        // A zero progressId means the day has no progress record yet, so it is today or upcoming,
        // even at a position before today.
        if (dailyData.progressId == 0) {
            if (todayIndex == dayIdx) {
                return STATE_TODAY;
            } else
                return STATE_UPCOMING;
        } else if (dailyData.awardStatus == 0) {
            // A record with awardStatus 0 is unclaimed: claimable if it is today, a missed day to
            // make up otherwise.
            if (dayIdx == todayIndex) {
                return STATE_TODAY_CLAIMABLE;
            } else
                return STATE_MISSED;
        } else if (dailyData.awardStatus == 2) {
            // Status 2 is the same value that claimReward counts as a successful claim.
            return STATE_RECEIVED;
        }
        // Any other status, such as the 3 used in the demo data, renders as expired.
        return STATE_EXPIRED;
    }

    @Override
    public int getItemCount() {
        return dailyList.size();
    }

    /**
     * Takes the list by reference, stores today's index and redraws all cells; binding then sets
     * todayHolder again.
     */
    public void setTaskInfo(TwentyEightTaskInfo taskInfo) {
        this.dailyList = taskInfo.twentyEightList;
        this.todayIndex = taskInfo.todayIndex;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops the callbacks.
     */
    public void setListener(AwardListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the five views that each bind method styles, plus the item root, which receives the
     * click handler.
     */
    static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView tipText;
        ImageView backgroundView;
        TextView dayIndexText;
        TextView moneyTitleText;
        TextView moneyText;

        View root;

        public DayViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * The item layout must provide each of these ids, because the bind methods use every view
         * without null checks.
         */
        private void bindViews(final View itemView) {
            tipText = itemView.findViewById(R.id.tip_text_view);
            backgroundView = itemView.findViewById(R.id.item_background);
            dayIndexText = itemView.findViewById(R.id.item_day_index);
            moneyTitleText = itemView.findViewById(R.id.item_money_title);
            moneyText = itemView.findViewById(R.id.item_money);
            root = itemView;
        }
    }

    /**
     * Called after a successful claim has already updated the shared task info; todayAward is true
     * only when the claimed cell is today's.
     */
    public interface AwardListener {
        void onAwardChanged(boolean todayAward);
    }
}
