/*
 * Wraps one Android MediaCodec encoder for a single audio or video track; the subclass picks the
 * track kind, builds the format and receives the results. initCodec must run first: it creates the
 * codec from the track's MIME type, configures it, calls the beforeCodecStart hook, starts it and
 * caches the buffer arrays. Each offer goes through the drop/insert timing check and then, under
 * one lock, drains pending output into onOutputBufferDrained before queuing the new input and
 * passing the input array to onInputBufferConsumed. release takes the same lock, queues an
 * end-of-stream buffer, drains until end of stream is seen, and then stops and frees the codec.
 */
package com.dravilix.encoder.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.dravilix.encoder.effect.FrameDiscarder;
import com.dravilix.encoder.encoder.encoderInterface.VideoEncoderInterface;
import com.dravilix.encoder.entity.EncoderParams;
import com.dravilix.encoder.utils.ColorFormatUtil;
import com.dravilix.encoder.utils.FrameCounter;

import java.nio.ByteBuffer;

public abstract class YfBaseEncoder {
    private static final String TAG = "YfBaseEncoder";
    private static final boolean VERBOSE = false;
    protected MediaCodec mEncoder;
    protected MediaFormat mFormat;
    protected ByteBuffer[] encoderInputBuffers;
    protected ByteBuffer[] encoderOutputBuffers;
    /**
     * -1 means no input has been queued yet, or the last feed threw; dropOrInsertFrame skips all
     * its timing checks while it holds -1.
     */
    protected long lastPTS = -1;
    protected long lastDTS = -1;
    protected EncoderParams mParams;

    protected boolean mOutputDone = false;
    private ByteBuffer encodedData;
    private MediaCodec.BufferInfo mBufferInfo;

    private int inputCount;
    private int outputCount;

    /**
     * An empty array used only as a monitor; offerInternal and release both lock it, so a frame is
     * never fed while the codec is being torn down.
     */
    private final byte[] mAudioLock = new byte[0];
    protected VideoEncoderInterface mEncoderCallback;

    private FrameCounter mFrameCounter;
    private FrameDiscarder mFrameDiscarder;
    private int mMaxFramesPerSec = 30;
    private int mMinFramesPerSec = 15;
    /**
     * With the defaults, 1,000,000 / 15 = 66666 µs is the widest gap allowed before a midpoint
     * frame is inserted, and 1,000,000 / 30 = 33333 µs is the per-frame time at the maximum rate.
     */
    private int mMaxFrameCost = 1000 * 1000 / mMinFramesPerSec;
    private int mMinFrameCost = 1000 * 1000 / mMaxFramesPerSec;
    private boolean mEnableDropFrame;
    private boolean mEnableInsertFrame;
    private boolean resetFrameDiscarder;

    public YfBaseEncoder(EncoderParams params) {
        this.mParams = params;
        // Dropping and inserting start enabled only for non-live video tracks, so audio never gets
        // them unless the enable methods are called later.
        mEnableDropFrame = mEnableInsertFrame = (!mParams.isLive() && isVideoTrack());
        mFrameCounter = FrameCounter.getInstance();
    }

    public void initCodec() {

        try {
            mEncoder = MediaCodec.createEncoderByType(isVideoTrack() ? mParams.getVideoMimeType() : mParams.getAudioMimeType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFormat = createMediaFormat();

        // Configuration comes before beforeCodecStart, which comes before start; a subclass
        // creates its input surface in that gap.
        configEncoder();
        beforeCodecStart();
        mEncoder.start();

        // Buffer indices returned by the dequeue calls index into these arrays; the output array
        // is fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
        encoderInputBuffers = mEncoder.getInputBuffers();
        encoderOutputBuffers = mEncoder.getOutputBuffers();
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public boolean configEncoder() {
        try {
            mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void offer(byte[] data, int length, long pts) {
        // A frame that dropOrInsertFrame rejects has already had its array recycled there and is
        // never queued.
        if (dropOrInsertFrame(data, length, pts)) {
            offerInternal(data, length, pts);
        }
    }

    protected void offerInternal(byte[] data, int length, long pts) {
        synchronized (mAudioLock) {
            // Draining first delivers any pending encoded data before the new input is queued.
            drainOutputBuffer(false);

            feedInputBuffer(data, length, pts, 0);

        }
    }

    protected boolean dropOrInsertFrame(byte[] data, int length, long pts) {
        // The discarder is built lazily, once the frame counter reports a stable rate, from the
        // target maximum fps and the measured stable fps; after setMaxFPS it is given new
        // parameters.
        if (mEnableDropFrame && mFrameCounter.isStable()) {
            if (mFrameDiscarder == null) {
                mFrameDiscarder = new FrameDiscarder(mMaxFramesPerSec, mFrameCounter.getStableFPS());
            }
            if (resetFrameDiscarder) {
                mFrameDiscarder.setParameters(mMaxFramesPerSec, mFrameCounter.getStableFPS());
                resetFrameDiscarder = false;
            }
        }

        if (lastPTS != -1) {
            // A frame is dropped only when its timestamp moves forward and the discarder asks for
            // a discard, so repeated or backward timestamps always pass through.
            if (mEnableDropFrame && pts > lastPTS && mFrameDiscarder != null && mFrameDiscarder.needDiscard()) {
                Log.w(TAG, "compactly pts:" + pts + "," + lastPTS + "," + mMinFrameCost);
                // A dropped frame never reaches onInputBufferConsumed, so its array is handed back
                // here.
                mEncoderCallback.recycleData(data);
                return false;
            } else {
                // With mMaxFrameCost 66666, lastPTS 100000 and pts 200000, the gap of 100000 is
                // too wide, so the same bytes are queued at 150000 before the caller queues them
                // again at 200000.
                if (mEnableInsertFrame && (pts - lastPTS) > mMaxFrameCost) {
                    Log.w(TAG, "sparse pts:" + pts + "," + lastPTS + "," + mMaxFrameCost);
                    long pts_average = (lastPTS + pts) / 2;
                    offerInternal(data, length, pts_average);
                }
            }
        }
        return true;
    }

    public void enableDropFrame(boolean enable) {
        mEnableDropFrame = enable;
    }

    public void enableInsertFrame(boolean enable) {
        mEnableInsertFrame = enable;
    }

    public void setMaxFPS(int fps) {
        mMaxFramesPerSec = fps;
        // fps is divided into one second in µs, e.g. 25 gives 40000; an fps of 0 throws
        // ArithmeticException.
        mMinFrameCost = 1000 * 1000 / mMaxFramesPerSec;
        resetFrameDiscarder = true;
        Log.d(TAG, "set max fps:" + mMaxFramesPerSec + "," + mMinFrameCost + "," + mEnableDropFrame);
    }

    public void setMinFPS(int fps) {
        mMinFramesPerSec = fps;
        // A lower minimum rate allows wider gaps before a frame is inserted, e.g. 10 fps gives
        // 100000 µs.
        mMaxFrameCost = 1000 * 1000 / mMinFramesPerSec;
        Log.d(TAG, "set min fps:" + mMinFramesPerSec + "," + mMaxFrameCost + "," + mEnableDropFrame);
    }

    /**
     * 输入数据到编码器
     *
     * @param data
     */
    public boolean feedInputBuffer(byte[] data, int length, long pts, int flag) {
        try {
            // A zero length queues one empty buffer that carries only the flag, which is how
            // release sends end of stream; data may be null on this path.
            if (length == 0) {
                // A timeout of -1 blocks until an input buffer is free, so false is returned only
                // when the codec reports a negative index.
                int inputBufferIndex = mEncoder.dequeueInputBuffer(-1);
                if (inputBufferIndex >= 0) {
                    Log.e(TAG, "queue end of stream input buffer !");
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                            flag);
                    return true;
                } else {
                    Log.e(TAG, "queue input buffer time out!");
                    return false;
                }
            }
            int offset = 0;
            // A negative index just loops and asks again; e.g. 10000 bytes with capacity 4096 go
            // out as 4096, 4096 and 1808, all with the same pts.
            while (length > 0) {
                int inputBufferIndex = mEncoder.dequeueInputBuffer(-1);

                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = encoderInputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    int inBuffCap = inputBuffer.capacity();
                    // Only when all bytes fit does the buffer carry the whole frame; otherwise
                    // the part that fits is queued now, the rest goes into following buffers.
                    if (length > inBuffCap) {
                        Log.d(TAG, "inBuffCap:" + inBuffCap + ",length:" + length);
                    }
                    int chunk = Math.min(length, inBuffCap);
                    inputBuffer.put(data, offset, chunk);
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, chunk, pts, flag);
                    inputCount++;
                    lastPTS = pts;
                    offset += chunk;
                    length -= chunk;
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            // After any failure, resetting lastPTS turns off the timing checks for the next frame,
            // yet the array is still recycled and true is returned.
            lastPTS = -1;
        }
        onInputBufferConsumed(data);
        return true;
    }


    /**
     * Extracts all pending data from the encoder and passes it to onOutputBufferDrained.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to
     * drain. If it is set, this iterates until EOS is seen on the output.
     *
     * @return -1 when drained or at end of stream, -10086 on error
     */
    @TargetApi(18)
    public int drainOutputBuffer(boolean endOfStream) {
        try {
            while (true) {
                // A timeout of 0 polls without blocking, so when waiting for end of stream this
                // loop spins until output appears.
                int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet; keep spinning while awaiting EOS
                    if (!endOfStream || mOutputDone) {
                        if (endOfStream) {
                            Log.d(TAG, "handle end of stream");
                        }
                        // Returns INFO_TRY_AGAIN_LATER, which is the -1 named in the doc comment.
                        return outputBufferIndex;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.d(TAG, "encoder output format changed: " + mEncoder.getOutputFormat());
                } else if (outputBufferIndex < 0) {
                    // let's ignore it
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            outputBufferIndex);
                } else {
                    encodedData = encoderOutputBuffers[outputBufferIndex];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex +
                                " was null");
                    }

                    // Empty buffers, such as a bare end-of-stream marker, are released without
                    // reaching the subclass.
                    if (mBufferInfo.size != 0) {
                        // Position and limit narrow the view to the valid bytes, so the subclass
                        // can read exactly size bytes starting at offset.
                        encodedData.position(mBufferInfo.offset);
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);


                        //检查配置帧的信息写入
                        onOutputBufferDrained(encodedData, mBufferInfo);

                        lastDTS = mBufferInfo.presentationTimeUs;
                        outputCount++;
                    }

                    mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        } else {
                            // mOutputDone becomes true only when the caller asked to wait for end
                            // of stream; release then skips the flush on a second call.
                            mOutputDone = endOfStream;
                        }
                        return -1;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "drain output exception");
            e.printStackTrace();
            // Any exception ends the drain with -10086 and clears the last output timestamp.
            lastDTS = -1;

            // error code for a failed drain
            return -10086;
        }
    }

    public boolean isOutputDone() {
        return mOutputDone;
    }

    public void signalEndOfStream() {
        // no op
    }

    //only works to video encoder,for api level 19 and above
    public void resetBitrate(int bitrate) {
        // nop
    }

    @TargetApi(18)
    public void release() {
        Log.d(TAG, "releasing encoder objects");
        try {
            if (mEncoder != null) {
                synchronized (mAudioLock) {
                    if (!mOutputDone) {
                        // Retries until the end-of-stream buffer is queued, then drains until the
                        // codec echoes it, all inside the lock so no offer can interleave.
                        while(!feedInputBuffer(null, 0, lastPTS, MediaCodec.BUFFER_FLAG_END_OF_STREAM)){}
                        drainOutputBuffer(true);
                    }
                    mEncoder.stop();
                    mEncoder.release();
                    // Clearing the reference makes a later release a no-op.
                    mEncoder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * on input buffer consumed,callback
     */
    abstract protected void onInputBufferConsumed(byte[] data);

    /***
     * Called before mediacodec start
     */
    protected void beforeCodecStart() {
        // nop
    }

    /***
     * On output buffer drained
     *
     * @param outputBuffer
     */
    abstract protected void onOutputBufferDrained(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);


    abstract protected MediaFormat createMediaFormat();

    /**
     * Called from the base constructor before subclass fields are set, so implementations must
     * return a value that does not depend on them.
     */
    abstract protected boolean isVideoTrack();

    /**
     * quick test hw hevc encode feature
     *
     * @return true is ok,else wrong
     */
    public static boolean testHevcCodec() {
        // Starts a 640x368 HEVC encoder and stops it at once; the result is true only when a color
        // format is found and start succeeds, and errors while stopping or releasing still count
        // as success.
        MediaCodec mediaCodec = null;
        boolean result = false;
        int colorFormat = ColorFormatUtil.getMediaCodecColorFormat(true);
        if (colorFormat >= 0) {
            try {
                mediaCodec = MediaCodec.createEncoderByType("video/hevc");
                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/hevc", 640, 368);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 600000);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
                return false;
            }
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            result = true;
        }
        return result;
    }
}
