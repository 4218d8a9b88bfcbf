package com.belraren.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device stand-in: the phone's gallery and crop apps, which the app asks for a picture with ACTION_PICK
 * (image/*) and com.android.camera.action.CROP. As those apps would, the gallery answers with a photo
 * it holds (one solid colour, at a content address), and the cropper cuts the centre square of the
 * source it is given, scales it to outputX x outputY and writes it as a JPEG to EXTRA_OUTPUT. The answer reaches the
 * activity on top through onActivityResult, once the main looper runs on.
 */
public final class DeviceImageApps extends Instrumentation.ActivityMonitor {

    static final String ACTION_CROP = "com.android.camera.action.CROP";

    private static Instrumentation installedOn;
    private static Application trackedApp;
    private static Activity top;

    private final Application app;

    private DeviceImageApps(Application app) {
        this.app = app;
    }

    /** Puts the two apps on the device the app runs on (once per device). */
    public static void install(Application app) {
        if (trackedApp != app) {
            trackedApp = app;
            top = null;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    top = activity;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (top == activity) top = null;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }
            });
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        if (installedOn != instrumentation) {
            installedOn = instrumentation;
            instrumentation.addMonitor(new DeviceImageApps(app));
        }
    }

    /** The activity on top (the one last resumed): the one a tap that starts a screen is made in. */
    public static Activity top() {
        return top;
    }

    @Override
    public Instrumentation.ActivityResult onStartActivity(Intent intent) {
        boolean pick = Intent.ACTION_PICK.equals(intent.getAction())
                && intent.getType() != null && intent.getType().startsWith("image/");
        boolean crop = ACTION_CROP.equals(intent.getAction());
        Activity caller = top;
        if ((pick || crop) && caller != null) {
            // The other app runs after the caller's startActivityForResult has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Intent result = pick ? pickPhoto() : crop(intent);
                    shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, result);
                } catch (IOException e) {
                    shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
                }
            });
        }
        return null;
    }

    /** The gallery: the user's photo, at a media store address (content://) the app may read. */
    private Intent pickPhoto() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, photo);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo.toByteArray()));
        return new Intent().setData(uri);
    }

    /** The cropper: the centre square of the source, at the size asked for, written to EXTRA_OUTPUT. */
    private Intent crop(Intent request) throws IOException {
        Bitmap source;
        try (InputStream in = app.getContentResolver().openInputStream(request.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) throw new IOException("not an image: " + request.getData());
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square,
                request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : app.getContentResolver().openOutputStream(output)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(output);
    }
}
