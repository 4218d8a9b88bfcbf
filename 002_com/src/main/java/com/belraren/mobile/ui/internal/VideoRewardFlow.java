/*
 * Runs the tipping sequence for one video. When the VideoRewardManager check passes, it shows a
 * VideoRewardDialog at once, loads the recording's reward info into it and waits for the user's
 * choice. A fixed comment price is confirmed in a message dialog; otherwise an amount dialog asks
 * for a sum up to the tip price. Either way, the sum is checked against today's limit before
 * reward posts the tip. On success, the RewardListener receives the video. Cancelling the dialog
 * disposes the pending info request.
 */
package com.belraren.mobile.ui.internal;

import android.content.Context;
import android.text.TextUtils;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicReference;

public class VideoRewardFlow {
    private Context context;
    private VideoInfo video;
    private RewardListener listener;

    public interface RewardListener {
        void onRewarded(VideoInfo video);
    }

    public VideoRewardFlow(Context context, VideoInfo video) {
        this.context = context;
        this.video = video;
    }

    public VideoRewardFlow setListener(RewardListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // If the session lacks the required bit, nothing is shown and no request is made.
        if (!VideoRewardManager.getInstance().check()) {
            return;
        }

        // The cancel listener is registered before the request's Disposable exists, so the
        // Disposable is passed through this holder; until the request is subscribed it is null,
        // and cancelling does nothing.
        AtomicReference<Disposable> cancelReference = new AtomicReference<>();

        final VideoRewardDialog dialog = new VideoRewardDialog(context);
        dialog.show();
        dialog.setOnCancelListener(dialogInterface -> {
            if (cancelReference.get() != null) {
                cancelReference.get().dispose();
            }
        });

        VideoRewardManager.getInstance().fetchRewardInfo(video.recording_id)
                .doOnSubscribe(cancelReference::set)
                .subscribe(info -> {
                    if (context == null) {
                        return;
                    }
                    dialog.setRewardInfo(context, info);
                    // When exceeded is set, only a toast is shown; otherwise the total tipped
                    // today and the daily limit from the same info are passed on.
                    dialog.setListener((commentAmount, tipAmount, exceeded) -> {
                        if (exceeded) {
                            ToastUtils.showCustomShortMessage("今日打賞總金額已達上限");
                        } else {
                            showRewardOptions(dialog, commentAmount, tipAmount, info.reward_amount_of_today, info.reward_daily_limit);
                        }
                    });
                }, (errorCode, error) -> {
                    ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                });
    }

    private void showRewardOptions(VideoRewardDialog rewardDialog, double commentPrice, double tipPrice, double amountDay, double limitDay) {
        if (context == null) {
            return;
        }
        // The pattern groups thousands and keeps at most two decimals, so amountDay 1234.5 with
        // limitDay 2000 prints "1,234.5" and "765.5".
        DecimalFormat format = new DecimalFormat(",###.##");
        // 超過每日打賞上限時顯示的提示
        String limitString = String.format("今日累計打賞金額NT$%s，最多還能打賞NT$%s",
                format.format(amountDay), format.format(limitDay - amountDay));

        // A positive commentPrice is a fixed price to confirm; zero or less falls through to free
        // amount entry capped at tipPrice.
        if (commentPrice > 0) {
            new MessageDialog(context).setMessage(new DecimalFormat("確認打賞NT$,###.##").format(commentPrice))
                    .setCancelAndConfirm(R.string.cancel, null, R.string.confirm, view -> {
                        // 檢查是否超過每日打賞上限
                        if (amountDay + commentPrice > limitDay) {
                            // The limit test is strict, so a tip that reaches the limit exactly is
                            // allowed: 1500 plus 500 against a limit of 2000 is not over, and the
                            // tip goes ahead.
                            ToastUtils.showCustomLongMessage(limitString);
                        } else {
                            reward(rewardDialog, commentPrice);
                        }
                    }).show();
        } else {
            // 打賞
            VideoRewardAmountDialog dialog = new VideoRewardAmountDialog(context);
            dialog.setMaxAmount(tipPrice)
                    .setListener((rewardAmountDialog, amount) -> {
                        // 檢查是否超過每日打賞上限
                        if (amountDay + amount > limitDay) {
                            // On this path the amount dialog stays open so that a smaller amount
                            // can be entered; it is dismissed only right before the tip is posted.
                            ToastUtils.showCustomLongMessage(limitString);
                        } else {
                            rewardAmountDialog.dismiss();
                            reward(rewardDialog, amount);
                        }
                    }).show();
        }
    }

    private void reward(VideoRewardDialog rewardDialog, double amount) {
        VideoRewardManager.getInstance().tipRecording(video.recording_id, amount)
                .subscribe(info -> {
                    // An empty error_message means the tip went through; otherwise the server's
                    // message is shown and the reward dialog stays open.
                    if (TextUtils.isEmpty(info.error_message)) {
                        rewardDialog.dismiss();
                        if (listener != null) {
                            // reward_message is copied onto the video only when a listener is set,
                            // right before that listener is notified.
                            video.reward_message = info.reward_message;
                            listener.onRewarded(video);
                        }
                    } else {
                        ToastUtils.showCustomShortMessage(info.error_message);
                    }
                });
    }
}
