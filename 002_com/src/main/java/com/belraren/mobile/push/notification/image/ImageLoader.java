/*
 * Loads notification images through the Fresco pipeline and passes them to a BitmapLoadCallback.
 * ImageRequestFactory builds the request. Above Android O it reads the system's big-picture or
 * right-icon size through reflection on internal dimension resources and asks Fresco to resize to
 * that size, using low-RAM variants on low-RAM devices. Otherwise it uses the plain URL.
 * loadBitmap fetches the decoded image and reports the result on whichever thread delivers it.
 */
package com.belraren.mobile.push.notification.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;

public class ImageLoader {
  public void loadBitmap(String url, boolean isBigPicture, final BitmapLoadCallback callback) {
    ImageRequest imageRequest = ImageRequestFactory.createRequest(url, isBigPicture);
    final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
    // BaseBitmapDataSubscriber releases the image after onNewResultImpl returns, so the bitmap is
    // only guaranteed valid inside onSuccess. A caller that keeps it must copy it.
    dataSource.subscribe(new BaseBitmapDataSubscriber() {
      @Override
      protected void onNewResultImpl(Bitmap bitmap) {
        callback.onSuccess(bitmap);
      }

      @Override
      protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        callback.onFailure();
      }

    }, CallerThreadExecutor.getInstance());
  }

  private static class ImageRequestFactory {
    static ImageRequest createRequest(String url, boolean isBigPicture) {
      // The comparison is strictly greater, so API 26 itself takes the unsized path and only API
      // 27 and above get resized requests.
      return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O ? createSizedRequest(url, isBigPicture) : createSimpleRequest(url);
    }

    @Nullable
    private static ImageRequest createSizedRequest(String url, boolean isBigPicture) {
      // This builder serves the icon path and every fallback. The big-picture success path returns
      // its own builder instead.
      ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource((Uri.parse(url)));
      final Context context = StorageConfig.getInstance().getContext();
      ActivityManager am;
      boolean lowRam;
      try {
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        lowRam = am.isLowRamDevice();
        // Fields of the internal R$dimen class hold platform resource ids. Reading a field gives
        // an Integer, which toString and parseInt turn into an int id for getDimensionPixelSize.
        Class<?> systemDimenClz = Class.forName("com.android.internal.R$dimen");
        Object systemDimeni = systemDimenClz.newInstance();

        if (isBigPicture) {
          // Low-RAM devices use the _low_ram variants of the maximum width and height.
          int bigPictureMaxWidthId = Integer.parseInt((lowRam ? systemDimenClz.getField("notification_big_picture_max_width_low_ram"): systemDimenClz.getField("notification_big_picture_max_width")).get(systemDimeni).toString());
          int width = context.getResources().getDimensionPixelSize(bigPictureMaxWidthId);

          int bigPictureMaxHeightId = Integer.parseInt((lowRam ? systemDimenClz.getField("notification_big_picture_max_height_low_ram"): systemDimenClz.getField("notification_big_picture_max_height")).get(systemDimeni).toString());
          int height = context.getResources().getDimensionPixelSize(bigPictureMaxHeightId);

          return ImageRequestBuilder.newBuilderWithSource((Uri.parse(url)))
              .setResizeOptions(new ResizeOptions(width, height))
              .build();
        } else {

          int iconSizeId = Integer.parseInt((lowRam ? systemDimenClz.getField("notification_right_icon_size_low_ram"): systemDimenClz.getField("notification_right_icon_size")).get(systemDimeni).toString());

          int iconSize = context.getResources().getDimensionPixelSize(iconSizeId);
          // Icons are resized to a square of the platform's right-icon size.
          builder.setResizeOptions(new ResizeOptions(iconSize, iconSize));
        }
      } catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException illegalAccessException) {
        if (isBigPicture) {
          // if failed to get large space size, just pass the original url
        } else {
          int notification_large_icon_alternative_size = context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_alternative_size);
          builder.setResizeOptions(new ResizeOptions(notification_large_icon_alternative_size, notification_large_icon_alternative_size));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return builder.build();
    }

    private static ImageRequest createSimpleRequest(String url) {
      // Used up to API 26: the image is fetched at its own size, with no resizing.
      return ImageRequest.fromUri(url);
    }
  }
}
