/*
 * Lets a user pick a reward tag for one comment and grant it after a second confirmation.
 * showRewardOptions opens an options dialog at once, showing the comment text and a loading label.
 * It then fetches the tag list from the shared CommentRewardManager and swaps in one label per
 * tag. Picking a tag leads to confirmReward, which asks again in a message dialog before posting.
 * A successful post writes the returned tag image into the comment and hands the same CommentItem
 * to the listener, if one was set.
 */
package com.belraren.mobile.ui.internal;

import android.content.Context;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public class CommentRewardHelper {

    private CommentItem commentItem;
    private Context context;

    public CommentRewardHelper(Context context, CommentItem item) {
        this.context = context;
        commentItem = item;
    }

    public interface CommentRewardListener {
        void onCommentUpdated(CommentItem item);
    }

    private CommentRewardListener listener;

    public CommentRewardHelper setListener(CommentRewardListener l) {
        listener = l;
        return this;
    }

    public void showRewardOptions() {
        if (!CommentRewardManager.getInstance().isEnabled()) {
            return;
        }


        // Holds the fetch subscription so the cancel listener, registered before the request
        // starts, can dispose it; if the dialog is cancelled before subscription the holder is
        // still empty and nothing is disposed.
        AtomicReference<Disposable> disposableReference = new AtomicReference<>();
        final CharSequence[] labels = new CharSequence[2];
        labels[0] = commentItem.commentSpanned;
        labels[1] = "正在獲取獎勵金額...";

        OptionsDialog optionsDialog = new OptionsDialog(context).setLabels(labels);

        optionsDialog.setOnCancelListener(dialog -> {
            if (null != disposableReference.get()) {
                disposableReference.get().dispose();
            }
        });
        optionsDialog.show();


        CommentRewardManager.getInstance().fetchRewardTags()
                .doOnSubscribe(disposableReference::set)
                .subscribe(tagList -> {
                    // Labels become the comment text, then one label per tag, then a closing
                    // label: with 3 tags the array has 5 slots, tags at 1 to 3 and the closing
                    // label at 4.
                    CharSequence[] extraLabels = new CharSequence[tagList.size() + 2];
                    extraLabels[0] = commentItem.commentSpanned;
                    extraLabels[extraLabels.length - 1] = "取消";

                    for (int i = 0; i < tagList.size(); i++) {
                        extraLabels[i + 1] = tagList.get(i).tag_name;
                    }

                    optionsDialog.setLabels(extraLabels)
                            .setOnOptionClickListener((dialog, i) -> {
                                // Index 0, the comment text, is ignored and leaves the dialog
                                // open, and the last index only dismisses; a tag at index i maps
                                // to tagList entry i - 1, so index 2 sends the second tag's id.
                                if (i > 0) {
                                    dialog.dismiss();
                                    if (i < extraLabels.length - 1) {
                                        if (!AnimationHelper.isDoubleClick()) {
                                            confirmReward(extraLabels[i], tagList.get(i - 1).id);
                                        }
                                    }
                                }
                            });

                }, (errorCode, errorMessage) -> {
                    ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                });
    }

    private void confirmReward(CharSequence label, long rewardId) {
        new MessageDialog(context)
                .setMessage("確認發放" + label + "獎勵？")
                .setCancelAndConfirm(R.string.cancel, null, R.string.confirm, v -> CommentRewardManager.getInstance().postCommentGod(commentItem.id, rewardId).subscribe(info -> {
                    // A false result leaves the comment untouched and the listener is not called.
                    if (info.result) {
                        commentItem.is_god = info.tag_img;
                        if (null != listener) {
                            listener.onCommentUpdated(commentItem);
                        }
                    }
                }, ((errorCode, errorMessage) -> ToastUtils.showCustomShortRes(R.string.network_exception_try_later)))).show();
    }
}
