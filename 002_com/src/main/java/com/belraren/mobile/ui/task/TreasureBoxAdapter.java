/*
 * Binds a list of TreasureBoxInfo rows for ListViewWrapper, each showing collected and remaining
 * gold, a progress bar, and a box icon with a coin label per milestone node. Icons and labels are
 * placed along the bar by computing a horizontal bias from the node's coin value relative to
 * max_gold. Only boxes in status 1 are clickable, and they report the row's taskId to the listener
 * set with setListener.
 */
package com.belraren.mobile.ui.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belraren.mobile.model.task.TreasureBoxInfo;
import com.belraren.mobile.widgets.ListViewWrapper;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.List;

/**
 * Items come from setTreasureBoxes; with no list set the adapter reports zero items.
 */
public class TreasureBoxAdapter extends ListViewWrapper.ListAdapterBase<TreasureBoxAdapter.TreasureBoxViewHolder> {

    /**
     * Called when the user taps a box that is ready to open (node status 1), with that row's
     * taskId.
     */
    public interface TreasureBoxListener {
        void onTaskSelected(long taskId);
    }

    // list data
    private List<TreasureBoxInfo> treasureBoxes;

    /**
     * Optional; taps are ignored while it is null.
     */
    private TreasureBoxListener listener;

    @Override
    public int getItemCount() {
        if (treasureBoxes != null) {
            return treasureBoxes.size();
        }
        return 0;
    }

    @Override
    public TreasureBoxViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_task_treasure_box, viewGroup, false);
        return new TreasureBoxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TreasureBoxViewHolder treasureBoxViewHolder, int position) {
        // Safe only because getItemCount returns the size of this same list, so position is always
        // in range.
        TreasureBoxInfo data = treasureBoxes.get(position);

        // Both gold values are truncated to int, and total becomes the progress bar maximum and
        // the divisor for node positions.
        int total = (int) data.max_gold;
        int value = (int) data.already_got;
        treasureBoxViewHolder.todayValueView.setText(String.valueOf(value));
        // Remaining is clamped at zero, so already_got above max_gold shows 0 rather than a
        // negative number.
        treasureBoxViewHolder.remainValueView.setText(String.valueOf(Math.max(0, total - value)));
        treasureBoxViewHolder.progressBar.setMax(total);
        treasureBoxViewHolder.progressBar.setProgress(value);

        // Recycled holders still carry the previous row's icons and labels, so both containers are
        // emptied before the nodes are added again.
        treasureBoxViewHolder.iconContainer.removeAllViews();
        treasureBoxViewHolder.coinContainer.removeAllViews();
        // Measured in dp and converted inside computeProgressFraction, where it is used as the
        // icon's half width.
        int iconSize = 62;
        for (int i = 0; data.nodes != null && i < data.nodes.size(); i++) {
            TreasureBoxInfo.Node node = data.nodes.get(i);
            // Position of the node along the bar, e.g. coin 200 with total 1000 gives 0.2.
            float percent = node.coin / (float) total;
            float bias = computeProgressFraction(treasureBoxViewHolder.itemView.getContext(), iconSize, percent);

            ConstraintLayout.LayoutParams clp = createLayoutParams(bias);
            // create
            if (node.status == 1) {
                // Status 1 shows a closed box that reacts to taps; status 2 shows an opened box
                // with no click handler, and any other status shows a dimmed closed box.
                View iconContainer = LayoutInflater.from(treasureBoxViewHolder.itemView.getContext()).inflate(R.layout.item_task_tbox_closing, null);
                treasureBoxViewHolder.iconContainer.addView(iconContainer, clp);
                iconContainer.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onTaskSelected(data.taskId);
                    }
                });
            } else if (node.status == 2){
                View iconContainer = LayoutInflater.from(treasureBoxViewHolder.itemView.getContext()).inflate(R.layout.item_task_tbox_opened, null);
                treasureBoxViewHolder.iconContainer.addView(iconContainer, clp);
            } else {
                // not done
                View iconContainer = LayoutInflater.from(treasureBoxViewHolder.itemView.getContext()).inflate(R.layout.item_task_tbox_closing_dim, null);
                treasureBoxViewHolder.iconContainer.addView(iconContainer, clp);
            }

            // The coin label gets fresh LayoutParams with the same bias, so it sits directly under
            // its icon in the second container.
            View coinContainer = LayoutInflater.from(treasureBoxViewHolder.itemView.getContext()).inflate(R.layout.item_task_tbox_coin_value, null);
            TextView txtCoinValue = coinContainer.findViewById(R.id.txt_tbox_coin_value);
            txtCoinValue.setText(String.valueOf(node.coin));

            treasureBoxViewHolder.coinContainer.addView(coinContainer, createLayoutParams(bias));
        }
    }

    /**
     * Converts a bar fraction into a ConstraintLayout bias that accounts for icon width and side
     * margins. Assuming 3 px per dp on a 1080 px screen: totalWidth 870, iconHalfWidth 186, margin
     * 60; for percent 0.2, leftWidth = 174 - 93 + 60 = 141 (the halving is integer division) over
     * 870 - 186 + 120 = 804, giving about 0.175. The result is clamped to 0..1.
     */
    private float computeProgressFraction(Context context, float iconSize, float percent) {
        int totalWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(70, context);
        int iconHalfWidth = DensityUtils.dp2px(iconSize, context);
        int iconOccupiedMargin = DensityUtils.dp2px(20, context);
        float percentWidth = percent * totalWidth;
        float leftWidth = percentWidth - iconHalfWidth / 2  + iconOccupiedMargin;
        float fraction = leftWidth / (totalWidth - iconHalfWidth + iconOccupiedMargin * 2);
        return Math.min(1, Math.max(0, fraction));
    }

    /**
     * Pinning the view to both the left and right edges of the parent lets horizontalBias slide it
     * between them (0 = far left, 1 = far right); it also sits on the bottom edge. A new object is
     * made per call because each child view needs its own params.
     */
    private ConstraintLayout.LayoutParams createLayoutParams(float bias) {
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        clp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        clp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        clp.horizontalBias = bias;
        return clp;
    }

    /**
     * Replaces the whole list and rebinds every row; the list is kept by reference, not copied.
     */
    public void setTreasureBoxes(List<TreasureBoxInfo> value) {
        treasureBoxes = value;
        notifyDataSetChanged();
    }

    public void setListener(TreasureBoxListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views at creation so binding does not search the hierarchy again.
     */
    public static class TreasureBoxViewHolder extends ListViewWrapper.ItemViewHolderBase {

        TextView todayValueView;
        TextView remainValueView;
        ProgressBar progressBar;
        ConstraintLayout iconContainer;
        ConstraintLayout coinContainer;

        public TreasureBoxViewHolder(View itemView) {
            super(itemView);
            todayValueView = itemView.findViewById(R.id.txt_tbox_today_value);
            remainValueView = itemView.findViewById(R.id.txt_tbox_remain_value);
            progressBar = itemView.findViewById(R.id.pbar_task_tbox);
            iconContainer = itemView.findViewById(R.id.v_tbox_icons);
            coinContainer = itemView.findViewById(R.id.v_tbox_coins);
        }
    }

}
