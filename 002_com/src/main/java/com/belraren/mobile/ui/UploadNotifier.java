/*
 * Shows the progress of a video upload from EditorManager as a snackbar and a system notification.
 * The constructor registers this object as EditorManager's upload listener and creates the
 * notification channel on Android O and later; release clears the listener and drops the
 * references. onThumbnailReady decodes and scales the draft's cover and shows the snackbar with
 * it. Progress updates rewrite one ongoing notification. Success, failure and cancel replace it
 * with a notification that opens the app when tapped, and then recycle the thumbnail.
 */
package com.belraren.mobile.ui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.record.EditorManager;
import com.belraren.mobile.ui.record.RecordListener;
import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.mobile.ui.record.sharevideo.UploadShareHelper;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.snackbar.TSnackbar;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.StringUtils;
import app.log.LogUtils;

public class UploadNotifier implements RecordListener {
    private static final String TAG = UploadNotifier.class.getSimpleName();

    /**
     * Every notify and cancel uses this one id, so each new upload notification replaces the
     * previous one instead of stacking.
     */
    private static final int UPLOAD_NOTIFICATION_ID = 2019121616;
    /**
     * Channel created in createDefaultChannel3; every builder here posts to it.
     */
    private static final String UPLOAD_CHANNEL_ID = "im_upload_video";
    /**
     * Used both as the snackbar icon and as the large icon of each notification; recycled and
     * nulled once an upload succeeds, fails or is canceled.
     */
    private Bitmap thumbnail;
    private TSnackbar snackbar;
    private View anchorView;
    private Context context;

    public UploadNotifier(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;
        EditorManager.getInstance().setUploadListener(this);
        ensureChannel();
    }

    private void ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel3(context);
        }
    }

    /**
     * Can be called repeatedly: a null or already recycled bitmap is skipped, and the field is
     * always null afterwards.
     */
    private void recycleThumbnail() {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }
        thumbnail = null;
    }

    @Override
    public void onThumbnailReady(ShareDraft draft) {
        // BitmapFactory.decodeFile returns null when the cover cannot be decoded; scaleThumbnail
        // passes null through, and the snackbar is then shown without an icon.
        thumbnail = scaleThumbnail(BitmapFactory.decodeFile(draft.getCoverPath()));
        showUploadSnackbar();
    }

    @Override
    public void onUploadProgress(int progress, int max, ShareDraft draft) {
        showProgressNotification(context, progress, max);
    }

    @Override
    public void onUploadSuccess(LabeledItem videoInfo, ShareDraft draft) {
        // The notification is built before recycleThumbnail because it uses the thumbnail as its
        // large icon.
        showSuccessNotification(videoInfo);
        recycleThumbnail();
        // The snackbar is dismissed and the share helper opened when the cover text is blank or
        // the cover index is not 2; with cover text "hi" and index 2, the snackbar stays and no
        // share helper is opened.
        if (StringUtils.isNullOrEmptyTrimmed(draft.getCoverText()) || draft.getCoverIndex() != 2) {
            dismissSnackbar();
            // Built on the activity that ActivityTracker currently tracks, not on the stored
            // context.
            UploadShareHelper.Builder shareHandler = new UploadShareHelper.Builder(ActivityTracker.getInstance().getCurrentActivity());
            shareHandler.build(videoInfo);
        }
    }

    @Override
    public void onUploadFailed() {
        showUploadFailedNotification();
        dismissSnackbar();
        recycleThumbnail();
    }

    /**
     * The anchor view's background follows the snackbar: it takes the common background color
     * while the snackbar is shown and turns transparent on dismissal.
     */
    private void showUploadSnackbar() {
        snackbar = TSnackbar.make(anchorView,
                context.getString(R.string.upload_video_tip), 0);
        if (thumbnail != null) {
            snackbar.setIcon(thumbnail).setIconPadding(DensityUtils.dpToPx(8.0F, context));
        }
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_background_color));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setCallback(new TSnackbar.Callback(){
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                anchorView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);
                anchorView.setBackgroundColor(ContextCompat.getColor(context, R.color.common_background_color));
            }
        });
        snackbar.show();
    }

    private void showUploadFailedNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes the ongoing progress notification before the failure
        // notification is posted under the same id.
        manager.cancel(UPLOAD_NOTIFICATION_ID);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, UPLOAD_CHANNEL_ID)
                .setLargeIcon(thumbnail)
                .setContentTitle(context.getString(R.string.upload_failed))
                .setContentText(context.getString(R.string.upload_fail_dialog_message))
                .setContentIntent(buildMainIntent())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true);
        manager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
        ToastUtils.showCustomShortRes(R.string.upload_failed);
    }

    /**
     * Opens MainActivity with switch_tab_index 2. Request code 0, the same component, action and
     * category, and FLAG_UPDATE_CURRENT mean this PendingIntent matches the one from
     * buildJumpIntent, because extras are not part of intent identity; the latest extras replace
     * the earlier ones.
     */
    private PendingIntent buildMainIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("switch_tab_index", 2);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The listener is cleared first so no further upload callbacks reach this object; then the
     * thumbnail is freed and the view and context references are dropped.
     */
    public void release() {
        EditorManager.getInstance().setUploadListener(null);
        recycleThumbnail();
        this.anchorView = null;
        this.context = null;
        this.snackbar = null;
    }

    @Override
    public void onUploadCanceled(boolean switching) {
        showUploadFailedNotification();
        dismissSnackbar();
        recycleThumbnail();
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = null;
    }

    /**
     * IMPORTANCE_LOW posts silently. Creating a channel whose id already exists only updates its
     * name and description, so calling this once per instance does no harm.
     */
    @TargetApi(26)
    private void createDefaultChannel3(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.logWtf(TAG, String.format("createDefaultChannel() current Android version(%s) is less than O(26)",
                    Build.VERSION.SDK_INT));
            return;
        }
        String name = context.getString(
                R.string.upload_video);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(UPLOAD_CHANNEL_ID, name, importance);
        channel.setDescription(name);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The title percentage uses integer division: progress 30 of max 120 gives 30*100/120 = 25, so
     * the text ends in "25%". setOngoing keeps the notification from being swiped away while the
     * upload runs.
     */
    private void showProgressNotification(Context context, int progress, int max) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, UPLOAD_CHANNEL_ID)
                .setLargeIcon(thumbnail)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.uploading) + progress * 100 / max + "%")
                .setWhen(System.currentTimeMillis())
                .setProgress(max, progress, false)
                .setOngoing(true);
        if (manager != null) {
            manager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Tapping opens MainActivity with a jump_link extra that carries the item's label as the clip
     * id.
     */
    private void showSuccessNotification(LabeledItem response) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(UPLOAD_NOTIFICATION_ID);
        String videoId = response.label;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, UPLOAD_CHANNEL_ID)
                .setLargeIcon(thumbnail)
                .setContentTitle(context.getString(R.string.upload_success_title))
                .setContentText(context.getString(R.string.upload_success_message))
                .setContentIntent(buildJumpIntent("moyin://videoclip/?videoclipID=" + videoId))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true);
        manager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
    }

    private PendingIntent buildJumpIntent(String scheme) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("jump_link", scheme);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Scales the bitmap to fit within a 38dp square, keeping its aspect ratio
    private Bitmap scaleThumbnail(Bitmap origin) {
        if (origin == null) {
            return null;
        }
        // Example: 38dp at density 2 is 76px; a 200x100 bitmap gives ratio min(76/200, 76/100) =
        // 0.38 and is scaled to 76x38. Smaller bitmaps are enlarged by the same rule, and
        // Math.max(1, …) keeps a zero width or height from causing a division by zero.
        double targetSize = DensityUtils.dpToPx(38.0F, context);
        double ratio = Math.min(targetSize / Math.max(1, origin.getWidth()), targetSize / Math.max(1, origin.getHeight()));
        return Bitmap.createScaledBitmap(origin,
                (int) Math.ceil(origin.getWidth() * ratio),
                (int) Math.ceil(origin.getHeight() * ratio),
                true);
    }
}
