package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STFaceAttribute;
import com.sensetime.stmobile.model.STMobile106;

/** Stand-in for the SenseTime SDK (st_mobile): the face attribute detector. No native library: every call fails (-1). */
public class STMobileFaceAttributeNative {
    public int createInstanceFromAssetFile(String modelPath, AssetManager assets) { return -1; }
    public int detect(byte[] image, int format, int width, int height, STMobile106[] faces, STFaceAttribute[] attributes) { return -1; }
    public void destroyInstance() { }
}
