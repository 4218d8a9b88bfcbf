// Stand-in for the JNI software muxer (the native muxer library is not available here): it writes no file.
package com.belraren.shortvideosdk.muxer.jni;

/** Stand-in for the native muxer: accepts parameters and frames, reports start, and drops the data. */
public class NativeMuxer {

    /** Callbacks the native muxer makes to its owner. */
    public interface MuxCallback {
        void onMuxSuccess();

        void onMuxFlush();

        void onError(int err, String detail);

        void onNotify(int what, int arg1, int arg2, Object obj);

        void onStarted(String url);

        void onFinished(String path, int streamId);

        void onStreamUploadSpeed(int speedKb);
    }

    private MuxCallback callback;

    public int getBufferMs() {
        return 0;
    }

    public boolean setParameters_(Object params) {
        return params != null;
    }

    public boolean start_(MuxCallback callback, int flag) {
        this.callback = callback;
        callback.onStarted("");
        return true;
    }

    public void stop_() {
        callback = null;
    }

    public void sendFrameData_(int type, int index, byte[] data, long presentationTimeUs, long duration) {
    }

    public boolean sendAudioData_(int type, int index, byte[] data, long offset, long length, int flags) {
        return callback != null;
    }
}
