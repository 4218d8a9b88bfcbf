package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): what the human action detector found in a frame. */
public class STHumanAction {
    public STMobileFaceInfo[] faces = new STMobileFaceInfo[0];
    public int faceCount;
    public STMobileHandInfo[] hands = new STMobileHandInfo[0];
    public int handCount;

    public STMobile106[] getMobileFaces() {
        STMobile106[] result = new STMobile106[faceCount];
        for (int i = 0; i < faceCount; i++) result[i] = faces[i].face106;
        return result;
    }
}
