// Device stand-in (Robolectric shadow): the phone's back and front cameras, with preview frames.
package com.belraren.mobile.testing;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * A phone has a back and a front camera; Robolectric's device has none until a test adds them, so the
 * recorder would find no camera to open. This gives the device its two cameras, as a phone has, unless
 * a test set its own. Once previewing into a SurfaceTexture, it delivers a preview frame every 1/30 s as a
 * phone's camera does (the texture's frame-available listener is told). Registered in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    private static final long FRAME_INTERVAL_MS = 33;
    private final Handler frames = new Handler(Looper.getMainLooper());
    private SurfaceTexture previewTexture;
    private boolean delivering;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!delivering) {
                return;
            }
            if (previewTexture != null) {
                org.robolectric.util.ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.lang.ref.WeakReference.class,
                                new java.lang.ref.WeakReference<>(previewTexture)));
            }
            frames.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (!delivering) {
            delivering = true;
            frames.postDelayed(nextFrame, FRAME_INTERVAL_MS);
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        delivering = false;
        frames.removeCallbacks(nextFrame);
        super.stopPreview();
    }

    @Implementation
    @Override
    protected void release() {
        delivering = false;
        frames.removeCallbacks(nextFrame);
        super.release();
    }

    private static void ensureCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        ensureCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        ensureCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }
}
