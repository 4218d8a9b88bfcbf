package com.belraren.mobile.push.notification.impl;

import android.graphics.Bitmap;

import com.belraren.mobile.push.notification.image.BitmapLoadCallback;

import io.reactivex.SingleEmitter;

/**
 * Passes the result of an image load on to the waiting emitter.
 */
class PictureLoadCallback implements BitmapLoadCallback {

     final FetchPictureJobIntentService service;
     final SingleEmitter emitter;

    PictureLoadCallback(FetchPictureJobIntentService service,SingleEmitter emitter) {
        this.service = service;
        this.emitter = emitter;
    }

    // Emits a mutable copy of the loaded bitmap.
    @Override
    public void onSuccess(Bitmap bitmap) {
        // Nothing is delivered once the emitter is disposed.
        if (!emitter.isDisposed()) {
            // copy(..., true) gives a mutable bitmap with the same config, separate from the
            // loader's instance.
            Bitmap _bmp = bitmap.copy(bitmap.getConfig(), true);
            emitter.onSuccess(_bmp);
        }
    }

    @Override
    public void onFailure() {
        if (!emitter.isDisposed()) {
            // The message carries the service TAG to mark where the failure came from.
            emitter.onError(new Throwable(FetchPictureJobIntentService.TAG + " onFailureImpl"));
        }
    }
}
