package com.belraren.mobile.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.net.ServerUrls;
import app.util.MediaDownloader;

/**
 * The share sheet: the share targets of ShareHelper, and below them the options that the caller
 * adds after showShareDialog (collect, shoot together, delete). One sheet at a time; a new
 * showShareDialog replaces the one before.
 */
public class ShareManager {

    /**
     * Target views and the ShareHelper target each one shares to. The Instagram targets download
     * the video first, so they are offered only when the sheet is for a video.
     */
    private static final int[][] TARGETS = {
            {R.id.share_target_wechat, 1},
            {R.id.share_target_wechat_moments, 4},
            {R.id.share_target_facebook, 2},
            {R.id.share_target_line, 3},
            {R.id.share_target_messenger, 7},
            {R.id.share_target_instagram, 6},
            {R.id.share_target_instagram_story, 9},
            {R.id.share_target_jalmevia, 8},
            {R.id.share_target_copy_link, 5},
    };

    private static ShareManager instance;

    private Dialog dialog;
    private View.OnClickListener deleteListener;
    private View.OnClickListener collectListener;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The link of a recording's share page; it names the sharing user when one is signed in, e.g.
     * SHARE_URL?user_id=42&recording_id=2001.
     */
    public static String buildShareUrl(String recordingId) {
        if (UserSession.getInstance().isLoggedIn()) {
            return ServerUrls.shareVideoUrl + "?user_id=" + UserSession.getInstance().getUserId()
                    + "&recording_id=" + recordingId;
        }
        return ServerUrls.shareVideoUrl + "?recording_id=" + recordingId;
    }

    /**
     * videoInfo is the video shared, or null for a page; the sheet closes when a target is tapped.
     */
    public void showShareDialog(final Activity activity, final ShareData shareData,
                                final ShareCallback callback, final VideoInfo videoInfo) {
        dismiss();
        deleteListener = null;
        collectListener = null;
        Dialog sheet = new Dialog(activity, R.style.DialogStyle);
        sheet.setContentView(R.layout.dialog_share);
        Window window = sheet.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        for (final int[] target : TARGETS) {
            View view = sheet.findViewById(target[0]);
            boolean needsVideo = target[1] == 6 || target[1] == 9;
            view.setVisibility(needsVideo && videoInfo == null ? View.GONE : View.VISIBLE);
            view.setOnClickListener(v -> {
                dismiss();
                ShareHelper.getInstance().shareWithInfo(activity, target[1], shareData, callback, videoInfo);
            });
        }
        sheet.findViewById(R.id.share_option_collect).setOnClickListener(v -> {
            dismiss();
            if (collectListener != null) {
                collectListener.onClick(v);
            }
        });
        sheet.findViewById(R.id.share_option_delete).setOnClickListener(v -> {
            dismiss();
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
        });
        sheet.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        sheet.setOnDismissListener(d -> {
            if (dialog == d) {
                dialog = null;
            }
        });
        dialog = sheet;
        sheet.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            Dialog old = dialog;
            dialog = null;
            old.dismiss();
        }
    }

    /** Offers to record together with this video (the video is downloaded as the match track). */
    public void addShootingTogetherOption(final Activity activity, final VideoInfo videoInfo) {
        View option = findView(R.id.share_option_together);
        if (option == null) {
            return;
        }
        option.setVisibility(View.VISIBLE);
        option.setOnClickListener(v -> {
            dismiss();
            MediaDownloader.downloadVideoAndRecord(activity, videoInfo);
        });
    }

    public void addDeleteOption() {
        View option = findView(R.id.share_option_delete);
        if (option != null) {
            option.setVisibility(View.VISIBLE);
        }
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    /** Shows the collect option in the given state; a tap hands over to the listener. */
    public void setCollectListener(View.OnClickListener listener, boolean collected) {
        collectListener = listener;
        View option = findView(R.id.share_option_collect);
        if (option != null) {
            option.setVisibility(View.VISIBLE);
        }
        updateState(collected);
    }

    /** The collect option follows a change of the video's collected state. */
    public void updateState(boolean collected) {
        View option = findView(R.id.share_option_collect);
        if (option instanceof TextView) {
            option.setSelected(collected);
            ((TextView) option).setText(collected ? R.string.share_option_collected : R.string.share_option_collect);
        }
    }

    /** Web pages: the targets only. */
    public void showLimitedLayout() {
        setOptionsVisible(false);
    }

    /** Other pages: no collect option. */
    public void showNoCollectLayout() {
        View option = findView(R.id.share_option_collect);
        if (option != null) {
            option.setVisibility(View.GONE);
        }
    }

    /** Profiles: the targets only. */
    public void showDimmedLayout() {
        setOptionsVisible(false);
    }

    /** Comments: the targets only, without the video options. */
    public void hideShareList() {
        setOptionsVisible(false);
    }

    private void setOptionsVisible(boolean visible) {
        View options = findView(R.id.share_options);
        if (options != null) {
            options.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private View findView(int id) {
        return dialog == null ? null : dialog.findViewById(id);
    }
}
