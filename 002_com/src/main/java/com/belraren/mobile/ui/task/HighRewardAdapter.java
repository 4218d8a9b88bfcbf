/*
 * Renders a list of HighRewardInfo rows, each showing one of four action views chosen by its
 * status: 0 start, 1 progress, 2 draw, 3 done. bindViewHolder picks the view and wires its click,
 * then applyState hides the other three, swaps the description and count texts, and starts or
 * stops a pulsing animation on the start view. Rewards come from setRewards, and clicks go to the
 * HighRewardListener registered through setOnHighRewardListener. Holders are reused, so applyState
 * resets visibility and animation on each bind with a known status rather than relying on earlier
 * state.
 */
package com.belraren.mobile.ui.task;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.belraren.mobile.model.task.HighRewardInfo;
import com.belraren.mobile.widgets.ListViewWrapper;
import com.belraren.shortvideo.R;

import java.util.List;

public class HighRewardAdapter extends ListViewWrapper.ListAdapterBase<HighRewardAdapter.HighRewardViewHolder> {
    /**
     * Held by reference, not copied; null means an empty list, since getItemCount then reports 0.
     */
    private List<HighRewardInfo> rewards;

    /**
     * May be null; click handlers check it at click time, so a listener set after binding still
     * receives clicks.
     */
    private HighRewardListener listener;

    @Override
    public int getItemCount() {
        return rewards != null ? rewards.size() : 0;
    }

    @Override
    public HighRewardViewHolder createViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_high_reward, parent, false);
        return new HighRewardViewHolder(view);
    }

    @Override
    public void bindViewHolder(HighRewardViewHolder holder, int position) {
        // Assumes setRewards has supplied a non-null list; getItemCount returning 0 for null keeps
        // the list from asking for any position.
        HighRewardInfo reward = rewards.get(position);
        int status = reward.status;
        int linkType = reward.link_type;
        String linkDetail = reward.link_detail;
        String linkAction = reward.link_action;

        // Statuses outside 0 to 3 leave the holder as it was, including views and texts from an
        // earlier row it was bound to.
        switch (status){
            case 0: //start
                applyState(holder, reward, holder.startView);
                holder.startView.setOnClickListener(v -> {
                    if(listener != null) {
                        listener.onStartClick(v);
                    }
                });
                break;
            case 1: //progress
                // The progress view carries its own title and subtitle, filled with action_wording
                // and day_count on each progress bind.
                applyState(holder, reward, holder.progressView);
                ((TextView)holder.progressView.findViewById(R.id.item_action_title)).setText(reward.action_wording);
                ((TextView)holder.progressView.findViewById(R.id.item_action_subtitle)).setText(String.format("進度%s", reward.day_count));
                break;
            case 2: //draw
                applyState(holder, reward, holder.drawView);
                // Passes null as the URL argument; no link field of the reward reaches the
                // listener here.
                holder.drawView.setOnClickListener(v -> {
                    if(listener != null) {
                        listener.onDrawClick(null);
                    }
                });
                break;
            case 3://done
                applyState(holder, reward, holder.doneView);
                break;
            default:break;
        }
    }

    /**
     * Makes viewToVisible the only visible one of the four action views, then sets up either the
     * start layout or the count layout, and sets the title in both cases.
     */
    private void applyState(HighRewardViewHolder holder, HighRewardInfo reward, View viewToVisible) {

        View[] views = {
                holder.startView, //0
                holder.progressView,//1
                holder.drawView,//2
                holder.doneView//3
        };
        for (View view: views) {
            view.setVisibility(view == viewToVisible ? View.VISIBLE : View.GONE);
        }
        // The start layout shows the start text and description and hides both count lines; every
        // other state does the opposite.
        if(holder.startView == viewToVisible) {
            holder.startTextView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.dayCountView.setVisibility(View.GONE);
            holder.coinCountView.setVisibility(View.GONE);

            // Pulses between 95% and 105% of size around the view's centre, 750 ms each way,
            // reversing forever until cleared.
            ScaleAnimation animation = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(750);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());

            holder.startView.startAnimation(animation);

        }else {
            // Needed because a reused holder that last showed the start state would otherwise keep
            // pulsing.
            holder.startView.clearAnimation();
            holder.startTextView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
            holder.dayCountView.setVisibility(View.VISIBLE);
            holder.coinCountView.setVisibility(View.VISIBLE);
            int start = 0, end = 0;
            String dayCountText = String.format("連續完成天數：%s", reward.day_count);
            // Example: day_count "3/7" gives a text where start is the index of the full-width
            // colon and end the index of '/', so the span from start + 1 to end colours just "3".
            // Without a '/' both stay 0 and no span is set.
            if(dayCountText.contains("：") && dayCountText.contains("/")) {
                start = dayCountText.indexOf('：');
                end = dayCountText.indexOf('/');
            }
            SpannableString dayCountSpan = new SpannableString(dayCountText);
            if(start < end) {
                dayCountSpan.setSpan(new ForegroundColorSpan(0xfff58643), start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.dayCountView.setText(dayCountSpan);
            start = 0;
            end = 0;
            // Same highlighting keyed on the full-width opening parenthesis: coin_count "2/5"
            // colours "2", while the part from '/' onward keeps the default colour.
            String coinCount = String.format("今日完成情況：已達成（%s）", reward.coin_count);
            if(coinCount.contains("（") && coinCount.contains("/")) {
                start = coinCount.indexOf('（');
                end = coinCount.indexOf('/');
            }
            SpannableString coinCountSpan = new SpannableString(coinCount);
            if(start < end) {
                coinCountSpan.setSpan(new ForegroundColorSpan(0xfff58643), start +1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.coinCountView.setText(coinCountSpan);
        }
        holder.titleView.setText(reward.title);
    }

    /**
     * Replaces the list reference and asks the base adapter to rebind; passing null empties the
     * list.
     */
    public void setRewards(List<HighRewardInfo> rewards) {
        this.rewards = rewards;
        notifyDataChanged();
    }

    public void setOnHighRewardListener(HighRewardListener listener) {
        this.listener = listener;
    }

    /**
     * onDrawClick receives null from this adapter; onStartClick receives the start view that was
     * tapped.
     */
    public interface HighRewardListener {
        void onStartClick(View view);
        void onDrawClick(String url);
    }

    /**
     * Looks up every child view once at construction so binds don't search the hierarchy again.
     */
    public static class HighRewardViewHolder extends ListViewWrapper.ItemViewHolderBase {

        TextView titleView;
        TextView descView;
        TextView dayCountView;
        TextView coinCountView;
        TextView startTextView;
        View startView;
        View progressView;
        View drawView;
        View doneView;

        public HighRewardViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            descView = itemView.findViewById(R.id.item_desc);
            dayCountView = itemView.findViewById(R.id.item_day_count);
            coinCountView = itemView.findViewById(R.id.item_coin_count);
            startTextView = itemView.findViewById(R.id.item_action_start_text);
            startView = itemView.findViewById(R.id.item_action_start);
            progressView = itemView.findViewById(R.id.item_action_progress);
            drawView = itemView.findViewById(R.id.item_action_draw);
            doneView = itemView.findViewById(R.id.item_action_done);
        }
    }
}
