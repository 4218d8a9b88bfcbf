// Stand-in for the JNI software muxer (the native muxer library is not available here): it writes the
// file it is asked for with the frame data as sent, plain (no real container).
package com.belraren.shortvideosdk.muxer.jni;

/**
 * Stand-in for the native muxer: accepts parameters and frames, reports start, reports the flush of the
 * first frame (as the native muxer does once data reaches the file) and on stop writes the frames to the
 * file named by the parameters' url.
 */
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
    private String url;
    private java.io.ByteArrayOutputStream frames;

    public int getBufferMs() {
        return 0;
    }

    public boolean setParameters_(Object params) {
        if (params == null) {
            return false;
        }
        try {
            java.lang.reflect.Field field = params.getClass().getDeclaredField("url");
            field.setAccessible(true);
            url = (String) field.get(params);
        } catch (ReflectiveOperationException e) {
            url = null;
        }
        return true;
    }

    public boolean start_(MuxCallback callback, int flag) {
        this.callback = callback;
        frames = null;
        callback.onStarted("");
        return true;
    }

    public synchronized void stop_() {
        callback = null;
        if (frames != null && url != null) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(url)) {
                frames.writeTo(out);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        frames = null;
    }

    public synchronized void sendFrameData_(int type, int index, byte[] data, long presentationTimeUs, long duration) {
        if (callback == null) {
            return;
        }
        if (frames == null) {
            frames = new java.io.ByteArrayOutputStream();
            callback.onMuxFlush();
        }
        if (data != null) {
            frames.write(data, 0, data.length);
        }
    }

    public boolean sendAudioData_(int type, int index, byte[] data, long offset, long length, int flags) {
        return callback != null;
    }
}
