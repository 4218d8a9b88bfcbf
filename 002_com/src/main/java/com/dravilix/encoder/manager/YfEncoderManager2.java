/*
 * Runs separate audio and video encoders, each fed from its own HandlerThread, and forwards their
 * output and buffer recycling to an OnEncoderCallback. startEncoder builds a FrameProcessManager
 * and starts the encoders that the stream type calls for. sendVideoData and sendAudioData post
 * tasks whose run calls offer on the matching encoder. Drop-frame, insert-frame and FPS limits are
 * stored so they can be reapplied when resetBitrate rebuilds the video encoder. stopEncoder
 * releases both encoders and ends their threads.
 */
package com.dravilix.encoder.manager;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.valrirel.fangyan.core.shooting.jni.AvcSoftEncoder;
import com.dravilix.encoder.encoder.YfBaseEncoder;
import com.dravilix.encoder.encoder.YfCloudAudioEncoder;
import com.dravilix.encoder.encoder.YfCloudVideoEncoder;
import com.dravilix.encoder.encoder.encoderInterface.AudioEncoderInterface;
import com.dravilix.encoder.encoder.encoderInterface.VideoEncoderInterface;
import com.dravilix.encoder.entity.EncoderParams;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.interfaces.IYfEncoderProxy;
import com.dravilix.encoder.interfaces.OnEncoderCallback;
import com.dravilix.encoder.utils.DeviceUtils;
import com.dravilix.encoder.utils.Log;

public class YfEncoderManager2 implements IYfEncoderProxy {

    private static final String TAG = "YfEncoderManager2";
    private OnEncoderCallback callback;
    private YfBaseEncoder mVideo;
    private YfBaseEncoder mAudio;
    private HandlerThread THREAD_VIDEO;
    private HandlerThread THREAD_AUDIO;
    private Handler videoHandler;
    private Handler audioHandler;
    private FrameProcessManager mFrameProcessManager;
    /**
     * These defaults and the two flags below are reapplied only on resetBitrate's restart path;
     * startVideoEncoder does not apply them.
     */
    private int mMaxFramesPerSec = 30;
    private int mMinFramesPerSec = 15;
    private boolean mEnableDropFrame;
    private boolean mEnableInsertFrame;

    public YfEncoderManager2(OnEncoderCallback callback) {
        this.callback = callback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean startEncoder(Params params) {
        // Created before the encoders start because sendVideoData needs it to convert RGBA frames.
        mFrameProcessManager = new FrameProcessManager(params);
        if(params.getStreamType()!= 1){//not video only
            startAudioEncoder(params);
        }

        if(params.getStreamType()!=2){//not audio only
            startVideoEncoder(params);
        }
        return true;
    }

    public void startVideoEncoder(Params params)
    {
        THREAD_VIDEO = new HandlerThread("video_encoder", Process.THREAD_PRIORITY_AUDIO);
        THREAD_VIDEO.start();
        // Tasks posted to this handler run one at a time, in order, on the new thread.
        videoHandler = new Handler(THREAD_VIDEO.getLooper());

        // Passes each encoder event straight to the callback without changing its arguments.
        VideoEncoderInterface  videoEncoderInterface= new VideoEncoderInterface() {
            @Override
            public void recycleData(byte[] data) {
                callback.recycleVideoData(data);
            }

            @Override
            public void onVideoSizeChange(int width, int height) {
                callback.onVideoSizeChange(width,height);
            }

            @Override
            public boolean onVideoEncoded(int width,int height,byte[] data, long ts, long dropTime) {
                return callback.onVideoEncode(width,height,data, ts, dropTime);
            }
        };
        // encoder mode 0 is hardware encoding
        if(params.getEncoderMode()== 0) {
            Log.d(TAG, "start hard encoder");
            // Hardware and software encoders get the same converted video parameters.
            mVideo = new YfCloudVideoEncoder(convertParams(true,params),videoEncoderInterface);
        }
        else{
            Log.d(TAG, "start sw encoder");
            mVideo = new AvcSoftEncoder(convertParams(true,params),videoEncoderInterface);
        }

        videoHandler.removeCallbacksAndMessages(null);

        mVideo.initCodec();
    }

    private void startAudioEncoder(Params params) {
        THREAD_AUDIO = new HandlerThread("audio_encoder", Process.THREAD_PRIORITY_AUDIO);
        THREAD_AUDIO.start();
        audioHandler = new Handler(THREAD_AUDIO.getLooper());
        mAudio = new YfCloudAudioEncoder(convertParams(false,params), new AudioEncoderInterface() {
            @Override
            public void recycleData(byte[] data) {
                callback.recycleAudioData(data);
            }

            @Override
            public boolean onAudioEncoded(int logicType,int filter,byte[] data, long ts,long dropTime) {
               // The final argument to the callback is always 0 here.
               return callback.onAudioEncode(logicType,filter,data, ts,dropTime,0);
            }
        });
        audioHandler.removeCallbacksAndMessages(null);
        mAudio.initCodec();
    }

    /**
     * Portrait swaps the configured dimensions. For example, a 1280 width and 720 height become
     * 720x1280, and with an external video source the width doubles to 1440. The video bit rate is
     * multiplied by 1000, so 800 becomes 800000.
     */
    private EncoderParams convertParams(boolean forVideo,Params params){
        int frameWidth = 0;
        int frameHeight = 0;
        if (params.isLandscape()) {
            frameWidth = params.getFrameWidth();
            frameHeight = params.getFrameHeight();
        } else {
            frameWidth = params.getFrameHeight();
            frameHeight = params.getFrameWidth();
        }
        if(params.isUseExternalVideoSource()){
            frameWidth *= 2;
        }
        return forVideo?EncoderParams.createVideoEncoderParams(params.getFrameMime(),
                params.isLive(),
                params.isEnableHEVC(),
                params.isUseInputSurface(),
                frameWidth,frameHeight,
                params.getFrameBitRate()*1000,
                params.getFrameRate(),
                params.getFrameIInterval()):EncoderParams.createAudioEncoderParams(
              params.getAudioMime(),
                params.getAudioSampleRate(),
                params.getAudioProfile(),
                params.getAudioChannelCount(),
                params.getAudioBitRate());
    }

    public void resetBitrate(Params params){
        // On KitKat or later with a YfCloudVideoEncoder, the bitrate changes in place. The value
        // passed is the raw Params bit rate, without the x1000 used in convertParams.
        if(DeviceUtils.SDK_INT>=Build.VERSION_CODES.KITKAT&&mVideo instanceof YfCloudVideoEncoder){
            mVideo.resetBitrate(params.getFrameBitRate());
        }
        else {
            // Other encoders are torn down and rebuilt from the passed Params, including its new
            // bit rate.
            stopVideoEncoder();
            startVideoEncoder(params);
            if(mVideo!=null){
                // The restart creates a new encoder, so the stored drop-frame, insert-frame,
                // max-fps and min-fps settings are applied again.
                mVideo.enableDropFrame(mEnableDropFrame);
                mVideo.enableInsertFrame(mEnableInsertFrame);
                mVideo.setMaxFPS(mMaxFramesPerSec);
                mVideo.setMinFPS(mMinFramesPerSec);
            }
        }
    }

    /**
     * The flag is stored even when no video encoder exists, so a later restart can apply it.
     */
    public void enableDropFrame(boolean enable){
        mEnableDropFrame = enable;
        if(mVideo!=null){
            mVideo.enableDropFrame(enable);
        }
    }

    public void enableInsertFrame(boolean enable){
        mEnableInsertFrame = enable;
        if(mVideo!=null){
            mVideo.enableInsertFrame(enable);
        }
    }

    public void setMaxFPS( int maxFps){
        mMaxFramesPerSec = maxFps;
        if(mVideo!=null) {
            mVideo.setMaxFPS(maxFps);
        }
    }

    public void setMinFPS( int minFps){
        mMinFramesPerSec = minFps;
        if(mVideo!=null) {
            mVideo.setMinFPS(minFps);
        }
    }

    @Override
    public boolean stopEncoder() {
        // Video stops first, then audio; each step checks for null, so this also works when only
        // one stream was started.
        stopVideoEncoder();
        stopAudioEncoder();
        return true;
    }

    public void stopVideoEncoder(){
        if (videoHandler != null) {
            // Clears posted tasks before release so queued frames that have not run yet are
            // dropped.
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (mVideo!= null) {//必须
           mVideo.release();
        }
        if (THREAD_VIDEO != null) {
            // quitSafely, on API 18 and later, lets messages that are already due finish, while
            // quit discards every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                THREAD_VIDEO.quitSafely();
            } else {
                THREAD_VIDEO.quit();
            }
        }
    }

    private void stopAudioEncoder(){
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
        }
        if (mAudio != null) {//必须
            mAudio.release();
        }
        if (THREAD_AUDIO != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                THREAD_AUDIO.quitSafely();
            } else {
                THREAD_AUDIO.quit();
            }
        }
    }


    @Override
    public void sendAudioData(byte[] data,int filter,long pts) {
        if (audioHandler != null) {
            // A zero delay queues the task behind earlier ones. Width, height and length are all
            // -1 for audio, so offer receives -1 as the length.
            audioHandler.postDelayed(new AudioTask(data, -1, -1,filter, pts), 0);
        }
    }


    /**
     * Holds the most recent converted copy; each task keeps its own reference, so replacing this
     * field does not affect queued tasks.
     */
    byte[] temp;
    @Override
    public void sendVideoData(byte[] data,int width,int height,int logicType,long pts){
        if (videoHandler != null) {
            // Frames of w*h*4 bytes are treated as RGBA; the clone stops the next call's
            // conversion from overwriting a frame that a queued task has yet to encode.
            if(data.length == width*height*4) {
                temp = mFrameProcessManager.process(data,width,height).clone();
                // The task holds a copy of the frame manager's reused scale buffer. The length
                // is the scaled size, while width and height are those of the input.
                videoHandler.postDelayed(new VideoTask(temp, width, height, temp.length, pts), 0);
            }else{
                // Frames already w*h*3/2 bytes are queued without conversion, copying or scaling;
                // frames of any other size are dropped without a log.
                if(data.length == width*height*3/2) {
                    videoHandler.postDelayed(new VideoTask(data, width, height, data.length, pts), 0);
                }
            }

        }
    }

    /**
     * Captures one buffer and its timestamp for the encoder thread. Width and height are stored,
     * but run passes only data, length and pts.
     */
    abstract class EncodeTask implements Runnable {
        long pts;
        byte[] data;
        int width;
        int height;
        int length;

        public EncodeTask(byte[] data, int width, int height,int length, long pts) {
            this.data = data;
            this.length=length;
            this.pts = pts;
            this.width = width;
            this.height = height;
        }
    }

    final class VideoTask extends EncodeTask {

        public VideoTask(byte[] data, int width, int height,int length, long pts) {
            super(data, width, height,length,pts);
        }

        @Override
        public void run() {
            if (mVideo != null) {
            	// Runs on the video thread; the null check covers a task that runs before an
            	// encoder has been assigned.
            	mVideo.offer(data,length,  pts);
            }
        }
    }

    final class AudioTask extends EncodeTask {

        public AudioTask(byte[] data, int width, int height, int length,long pts) {
            super(data, width, height,length,pts);
        }

        @Override
        public void run() {
            if (mAudio != null) {
            	mAudio.offer(data,length, pts);
            }
        }
    }
}
