/*
 * Shows a full-width dialog with an uploaded video's details, its author's thirty-day figures,
 * contract state and four reward buttons. The constructor binds views and listeners, then renders
 * once with no data, leaving dashes, zero amounts and the loading view. setRewardInfo stores the
 * info, renders again and hides the loading view. A reward button tap sends the RewardListener the
 * configured amount for that button, the total limit, and whether today's rewards have reached the
 * daily limit.
 */
package com.belraren.mobile.ui.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belraren.mobile.model.internal.VideoRewardInfo;
import com.belraren.shortvideo.R;

import java.text.DecimalFormat;

public class VideoRewardDialog extends BaseDialog implements View.OnClickListener {

    private TextView makerNameView;
    private TextView uploadWayView;
    private TextView uploadTimeView;
    private TextView labelView;
    private TextView levelView;
    private TextView scoreView;
    private TextView rewardCountView;
    private TextView rewardAmountView;
    private TextView totalCountView;
    private TextView topCountView;
    private TextView videoRewardCountView;
    private TextView rewardGotAmountView;
    private TextView commentCountView;
    private TextView lastLoginView;
    private TextView contractStatusView;
    private TextView contractMoneyView;
    private TextView rewardBtn1;
    private TextView rewardBtn2;
    private TextView rewardBtn3;
    private TextView rewardBtn4;
    /**
     * Null until setRewardInfo; while null, reward taps are ignored and every text shows its
     * default.
     */
    private VideoRewardInfo rewardInfo;

    public VideoRewardDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_video_reward);
        if (null != getWindow()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(layoutParams);
        }
        bindViews();
        bindListeners();
        bindRewardInfo(context);
    }

    private void bindViews() {
        makerNameView = findViewById(R.id.txt_upload_maker_name);
        uploadWayView = findViewById(R.id.txt_upload_way_name);
        uploadTimeView = findViewById(R.id.txt_upload_time_value);
        labelView = findViewById(R.id.txt_video_label_value);
        levelView = findViewById(R.id.txt_video_level_value);
        scoreView = findViewById(R.id.txt_video_score_value);
        rewardCountView = findViewById(R.id.txt_video_reward_count_value);
        rewardAmountView = findViewById(R.id.txt_video_reward_amount_value);

        totalCountView = findViewById(R.id.txt_author_video_total_count);
        topCountView = findViewById(R.id.txt_author_level_top_count);
        videoRewardCountView = findViewById(R.id.txt_author_video_reward_count);
        rewardGotAmountView = findViewById(R.id.txt_author_reward_got_amount);
        commentCountView = findViewById(R.id.txt_author_video_comment_count);
        lastLoginView = findViewById(R.id.txt_author_last_login_time);

        contractStatusView = findViewById(R.id.txt_contract_status);
        contractMoneyView = findViewById(R.id.txt_contract_money);

        rewardBtn1 = findViewById(R.id.btn_reward1);
        rewardBtn2 = findViewById(R.id.btn_reward2);
        rewardBtn3 = findViewById(R.id.btn_reward3);
        rewardBtn4 = findViewById(R.id.btn_reward4);
    }

    private void bindListeners() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        rewardBtn1.setOnClickListener(this);
        rewardBtn2.setOnClickListener(this);
        rewardBtn3.setOnClickListener(this);
        rewardBtn4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for the close button, so only the four reward buttons reach the listener.
        int index = -1;
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_reward1:
                index = 0;
                break;
            case R.id.btn_reward2:
                index = 1;
                break;
            case R.id.btn_reward3:
                index = 2;
                break;
            case R.id.btn_reward4:
                index = 3;
                break;
        }

        if (index >= 0 && null != listener) {
            if (null != rewardInfo) {
                // A button with no matching reward_config entry reports 0: with 2 configured
                // amounts, buttons three and four both give 0.
                double amount = 0;
                if (null != rewardInfo.reward_config) {
                    if (index < rewardInfo.reward_config.size()) {
                        amount = rewardInfo.reward_config.get(index);
                    }
                }
                // The daily flag is true once today's amount reaches the limit, for example 1000
                // of 1000, not only when it goes past it.
                listener.onReward(amount, rewardInfo.reward_limit, rewardInfo.reward_amount_of_today >= rewardInfo.reward_daily_limit);
            }
        }
    }

    private void bindRewardInfo(Context context) {
        String labelText = "-";
        String upTime = "-";
        String upBy = "-";
        String upFrom = "-";
        String levelText = "-";
        String scoreText = "-";
        String countText = "-";
        String amount = "-";

        String videoText = "-";
        String topText = "-";
        String rewardCountText = "-";
        String rewardAmountText = "-";
        String commentText = "-";
        String loginText = "-";

        String contractStatus = "-";
        String contractAmount = "-";

        // These defaults are used when there is no info or fewer than four configured amounts; the
        // fourth keeps its non-amount label unless a fourth amount exists.
        String[] amountArr = new String[]{"NT$0", "NT$0", "NT$0", "其他"};
        if (null != rewardInfo) {
            DecimalFormat format = new DecimalFormat("NT$,###.##");
            if (null != rewardInfo.upload_info) {
                upBy = rewardInfo.upload_info.upload_by;
                upFrom = rewardInfo.upload_info.upload_from;
                upTime = rewardInfo.upload_info.upload_time;
            }

            if (null != rewardInfo.tag_info) {
                if (null != rewardInfo.tag_info.tags && rewardInfo.tag_info.tags.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins the tags with slashes, so [a, b, c] becomes a/b/c; a null or empty
                    // list keeps the dash.
                    for (int i = 0; i < rewardInfo.tag_info.tags.size(); i++) {
                        String tag = rewardInfo.tag_info.tags.get(i);
                        if (i != 0) {
                            tag = "/" + tag;
                        }
                        stringBuilder.append(tag);
                    }
                    labelText = stringBuilder.toString();
                }
                levelText = rewardInfo.tag_info.level;
                scoreText = rewardInfo.tag_info.current_score;
                countText = rewardInfo.tag_info.reward_times;
                // reward_amount is a string; a parsable value such as 1234.5 shows as 1,234.5, and
                // anything else is shown unchanged.
                amount = formatAmount(new DecimalFormat(",###.##"), rewardInfo.tag_info.reward_amount);
            }
            if (null != rewardInfo.author_info) {
                // Each author count gets the thirty-day suffix resource appended.
                String suffix = context.getResources().getString(R.string.internal_thirty_days);
                videoText = rewardInfo.author_info.recording_count + suffix;
                topText = rewardInfo.author_info.level_1_count + suffix;
                rewardCountText = rewardInfo.author_info.rewarded_count + suffix;
                rewardAmountText = rewardInfo.author_info.rewarded_amount + suffix;
                commentText = rewardInfo.author_info.comments_count + suffix;
                loginText = rewardInfo.author_info.last_login;

                int resId = rewardInfo.author_info.is_signing_user ? R.string.internal_author_already_contract : R.string.internal_author_contract_not_yet;
                contractStatus = context.getResources().getString(resId);

                contractAmount = rewardInfo.author_info.contract_amount;
            }
            if (null != rewardInfo.reward_config && rewardInfo.reward_config.size() > 0) {
                // Only the first four configured amounts are used, each formatted with the NT$
                // prefix, grouping and up to two decimals, so 1500 gives NT$1,500.
                for (int i = 0; i < rewardInfo.reward_config.size() && i < amountArr.length; i++) {
                    amountArr[i] = format.format(rewardInfo.reward_config.get(i));
                }
            }

            // The loading view is hidden only once info is present, so it stays visible after the
            // constructor's first render.
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        }

        makerNameView.setText(upBy);
        uploadWayView.setText(upFrom);
        uploadTimeView.setText(upTime);
        labelView.setText(labelText);
        levelView.setText(levelText);
        scoreView.setText(scoreText);
        rewardCountView.setText(countText);
        rewardAmountView.setText(amount);
        totalCountView.setText(videoText);
        topCountView.setText(topText);
        videoRewardCountView.setText(rewardCountText);
        rewardGotAmountView.setText(rewardAmountText);
        commentCountView.setText(commentText);
        lastLoginView.setText(loginText);
        contractStatusView.setText(contractStatus);
        contractMoneyView.setText(contractAmount);
        rewardBtn1.setText(amountArr[0]);
        rewardBtn2.setText(amountArr[1]);
        rewardBtn3.setText(amountArr[2]);
        rewardBtn4.setText(amountArr[3]);
    }

    /**
     * Any exception from parsing or formatting, including one from a null string, falls back to
     * the raw value.
     */
    private String formatAmount(DecimalFormat format, String amount) {
        try {
            return format.format(Double.valueOf(amount).doubleValue());
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * Takes a context for resource strings and rebuilds every view text from the new info; passing
     * null resets the texts to their defaults without hiding the loading view.
     */
    public void setRewardInfo(Context context, VideoRewardInfo info) {
        rewardInfo = info;
        bindRewardInfo(context);
    }

    /**
     * totalLimit carries reward_limit unchanged, while exceedDailyLimit is computed in onClick.
     */
    interface RewardListener {
        void onReward(double amount, double totalLimit, boolean exceedDailyLimit);
    }

    private RewardListener listener;

    /**
     * Not chainable; without a listener, reward taps do nothing.
     */
    public void setListener(RewardListener l) {
        listener = l;
    }
}
