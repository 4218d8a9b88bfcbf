package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): the device state passed with a sticker frame. */
public class STStickerInputParams {
    public float[] cameraQuaternion;
    public boolean isFrontCamera;
    public int customEvent;

    public STStickerInputParams(float[] cameraQuaternion, boolean isFrontCamera, int customEvent) {
        this.cameraQuaternion = cameraQuaternion;
        this.isFrontCamera = isFrontCamera;
        this.customEvent = customEvent;
    }
}
