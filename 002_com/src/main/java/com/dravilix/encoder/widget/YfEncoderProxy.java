/*
 * Hands every encoder call straight to one YfEncoderManager2, built in the protected constructor
 * with the caller's callback, and returns that manager's start and stop results unchanged.
 */
package com.dravilix.encoder.widget;

import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.interfaces.IYfEncoderProxy;
import com.dravilix.encoder.interfaces.OnEncoderCallback;
import com.dravilix.encoder.manager.YfEncoderManager2;

public class YfEncoderProxy implements IYfEncoderProxy {
    private final YfEncoderManager2 mYfEncoder;

    protected YfEncoderProxy(OnEncoderCallback callback) {
        mYfEncoder = new YfEncoderManager2(callback);
    }

    @Override
    public boolean startEncoder(Params params) {
        return mYfEncoder.startEncoder(params);
    }

    @Override
    public boolean stopEncoder() {
        return mYfEncoder.stopEncoder();
    }

    @Override
    public void sendAudioData(byte[] data, int len, long pts) {
        mYfEncoder.sendAudioData(data, len, pts);
    }

    @Override
    public void sendVideoData(byte[] data, int len, int chromaType, int type, long pts) {
        mYfEncoder.sendVideoData(data, len, chromaType, type, pts);
    }

}
