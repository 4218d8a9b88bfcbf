package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;

/** Stand-in for the SenseTime SDK (st_mobile): the human action (face, hand, body) detector. No native library: every call fails (-1) or finds nothing. */
public class STMobileHumanActionNative {
    public static final long ST_MOBILE_FACE_DETECT = 0x00000001L;
    public static final long ST_MOBILE_FACE_EXTRA_DETECT = 0x01000000L;
    public static final long ST_MOBILE_HAND_DETECT = 0x0000FF00L;
    public static final long ST_MOBILE_BODY_KEYPOINTS = 0x08000000L;

    public int createInstanceFromAssetFile(String modelPath, int config, AssetManager assets) { return -1; }
    public int addSubModelFromAssetFile(String modelPath, AssetManager assets) { return -1; }
    public int removeSubModel(long config) { return -1; }
    public int removeSubModelByConfig(int config) { return -1; }
    public int setParam(int type, float value) { return -1; }
    /**
     * Unlike the native detector, the frame is never read: a new result with no faces or hands
     * comes back.
     */
    public STHumanAction humanActionDetect(byte[] imgData, int imageFormat, long detectConfig, int imageRotate,
                                           int imageWidth, int imageHeight) {
        return new STHumanAction();
    }
    public void destroyInstance() { }
}
