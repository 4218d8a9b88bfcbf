/*
 * Receives the result of an asynchronous bitmap load: a bitmap on success, nothing on failure.
 */
package com.belraren.mobile.push.notification.image;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
  void onSuccess(Bitmap bitmap);
  void onFailure();
}
