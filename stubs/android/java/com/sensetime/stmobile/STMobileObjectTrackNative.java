package com.sensetime.stmobile;

/** Stand-in for the SenseTime SDK (st_mobile): the object tracker. No native library: every call fails (-1). */
public class STMobileObjectTrackNative {
    public int createInstance() { return -1; }
    public void destroyInstance() { }
}
