// Stand-in for the JNI software muxer (the native muxer library is not available here): it writes the
// file it is asked for with a small header (its container: width, height, length) and the frame data as sent.
package com.belraren.shortvideosdk.muxer.jni;

/**
 * Stand-in for the native muxer: accepts parameters and frames, reports start, reports the flush of the
 * first frame (as the native muxer does once data reaches the file) and on stop writes the header and the
 * frames to the file named by the parameters' url. The header is a mark, the frame width and height from the
 * parameters and the length in ms from the frames' timestamps (the last one's lasting one frame at the rate).
 */
public class NativeMuxer {

    private static final int MARK = 0x4d555831;
    /** The header's size in bytes. */
    public static final int HEADER_SIZE = 16;

    /** The width, height and length in ms from the header of the file at the path, or null if it has none. */
    public static int[] readHeader(String path) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(path))) {
            return in.readInt() == MARK ? new int[] {in.readInt(), in.readInt(), in.readInt()} : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Writes a header with the width, height and length in ms. */
    public static void writeHeader(java.io.OutputStream out, int width, int height, int durationMs) throws java.io.IOException {
        java.io.DataOutputStream data = new java.io.DataOutputStream(out);
        data.writeInt(MARK);
        data.writeInt(width);
        data.writeInt(height);
        data.writeInt(durationMs);
        data.flush();
    }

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
    private int width;
    private int height;
    private int fps;
    private long firstPts;
    private long lastPts;

    public int getBufferMs() {
        return 0;
    }

    public boolean setParameters_(Object params) {
        if (params == null) {
            return false;
        }
        try {
            url = (String) field(params, "url");
            width = (Integer) field(params, "frameWidth");
            height = (Integer) field(params, "frameHeight");
            fps = (Integer) field(params, "frameRate");
        } catch (ReflectiveOperationException e) {
            url = null;
        }
        return true;
    }

    private static Object field(Object params, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = params.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(params);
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
                long lengthUs = lastPts - firstPts + (fps > 0 ? 1_000_000L / fps : 0);
                writeHeader(out, width, height, (int) (lengthUs / 1000));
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
            firstPts = presentationTimeUs;
            callback.onMuxFlush();
        }
        lastPts = presentationTimeUs;
        if (data != null) {
            frames.write(data, 0, data.length);
        }
    }

    public boolean sendAudioData_(int type, int index, byte[] data, long offset, long length, int flags) {
        return callback != null;
    }
}
