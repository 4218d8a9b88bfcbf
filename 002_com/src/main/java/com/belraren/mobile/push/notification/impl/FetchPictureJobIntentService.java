/*
 * Loads a picture push's images on a background job and posts the resulting notification.
 * PictureNotification enqueues an intent carrying the serialized body and the notification id.
 * onHandleWork reads them, starts one or two fetchBitmap loads and blocks until they finish.
 * showNotification then builds the decorated notification, widening a portrait large image first.
 * Each load's subscription goes into disposables, which is created in onCreate and disposed in
 * onDestroy, and PictureLoadCallback stops emitting once its emitter is disposed. A failed load
 * falls back to the same notification without images.
 */
package com.belraren.mobile.push.notification.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.notification.builder.BigPictureDecorator;
import com.belraren.mobile.push.notification.builder.ContentIntentDecorator;
import com.belraren.mobile.push.notification.builder.DefaultBuilder;
import com.belraren.mobile.push.notification.builder.TitlePrefixDecorator;
import com.belraren.mobile.push.notification.image.ImageLoader;

import app.log.StringUtils;

import app.util.Pair2;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

/**
 * Loads the images of a picture push, then posts the notification.
 */
public class FetchPictureJobIntentService extends JobIntentService {

    static final String TAG = FetchPictureJobIntentService.class.getSimpleName();

    /**
     * JobIntentService ties this id to the service class, and enqueueWork passes the same id on
     * every call.
     */
    private static final int JOB_ID = 3078;

    private CompositeDisposable disposables;

    /**
     * Package-private entry used by PictureNotification; the intent must carry the
     * "push_message_body" and "NOTIFICATION_ID" extras that onHandleWork reads.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FetchPictureJobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing id falls back to -1, which is then used as the notification id.
        final int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        final PushMessageBody body = (PushMessageBody) intent.getSerializableExtra("push_message_body");
        if (body == null) {
            return;
        }
        // Only picture pushes are handled here; a null body or any other kind of push posts
        // nothing.
        if (!body.isPictureNotification()) {
            return;
        }
        // Blocking with blockingGet works because onHandleWork runs off the main thread; it
        // returns the bitmap or rethrows the load error into the catch below.
        try {
            if (StringUtils.isEmpty(body.getLargeImage())) {
//                没有大图
                Bitmap pic = fetchBitmap(body.getSmallImage(), false)
                        .doOnSubscribe((Consumer<Disposable>) disposable -> disposables.add(disposable))
                        .blockingGet();
                showNotification(body, notificationId, pic, null);
            } else {
                // zipWith waits for both loads and pairs them, small first and large second; if
                // either load fails the pair errors, blockingGet throws and the catch posts the
                // notification without images.
                Pair2<Bitmap, Bitmap> images = fetchBitmap(body.getSmallImage(), false)
                        .zipWith(fetchBitmap(body.getLargeImage(), true),
                                (BiFunction<Bitmap, Bitmap, Pair2<Bitmap, Bitmap>>) Pair2::new)
                        .doOnSubscribe((Consumer<Disposable>) disposable -> disposables.add(disposable))
                        .blockingGet();
                showNotification(body, notificationId, images.getFirst(), images.getSecond());
            }
        } catch (Throwable ignore) {
//            如果抓取失败，展示一个普通的无图通知
            showNotification(body, notificationId, null, null);
        }
    }

    private void showNotification(PushMessageBody pushMessageBody, int id, Bitmap smallBitmap, Bitmap largeBitmap) {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The large bitmap is widened only when it is present; a null large bitmap reaches the
        // builders unchanged.
        android.app.Notification notification = new BigPictureDecorator(new ContentIntentDecorator(new TitlePrefixDecorator(new DefaultBuilder()))).build(context, id, pushMessageBody, smallBitmap,
                        largeBitmap != null ? toWideBitmap(largeBitmap) : largeBitmap).build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    // Pads a portrait image onto a white canvas twice as wide as it is high.
    public Bitmap toWideBitmap(Bitmap largeBitmap) {
        // Only strictly landscape images are returned as they are; a square 500x500 image is still
        // padded, to 1000x500.
        if (largeBitmap.getWidth() > largeBitmap.getHeight()) {
            return largeBitmap;
        }
        Bitmap output = Bitmap.createBitmap(largeBitmap.getHeight() * 2, largeBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        // The x offset of height - width/2 centres the image: a 400x600 image gives a 1200x600
        // canvas with the image drawn from x=400 to x=800.
        canvas.drawBitmap(largeBitmap, (float) (largeBitmap.getHeight() - largeBitmap.getWidth() / 2), 0f,
                null);
        return output;
    }

    /**
     * Nothing loads until the Single is subscribed; each subscription starts a new ImageLoader
     * request, and its PictureLoadCallback completes or fails the emitter.
     */
    private Single<Bitmap> fetchBitmap(final String url, final boolean isLargeImage) {
        return Single.create((SingleOnSubscribe<Bitmap>) emitter -> {
            new ImageLoader().loadBitmap(url, isLargeImage, new PictureLoadCallback(this,emitter));
        });
    }

}
