package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

/** Stand-in for the SenseTime SDK (st_mobile): the beautifier. No native library: every call fails (-1). */
public class STBeautifyNative {
    public int createInstance() { return -1; }
    public int setParam(int type, float value) { return -1; }
    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
                              int textureOut, STHumanAction humanActionOut) {
        return -1;
    }
    public void destroyBeautify() { }
}
