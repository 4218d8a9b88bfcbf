/*
 * Converts RGBA frames to a 4:2:0 YUV layout with a native overlay call and then scales them to
 * the output frame size from Params. Two byte buffers are reused across calls. The blend buffer
 * follows the input size, while the scale buffer is sized once from Params. A converted frame
 * comes back as the shared scale buffer, so the next call overwrites it.
 */
package com.dravilix.encoder.manager;

import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.utils.ColorFormatUtil;
import com.dravilix.encoder.utils.Log;

public class FrameProcessManager {
    private static final String TAG = "Yf_FrameProcessManager";

    Params mParams;
    /**
     * Holds the native overlay output at input resolution, 3/2 bytes per pixel; for example
     * 1280x720 gives 1382400 bytes.
     */
    private byte[] blendOutData;
    //sws结果
    protected byte[] scaleOutData;
    /**
     * -1 means the hardware colour format has not been looked up yet; once set it is kept for the
     * rest of this object's life.
     */
    private int dstFormat = -1;
    public FrameProcessManager(Params params){
        this.mParams = params;
    }


    /**
     * Converts an RGBA frame to the encoder's YUV layout and scales it to the output frame size.
     * Returns the input unchanged when it is null or its size does not match.
     */
    public byte[] process(byte[] data,int imgWidth,int imgHeight){
        // Reallocated whenever the input size changes, so callers may switch resolutions between
        // frames.
        if (blendOutData == null || blendOutData.length != imgWidth * imgHeight *3/2) {
            blendOutData = new byte[imgWidth * imgHeight * 3/2];
        }
        if (scaleOutData == null ) {
            // Sized only on first use, so a later Params frame size change does not resize it.
            scaleOutData = new byte[mParams.getFrameHeight()*mParams.getFrameWidth()*3/2];
        }
        if (data == null) {
            Log.d(TAG,"pbo data is null!");
        } else {

            // encoder mode 0 is hardware encoding
            if (mParams.getEncoderMode() == 0&&dstFormat==-1) {
                    dstFormat = ColorFormatUtil.getDstFormat(mParams.isEnableHEVC());
                    Log.d(TAG, "get dstFormat:"+dstFormat);
            }
            // RGBA input needs 4 bytes per pixel; 1280x720 must be 3686400 bytes.
            if (data.length != imgWidth * imgHeight * 4) {
                Log.e(TAG, "data.length:"+data.length+",mImgWidth:" + imgWidth + ",mImgHeight:" + imgHeight);
                Log.e(TAG,"invalid img width or img height!");
            } else {
                //合成处理
                RecorderJni.getInstance().ImgOverlayProxy(imgWidth, imgHeight, data, 0, 0, data, 0, 0, blendOutData,  (mParams.getEncoderMode() == 0?dstFormat:0));
                    // In portrait the target width is the Params frame height, matching the swap
                    // that the encoder parameters use for portrait.
                    if (!mParams.isLandscape()) {
                        RecorderJni.getInstance().ScaleI420(imgWidth, imgHeight, mParams.getFrameHeight(), mParams.getFrameWidth(), blendOutData, scaleOutData);
                    } else {
                        RecorderJni.getInstance().ScaleI420(imgWidth, imgHeight, mParams.getFrameWidth(), mParams.getFrameHeight(), blendOutData, scaleOutData);
                    }
                data = scaleOutData;
            }
        }
        return  data;
    }

}
