package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): one detected hand. */
public class STMobileHandInfo {
    public int handId;
    public STRect handRect = new STRect();
    public long handAction;
    public float handActionScore;
}
