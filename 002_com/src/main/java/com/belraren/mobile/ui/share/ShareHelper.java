/*
 * Routes a share request to a target picked by an integer code: WeChat chat or Moments, Facebook,
 * LINE, clipboard, Messenger, Instagram feed or story, and shareToJalmeVia. A lazily created
 * singleton keeps the current ShareData in a field. shareWithInfo stores it before dispatch, and
 * every per-target method reads that field rather than a parameter. WeChat messages get a
 * thumbnail on a worker thread and are then sent through the static IWXAPI by the Handler.
 * Facebook results arrive only if the host activity forwards onActivityResult here. Most targets
 * report through ShareStats.statShare and an EventBus ShareEvent, while WeChat instead stores the
 * id and a type in WXEntryActivity's static fields.
 */
package com.belraren.mobile.ui.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;
import com.belraren.shortvideo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.StorageConfig;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.MediaDownloader;
import app.util.NavigationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class ShareHelper {

    /**
     * LINE's code goes to startActivityForResult, and Facebook's is passed when the dialog
     * callback is registered.
     */
    public static final int REQUEST_CODE_LINE = 56;
    public static final int REQUEST_CODE_FACEBOOK = 57;
    public static final int REQUEST_CODE_DEFAULT = 5566;

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static ShareHelper instance;
    /**
     * Share in progress, replaced by each shareWithInfo call. The Facebook and Instagram paths
     * write into this same object, so the caller's ShareData is changed.
     */
    private ShareData shareData;
    /**
     * Static and created once, on the first share, from that call's activity. Later shares reuse
     * it, and the Handler needs it to be non-null.
     */
    private static IWXAPI wxApi;

    /**
     * Null until the first Facebook share and replaced on each one, so only the most recent
     * dialog's callback receives forwarded results.
     */
    private CallbackManager facebookCallbackManager;

    private ShareHelper() {

    }

    public static ShareHelper getInstance() {
        if (null == instance) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first built the singleton.
     * obj is cast to WXMediaMessage before the switch, what 0 selects chat and 1 selects Moments,
     * and any other what sends nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WXMediaMessage mediaMessage = (WXMediaMessage) msg.obj;
            switch (msg.what) {
                case 0:
                    // 发送给朋友
                    SendMessageToWX.Req req3 = new SendMessageToWX.Req();
                    req3.message = mediaMessage;
                    req3.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req3);
                    break;
                case 1:
                    // 发送到朋友圈
                    SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                    req2.message = mediaMessage;
                    req2.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req2);
                    break;
            }
        }
    };

    /**
     * Passes a null VideoInfo, which the Instagram targets 6 and 9 hand on to the download.
     */
    public void share(Activity activity, int shareTarget, ShareData shareData, ShareCallback callback) {
        shareWithInfo(activity, shareTarget, shareData, callback, null);
    }

    public void shareWithInfo(Activity activity, int shareTarget, ShareData shareData, ShareCallback callback, VideoInfo info) {
        // Only the first call creates and registers the API, using the same id in both steps.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        // Must come before dispatch because every target method reads the field.
        this.shareData = shareData;
        dispatchShare(activity, shareTarget, callback, info);
    }

    /**
     * The host activity has to forward its results here. Only the Facebook manager consumes them,
     * and LINE's request code is not handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // shareTarget values differ from the share type ids passed to ShareStats and ShareEvent
    private void dispatchShare(Activity activity, int shareTarget, ShareCallback callback, VideoInfo info) {
        // Reused for each target's analytics event and cleared after logging. The event is logged
        // as soon as the share is started, not when it completes.
        Bundle bundle = new Bundle();
        // Codes: 1 WeChat chat, 4 Moments, 2 Facebook, 3 LINE, 5 clipboard, 7 Messenger, 6
        // Instagram feed, 9 Instagram story, 8 shareToJalmeVia. Any other code does nothing.
        switch (shareTarget) {
            case 1:
                if (wxApi.isWXAppInstalled()) {
                    shareToWechat(activity);
                    bundle.putString("to", "wechat");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    // For chat a missing WeChat shows not_find_app, while Moments shows
                    // need_wechat.
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 4:
                if (wxApi.isWXAppInstalled()) {
                    shareToWechatMoments(activity);
                    bundle.putString("to", "wechat_moment");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.need_wechat);
                }
                break;
            case 2:
                if (CommonUtils.isFacebookInstalled(activity)) {
                    shareToFacebook(activity, callback);
                    bundle.putString("to", "facebook");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 3:
                if (CommonUtils.isLineInstalled(activity)) {
                    shareToLine(activity);
                    bundle.putString("to", "line");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 5:
                // Clipboard has no app to check, so it always runs.
                copyToClipboard();
                bundle.putString("to", "clipboard");
                AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                bundle.clear();
                break;
            case 7:
                if (CommonUtils.isMessengerInstalled(activity)) {
                    shareToMessenger(activity);
                    bundle.putString("to", "messenger");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 6:
                if (CommonUtils.isInstagramInstalled(activity)) {
                    // The download finishes asynchronously, while the analytics below is logged at
                    // once. The callback replaces linkUrl with the returned path, which the
                    // Instagram methods open as a File. If the feed intent throws, the generic
                    // chooser share is tried instead. A missing file only shows a toast and throws
                    // nothing, so in that case there is no fallback.
                    MediaDownloader.downloadVideoAndSave(activity, info, url -> {
                        ShareHelper.this.shareData.linkUrl = url;
                        try {
                            shareToInstagramFeed(activity);
                        } catch (Exception e) {
                            shareToInstagram(activity);
                        }
                    });
                    bundle.putString("to", "instagram");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 9:
                if (CommonUtils.isInstagramInstalled(activity)) {
                    // Same download and fallback as target 6, but the story intent is tried first.
                    MediaDownloader.downloadVideoAndSave(activity, info, url -> {
                        ShareHelper.this.shareData.linkUrl = url;
                        try {
                            shareToInstagramStory(activity);
                        } catch (Exception e) {
                            shareToInstagram(activity);
                        }
                    });
                    bundle.putString("to", "instagram_story");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
            case 8:
                if (CommonUtils.isLangInstalled(activity)) {
                    shareToJalmeVia(activity);
                    bundle.putString("to", "jalmevia");
                    AppAnalytics.logEvent(AnalyticsEvents.shareVideoClip, bundle);
                    bundle.clear();
                } else {
                    ToastUtils.showCustomShortRes(R.string.not_find_app);
                }
                break;
        }
    }

    // ShareEvent status: 1 success, 2 failure, 3 cancel
    private void shareToFacebook(Activity activity, ShareCallback callback) {
        // Clearing these makes setQuote receive an empty string.
        shareData.title = "";
        shareData.description = "";
        FacebookSdk.sdkInitialize(StorageConfig.getInstance().getContext());
        // A new manager for each share, so older dialogs stop receiving results.
        facebookCallbackManager = CallbackManager.Factory.create();
        com.facebook.share.widget.ShareDialog shareDialog =
                new com.facebook.share.widget.ShareDialog(activity);
        // Each handler reads the shareData field when it fires, not when it was registered.
        // Success reports type 1 to ShareStats and posts ShareEvent(1, 1, id). Cancel posts (1, 3)
        // and error posts (1, 2), each with a toast, and only success calls statShare.
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }

                ShareStats.statShare(shareData.shareId, 1);

                EventBus.getDefault().post(new ShareEvent(1, 1, shareData.shareId));
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                ToastUtils.showCustomShortRes(R.string.share_cancel);
                EventBus.getDefault().post(new ShareEvent(1, 3, shareData.shareId));
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onFailure();
                }
                ToastUtils.showCustomShortRes(R.string.share_fail);
                EventBus.getDefault().post(new ShareEvent(1, 2, shareData.shareId));
            }
        }, REQUEST_CODE_FACEBOOK);
        // If the dialog cannot show link content, nothing opens and no callback or event follows.
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareData.linkUrl))
                    .setQuote(shareData.title);

            shareDialog.show(shareLinkContent.build());
        }
    }

    /**
     * Generic ACTION_SEND limited to the Instagram package and wrapped in a chooser. Stats and the
     * event (type 6, status 1) are recorded once the chooser starts, whatever the user then picks.
     * A missing file shows share_fail.
     */
    private void shareToInstagram(final Activity activity) {
        Intent instagram = new Intent();
        instagram.setAction(Intent.ACTION_SEND);
        instagram.setType("video/*");
        instagram.setPackage("com.instagram.android");
        String path = shareData.linkUrl;

        File file = new File(path);

        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            instagram.putExtra(Intent.EXTRA_STREAM, uri);

            activity.startActivity(Intent.createChooser(instagram, activity.getString(R.string.share)));

            ShareStats.statShare(shareData.shareId, 6);

            EventBus.getDefault().post(new ShareEvent(6, 1, shareData.shareId));
        } else {
            ToastUtils.showCustomLongRes(R.string.share_fail);
        }

    }

    /**
     * Any exception from startActivity is not caught here; it propagates to dispatchShare's catch,
     * which falls back to shareToInstagram.
     */
    private void shareToInstagramFeed(final Activity activity) {
        Intent instagram = new Intent();
        instagram.setAction("com.instagram.share.ADD_TO_FEED");
        instagram.setType("video/*");
        instagram.setPackage("com.instagram.android");

        String path = shareData.linkUrl;

        File file = new File(path);

        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            instagram.putExtra(Intent.EXTRA_STREAM, uri);

            activity.startActivity(instagram);

            ShareStats.statShare(shareData.shareId, 6);

            EventBus.getDefault().post(new ShareEvent(6, 1, shareData.shareId));


        } else {
            ToastUtils.showCustomLongRes(R.string.share_fail);
        }

    }

    /**
     * Unlike the feed intent, the Uri goes in the data rather than EXTRA_STREAM. setFlags replaces
     * all flags with the read grant.
     */
    private void shareToInstagramStory(final Activity activity) {
        Intent instagram = new Intent();
        instagram.setAction("com.instagram.share.ADD_TO_STORY");
        instagram.setPackage("com.instagram.android");

        String path = shareData.linkUrl;

        File file = new File(path);

        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            instagram.setDataAndType(uri, "video/*");
            instagram.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(instagram);

            ShareStats.statShare(shareData.shareId, 6);

            EventBus.getDefault().post(new ShareEvent(6, 1, shareData.shareId));


        } else {
            ToastUtils.showCustomLongRes(R.string.share_fail);
        }

    }

    private void shareToLine(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("line://msg/text/" + URLEncoder.encode(shareData.title, "utf-8")
                            + "%0D%0A" + shareData.linkUrl));
            activity.startActivityForResult(intent, REQUEST_CODE_LINE);

            // Recorded as type 4 right after launching, without waiting for the result.
            ShareStats.statShare(shareData.shareId, 4);

            EventBus.getDefault().post(new ShareEvent(4, 1, shareData.shareId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void shareToMessenger(Activity activity) {
        Intent messenger = new Intent();
        messenger.setAction(Intent.ACTION_SEND);
        messenger.putExtra(Intent.EXTRA_TEXT, shareData.linkUrl);
        messenger.setType("text/plain");
        messenger.setPackage("com.facebook.orca");
        try {
            activity.startActivity(messenger);
            ShareStats.statShare(shareData.shareId, 7);

            EventBus.getDefault().post(new ShareEvent(7, 1, shareData.shareId));
        } catch (Exception ne) {
            ToastUtils.showCustomShortRes(R.string.not_find_app);
        }
    }

    private void shareToJalmeVia(final Activity activity) {
        // Delegates fully; no stats or ShareEvent are sent from here.
        NavigationUtils.shareToLang(activity, shareData.shareId, shareData.imageUrl, shareData.linkUrl);
    }

    private void copyToClipboard() {
        // Uses the application context from StorageConfig, not an activity.
        ClipboardManager cmb = (ClipboardManager) StorageConfig.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // With no clipboard service nothing happens: no toast, stats or event.
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("content", shareData.linkUrl));

            ToastUtils.showCustomLongRes(R.string.copy_success);

            ShareStats.statShare(shareData.shareId, 5);

            EventBus.getDefault().post(new ShareEvent(5, 1, shareData.shareId));
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and closes neither stream.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Reads the whole response body into memory on the calling thread, which is a worker thread
     * for WeChat. Returns null on any IOException, including a malformed URL, or when the bytes
     * cannot be decoded.
     */
    private static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(imageUrl.openStream(), 1024);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(dataStream, 1024);
            copyStream(bufferedInputStream, bufferedOutputStream);
            // Flushing pushes the buffered bytes into dataStream before toByteArray, otherwise up
            // to 1024 bytes could be missing.
            bufferedOutputStream.flush();
            byte[] data = dataStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void shareToWechat(final Activity activity) {
        // Set before the send so WXEntryActivity can attribute the result. Chat uses shareType 2
        // and Moments uses 3.
        WXEntryActivity.shareId = shareData.shareId;
        WXEntryActivity.shareType = 2;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.linkUrl;

        // The message is filled in on the calling thread, so later changes to shareData do not
        // reach it.
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.description;

        final String url = shareData.imageUrl;

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Bitmap bmp = loadBitmap(activity, url);
                    // Scaled to 80 by 80. OPTIONS_RECYCLE_INPUT recycles bmp when a new bitmap is
                    // produced, so the isRecycled checks below avoid recycling it twice.
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    // toPngBytes(..., true) already recycles thumb, so the later thumb check
                    // normally skips.
                    msg.thumbData = toPngBytes(thumb, true);
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    if (!thumb.isRecycled()) {
                        thumb.recycle();
                    }
                } catch (Exception e) {
                    // the message is still sent, without a thumbnail
                } finally {
                    // Posted in finally so the message is always sent, without thumbData if
                    // loading failed. What 0 makes the Handler use the chat scene.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    /**
     * Identical to shareToWechat except for shareType 3 and what 1, which selects the Timeline
     * scene.
     */
    private void shareToWechatMoments(final Activity activity) {
        WXEntryActivity.shareId = shareData.shareId;
        WXEntryActivity.shareType = 3;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.linkUrl;

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.description;

        final String url = shareData.imageUrl;

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Bitmap bmp = loadBitmap(activity, url);
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    msg.thumbData = toPngBytes(thumb, true);
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    if (!thumb.isRecycled()) {
                        thumb.recycle();
                    }
                } catch (Exception e) {
                    // the message is still sent, without a thumbnail
                } finally {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    private Bitmap loadBitmap(Context context, String url) {
        Bitmap bmp;
        // A null or empty url, or a failed download, falls back to the launcher bitmap.
        if (null != url && !TextUtils.isEmpty(url)) {
            bmp = downloadBitmap(url);
            if (null == bmp) {
                bmp = CommonUtils.getLauncherBitmap(context);
            }
        } else {
            bmp = CommonUtils.getLauncherBitmap(context);
        }
        return bmp;
    }

    private byte[] toPngBytes(Bitmap image, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress, so the caller must not use the bitmap afterwards.
        if (recycle) {
            image.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect and the bytes are already copied.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
