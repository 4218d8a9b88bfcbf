/*
 * Declares an abstract camera backend whose subclasses supply opening and closing, preview
 * delivery, recording, and controls for focus, flash, camera switching, zoom, exposure and frame
 * rate. The only state held here is the control listener, which setCallback stores for subclasses
 * to notify. The preview listener is handed to setPreviewCallback together with a Params object
 * instead of being kept in this class.
 */
package com.dravilix.encoder.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dravilix.encoder.entity.Params;

public abstract class CameraImp {

	/**
	 * The three error constants are negative and distinct from one another, so each can be told
	 * apart from the others and from any non-negative value.
	 */
	public static final int CAM_ER_INVALID_CAMERA_ID = -1;
	public static final int CAM_ER_INVALID_PARAMETERS = -2;
	public static final int CAM_ER_INVALID_STATE = -3;
	
    public interface CameraControlCallback {
        /**
         * Invoked when the camera been successfully opened.
         * @param camera    the opened {@link CameraImp}.
         */
        void onCameraOpened(CameraImp camera, boolean openDefaultCamera);

        /**
         * Called when the camera been closed.
         */
        void onCameraClosed();
        
        void onCameraError(int err);
        
        void onVodRecordEnd(String path);
    }
    
    public interface CameraPreviewCallback {
    	void onPreviewCallback(byte[] data, int len, Camera camera);
	}
    
    /**
     * Protected so subclasses can call it directly. It stays null until setCallback runs, and each
     * later call replaces it, null included, so implementations cannot assume a listener is
     * present.
     */
    protected CameraControlCallback mCallback;
    
    public void setCallback(CameraControlCallback callback) {
        mCallback = callback;
    }
    
    public abstract boolean openCamera(Params cameraParams);

	public abstract boolean closeCamera();

	public abstract boolean isCameraClosed();
	
	public abstract void setDefaultCamera(boolean useDefault);

	public abstract int[] getFinalPreviewSize();
	
	public abstract void recycleCameraBuffer(byte[] buffer);
	
	public abstract void setPreviewCallback(CameraPreviewCallback callback, Params cameraParams);
	
	public abstract void startPreview(SurfaceTexture surfaceTexture);
	
	public abstract boolean startVodRecord(Params encodeParams);
	
	public abstract boolean stopVodRecord();
	
	public abstract boolean autoFocus();

	public abstract boolean manualFocus(Rect targetRect);
	
	public abstract boolean setFlash(boolean turnOpen);
	
	public abstract boolean isFlashOn();
	
	public abstract boolean supportFlash();
	
	public abstract boolean switchCamera(Params cameraParams);

	public abstract boolean usingFrontCamera();
	
	public abstract int getMaxZoom();
	
	public abstract int getCurrentZoom();
	
	public abstract boolean manualZoom(int zoomLevel);
	
	public abstract int[] getExposureCompensationValue();
	
	public abstract boolean manualExposureCompensation(int compensation);
	
	public abstract boolean setFrameRate(int frameRate);
	
}
