package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): one detected face. */
public class STMobileFaceInfo {
    public STMobile106 face106 = new STMobile106();
    public STPoint[] extraFacePoints = new STPoint[0];
    public int extraFacePointsCount;
    public long faceAction;

    public STMobile106 getFace() { return face106; }
}
