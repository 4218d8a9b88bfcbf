package com.sensetime.stmobile;

import android.content.Context;
import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;

/** Stand-in for the SenseTime SDK (st_mobile): the sticker renderer. No native library: every call fails (-1). */
public class STMobileStickerNative {
    public int createInstance(Context context) { return -1; }
    public int changeSticker(String path) { return -1; }
    /**
     * Always 0 here, so a sticker never asks for any detection.
     */
    public long getTriggerAction() { return 0L; }
    public int loadAvatarModelFromAssetFile(String modelPath, AssetManager assets) { return -1; }
    public int processTexture(int textureIn, STHumanAction humanAction, int rotate, int frontRotate, int width,
                              int height, boolean needsMirroring, STStickerInputParams inputParams, int textureOut) {
        return -1;
    }
    public void destroyInstance() { }
}
