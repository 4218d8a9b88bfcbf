/*
 * Carries out the long-press menu actions for one video at one pager position, using the video and
 * position fixed when the menu was opened. Most actions open a dialog through the host fragment's
 * context or activity. Their confirmations go back into VideoPlayerFragment2 methods, which
 * forward them to its listener2. Several actions also log an analytics event keyed by
 * recording_id.
 */
package com.belraren.mobile.ui.video;

import android.os.Bundle;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.internal.TopicVideoToTailCancelDialog;
import com.belraren.mobile.ui.internal.TopicVideoToTailDialog;
import com.belraren.mobile.ui.internal.TopicVideoToTailHistoryDialog;
import com.belraren.mobile.ui.internal.VideoAuditDialog;
import com.belraren.mobile.ui.internal.VideoRewardFlow;
import com.belraren.mobile.ui.internal.VideoRewardManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.sharevideo.DownloadVideoShare;
import com.belraren.mobile.ui.video.dialog.DislikeDialog;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.ConfigManager;
import app.util.NavigationUtils;

class LongPressMenuListener implements VideoLongPressMenu.MenuListener {
    final VideoPlayerFragment2 fragment;
    final VideoInfo info;
    final int position;

    LongPressMenuListener(VideoPlayerFragment2 fragment, VideoInfo item, int position) {
        this.fragment = fragment;
        this.info = item;
        this.position = position;
    }

    @Override
    public void onDislike() {
        // A logged-out user is sent to login with the source "dislike", and then no dialog opens
        // and no event is logged.
        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(fragment.getHost().getActivity(), "dislike");
            return;
        }

        // The dialog's choices return through DislikeListener, which calls fragment.onVideoLike
        // with this listener's video.
        new DislikeDialog(fragment.getHost().getContext())
                .setListener(new DislikeListener(this)).show();

        Bundle bundle = new Bundle();
        bundle.putString("recording_id", info.recording_id);
        AppAnalytics.logEvent("home_player_press_panel_dontlike", bundle);
    }

    @Override
    public void onSaveLocal() {
        // An empty video_url skips both the download and the analytics event.
        if (!StringUtils.isEmpty(info.video_url)) {
            // The timeout is the top hint display time in seconds times 1000, so 5 seconds gives
            // 5000 ms.
            new DownloadVideoShare.Builder().setTimeoutMillis(ConfigManager.getInstance().getTopHintDisplaySec() * 1000)
                    .build(fragment.getHost().getActivity(), info).startDownload();

            Bundle bundle = new Bundle();
            bundle.putString("movieid", info.recording_id);
            AppAnalytics.logEvent("home_player_press_panel_save", bundle);
        }
    }

    @Override
    public void onAuditLog() {
        // The audit and manage actions do nothing unless the reward manager is enabled.
        if (VideoRewardManager.getInstance().isEnabled()) {
            new VideoAuditDialog(fragment.getHost().getContext(), info.recording_id).show();
        }
    }

    @Override
    public void onTailLog() {
        new TopicVideoToTailHistoryDialog(fragment.getHost().getActivity(), info.recording_id).show();
    }

    @Override
    public void onCollect() {
        // Asks the fragment for the opposite of the current favored flag, and the fragment
        // forwards that to listener2.onFlagRemoved.
        fragment.onFollowStateChanged(info.recording_id, !info.aside.favored);

        Bundle bundle = new Bundle();
        bundle.putString("movieid", info.recording_id);
        bundle.putString("isfavorite", info.aside.favored ? "1" : "0");
        AppAnalytics.logEvent("home_player_press_panel_favorite", bundle);
    }

    @Override
    public void onCancelTail() {
        // A video without topic_info is logged as an illegal case and no dialog opens; onTailVideo
        // applies the same guard.
        if (info.topic_info == null) {
            LogUtils.logWtf("Illegal Argument: Cancel tail topic video must has topic id");
            return;
        }

        // Confirming goes through fragment.onDownloadVideo, which forwards the video to
        // listener2.onCommentRemoved.
        new TopicVideoToTailCancelDialog(fragment.getHost().getActivity())
                .setConfirmListener(v -> fragment.onDownloadVideo(info)).show();
    }

    @Override
    public void onManage() {
        if (VideoRewardManager.getInstance().isEnabled()) {
            // The result's reward message is written to the subtitle of the page at the position
            // captured when the menu opened.
            new VideoRewardFlow(fragment.getHost().getContext(), info)
                    .setListener(result -> fragment.getAdapter()
                            .updateRewardSubtitleAt(fragment.viewPager, position, result.reward_message)).show();
        }
    }

    @Override
    public void onTailVideo() {
        if (info.topic_info == null) {
            LogUtils.logWtf("Illegal Argument: Move topic video to Tail must has topic id");
            return;
        }

        // Confirming goes through fragment.onCollectVideo, which passes the video to
        // listener2.onVideoRemoved.
        new TopicVideoToTailDialog(fragment.getHost().getActivity())
                .setConfirmListener(v -> fragment.onCollectVideo(info)).show();
    }

    @Override
    public void onTagSelected(int tagPosition, String tagName) {
        String title = StorageConfig.getInstance().getContext().getString(R.string.notice);
        // The tag name fills the placeholder of the dialog text resource.
        String message = String.format(
                StorageConfig.getInstance().getContext().getString(R.string.add_teacher_tag_dialog_content), tagName);
        MessageDialog dialog = new MessageDialog(fragment.getHost().getActivity())
                .setTitleAndMessage(title, message);
        // Cancel has no action. Confirm reports the recording, the chosen tag index and the pager
        // position, and nothing is sent while listener2 is unset.
        dialog.setCancelAndConfirm(R.string.cancel, null, R.string.confirm, v -> {
            if (fragment.listener2 != null) {
                fragment.listener2.onRangeChanged(info.recording_id, tagPosition, position);
            }
        }).show();
    }
}
