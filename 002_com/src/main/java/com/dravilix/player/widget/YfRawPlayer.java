/*
 * Decodes an H.264 stream onto a Surface with MediaCodec, pacing output by a standalone media
 * clock. The stream comes either from a video file or from raw access units that a caller pushes
 * in. The first pushed frame travels to a private handler thread, where SPS and PPS are cut from
 * it and the blocking decode loop starts. Later frames go straight into a locked queue that the
 * loop drains. Each loop pass feeds queued frames to the decoder, then drains decoded buffers,
 * which it drops, renders at once, holds back while rendering is off, or schedules against the
 * clock. Stopping is cooperative, through a volatile flag checked once per pass.
 */
package com.dravilix.player.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.dravilix.player.extra.StandaloneMediaClock;
import com.dravilix.player.extra.VideoFrameReleaseTimeHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Both constructors start a dedicated handler thread for the instance, and decoding started by a
 * message runs on that thread, so later messages wait until playback ends.
 */
public class YfRawPlayer {
    /**
     * Message codes for RawPlayerHandler: play only notifies onPrepared, stop resets the handler's
     * first-frame flag, and the frame-available code carries the first RAWData and starts
     * decoding.
     */
    private static final int MESSAGE_PLAY = 0;
    private static final int MESSAGE_STOP = 1;
    private static final int MESSAGE_VEO_FRAME_AVAILABLE = 2;

    private static final String TAG = "YfRawPlayer";
    private static final boolean VERBOSE = false;        // lots of logging

    private Surface mOutputSurface;
    private CastPlayerStateListener mOnCastPlayerStateListener;
    /**
     * Static counter shared by all instances; each initHandlerThread call bumps it so handler
     * thread names differ between players.
     */
    private static int index = 0;
    /**
     * True until the first pushed frame; that frame is routed to the handler thread to start
     * playback, and each later frame is queued directly.
     */
    private boolean firstFrame = true;

    private File mSourceFile;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Being static, this single lock is shared by all instances; it also guards mDataLinkedList
     * and mFrameData.
     */
    private static final Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private boolean mFrameAvailable;

    /**
     * Most recently pushed frame; getLastFramePts advances its pts when the queue is empty.
     */
    private RAWData mFrameData;

    /**
     * Frames waiting for the decoder, oldest first; drawImage copies the head and onFrameConsumed
     * removes it only after queueInputBuffer.
     */
    private LinkedList<RAWData> mDataLinkedList = new LinkedList<RAWData>();
    private boolean mForceRender;
    private boolean mLoop;

    private VideoFrameReleaseTimeHelper frameReleaseTimeHelper;
    private final StandaloneMediaClock standaloneMediaClock = new StandaloneMediaClock();

    //use to clear display buffer
    private int mSavedLastFrameIndex = -1;
    /**
     * Created by initHandlerThread in both constructors; handleMessage, and any decode it starts,
     * run on this thread's looper.
     */
    private RawPlayerHandler mRawPlayerHandler;
    private HandlerThread mRawPlayerThread;
    /**
     * Pts of the first decoded buffer whose pts is positive, captured once per doExtract run.
     */
    private long mCurrentTimeUs;
    /**
     * elapsedRealtime in microseconds when mFrameData arrived or when its pts was last advanced.
     */
    private long mSavedTimeUs;
    /**
     * Reset by each doExtract run; until it is true, the next renderable buffer bypasses clock
     * pacing.
     */
    boolean renderedFirstFrame;

    /**
     * SPS and PPS NAL units, start codes included, cut from the first frame and given to the
     * raw-mode decoder as csd-0 and csd-1.
     */
    private byte[] SPS;
    private byte[] PPS;
    private boolean mDoRender = false;              //do render when possible
    private volatile boolean mIsStopRequested;  //request stop
    FrameCallback mFrameCallback;
    /**
     * elapsedRealtime in microseconds of the latest render, written by each render path and at
     * loop start.
     */
    long lastRenderTimeUs;

    /**
     * Decoded output buffers waiting for their presentation time; processOutputBuffer removes an
     * entry when it renders or drops it.
     */
    List<RenderBuffer> mRenderBufferList = new ArrayList<RenderBuffer>();

    /**
     * Pairs a decoder output buffer index with its presentation time in microseconds, so a kept
     * buffer can be matched and scheduled on a later pass.
     */
    class RenderBuffer{
        long pts;
        int index;
        public RenderBuffer(long time, int idx){
            pts = time;
            index = idx;
        }
    }


    /**
     * Construct a YfRawPlayer object that will play the movie specified in a file (mp4).
     *
     * @param sourceFile The mp4 file to open.  Must be readable by the app.
     * @param outputSurface The Surface to send decoded frames to.
     * @param frameCallback The frame callback.
     * @throws IOException
     */
    public YfRawPlayer(File sourceFile, Surface outputSurface, FrameCallback frameCallback)
            throws IOException {
        mSourceFile = sourceFile;
        mOutputSurface = outputSurface;
        mFrameCallback = frameCallback;

        // Pop the file open and pull out the video characteristics.
        MediaExtractor extractor = null;
        // The extractor is used only to read the size of the first video track and is released in
        // finally; playInternal opens a fresh one. A file without a video track raises
        // RuntimeException before the handler thread is started.
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourceFile.toString());
            int trackIndex = selectTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + sourceFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            initHandlerThread();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    private void initHandlerThread(){
        // The handler is bound to the new thread's looper, so handleMessage runs there and never
        // on the caller's thread.
        index ++;
        mRawPlayerThread = new HandlerThread("raw_palyer" + index);
        mRawPlayerThread.start();
        mRawPlayerHandler = new RawPlayerHandler(mRawPlayerThread.getLooper());
    }

    public YfRawPlayer(Context context, Surface outputSurface, int  width, int height){
        // Raw-stream mode: with no source file, playInternal takes the AVC branch, which needs the
        // release-time helper created here.
        mOutputSurface = outputSurface;
        mVideoWidth = width;
        mVideoHeight = height;
        frameReleaseTimeHelper = new VideoFrameReleaseTimeHelper(context);
        initHandlerThread();
    }
    /**
     * Sets the loop mode.
     */
    public void setLoopMode(boolean loopMode) {
        mLoop = loopMode;
    }

    public void getSPSAndPPS(byte[] header){
        // Each extractor sets its field to null when its unit is not found, and csd data is set on
        // the decoder only when both are present.
        Log.d(TAG, "header in first frame:" + header.length);
        getSPS(header);
        getPPS(header);
        Log.d(TAG, "SPS:" + SPS + ",length:" + (SPS != null ? SPS.length : 0));
        Log.d(TAG, "PPS:" + PPS + ",length:" + (PPS != null ? PPS.length : 0));
    }

    /**
     * Finds the first four-byte start code whose NAL header has type 7 (SPS), then the next
     * four-byte start code, and copies the bytes between, start code included. Example: 00 00 00
     * 01 67 AA BB 00 00 00 01 68 CC gives start 0 and end 6, so SPS is the first seven bytes. With
     * no later start code, SPS becomes null.
     */
    private boolean getSPS(byte[] data){
        boolean hasSPS = false;
        int spsStartIndex = -1;
        int offset = 4;
        // Stopping four bytes before the end keeps data[i + 4], the NAL header byte, in bounds.
        for (int i = 0; i < data.length - offset; i ++){
            byte b0 = data[i];
            byte b1 = data[i + 1];
            byte b2 = data[i + 2];
            byte b3 = data[i + 3];

            boolean startCodeFound = b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x01;
            if (startCodeFound){
                byte nalu_header = data[i + 4];
                // The low five bits of an H.264 NAL header give the unit type.
                byte nalu_type = (byte) (nalu_header & 0x1f);
                if (nalu_type == 7){
                    spsStartIndex = i;
                    break;
                }
            }
        }

        int spsEndIndex = -1;
        // Searches past the found start code for the next one; the byte before it ends the SPS.
        for (int i = spsStartIndex + offset; i < data.length - offset; i ++){
            byte b0 = data[i];
            byte b1 = data[i + 1];
            byte b2 = data[i + 2];
            byte b3 = data[i + 3];

            boolean startCodeFound = b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x01;
            if (startCodeFound){
                spsEndIndex = i - 1;
                break;
            }
        }


        Log.d(TAG, "sps start index:" + spsStartIndex + "," + spsEndIndex);

        // Fails when no SPS start was found or no following start code was found, since
        // spsEndIndex stays -1; SPS is cleared in either case.
        if (spsStartIndex < 0 || spsEndIndex < spsStartIndex){
            SPS = null;
            return false;
        }

        int spsLength = spsEndIndex - spsStartIndex + 1;
        SPS = new byte[spsLength];
        System.arraycopy(data, spsStartIndex, SPS, 0, spsLength);

        if (spsEndIndex == -1){
            hasSPS = false;
        }else {
            hasSPS = true;
        }

        return hasSPS;
    }

    /**
     * Same search as getSPS for NAL type 8 (PPS), except that a PPS with no following start code
     * runs to the end of data. With the getSPS example bytes, PPS starts at 7, no start code
     * follows, and PPS is the last six bytes, 00 00 00 01 68 CC.
     */
    private boolean getPPS(byte[] data){
        boolean hasPPS = false;
        int ppsStartIndex = -1;
        int offset = 4;
        for (int i = 0; i < data.length - offset; i ++){
            byte b0 = data[i];
            byte b1 = data[i + 1];
            byte b2 = data[i + 2];
            byte b3 = data[i + 3];

            boolean startCodeFound = b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x01;
            if (startCodeFound){
                byte nalu_header = data[i + 4];
                byte nalu_type = (byte) (nalu_header & 0x1f);
                if (nalu_type == 8){
                    ppsStartIndex = i;
                    break;
                }
            }
        }

        int ppsEndIndex = -1;
        for (int i = ppsStartIndex + offset; i < data.length - offset; i ++){
            byte b0 = data[i];
            byte b1 = data[i + 1];
            byte b2 = data[i + 2];
            byte b3 = data[i + 3];

            boolean startCodeFound = b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x01;
            if (startCodeFound){
                ppsEndIndex = i - 1;
                break;
            }
        }

        // No following start code: the PPS is taken as the rest of the buffer.
        if (ppsEndIndex == -1){
            ppsEndIndex = data.length - 1;
        }

        Log.d(TAG, "pps start index:" + ppsStartIndex + "," + ppsEndIndex);

        if (ppsStartIndex < 0 || ppsEndIndex < ppsStartIndex){
            PPS = null;
            return false;
        }

        int ppsLength = ppsEndIndex - ppsStartIndex + 1;
        PPS = new byte[ppsLength];
        System.arraycopy(data, ppsStartIndex, PPS, 0, ppsLength);

        if (ppsEndIndex == -1){
            hasPPS = false;
        }else {
            hasPPS = true;
        }

        return hasPPS;
    }

    /**
     * Returns the width, in pixels, of the video.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Returns the height, in pixels, of the video.
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setCastPlayerStateListener(CastPlayerStateListener listener){
        mOnCastPlayerStateListener = listener;
    }

    public void setVideoSize(int videoWidth, int videoHeight){
        // The log shows the size held before this call.
        Log.d(TAG, "set video size:" + mVideoWidth + "," + mVideoHeight);
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        // A zero in either dimension replaces both with 1080 wide by 1920 high.
        if (mVideoWidth == 0 || mVideoHeight == 0){
            mVideoWidth = 1080;
            mVideoHeight = 1920;
        }
    }

    /**
     * Decodes the video stream, sending frames to the surface.
     * <p>
     * Does not return until video playback is complete, or a stop is requested.
     */
    private void playInternal() throws IOException {
        // Blocks the calling thread in doExtract until an end-of-stream output buffer or a stop
        // request. File mode decodes the first video track; raw mode builds an AVC format from the
        // stored size and, when present, SPS and PPS, then feeds frames from the queue. In both
        // modes the decoder is stopped and released in finally.
        if (mSourceFile != null){
            File in = mSourceFile;

            if (!in.canRead()) {
                throw new FileNotFoundException("Unable to read " + mSourceFile);
            }

            MediaExtractor extractor = null;
            MediaCodec decoder = null;
            FrameCallback frameCallback = mFrameCallback;

            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(mSourceFile.toString());
                int trackIndex = selectTrack(extractor);
                if (trackIndex < 0) {
                    throw new RuntimeException("No video track found in " + mSourceFile);
                }
                extractor.selectTrack(trackIndex);
                MediaFormat format = extractor.getTrackFormat(trackIndex);

                // Create a MediaCodec decoder, and configure it with the MediaFormat from the
                // extractor.  It's very important to use the format from the extractor because
                // it contains a copy of the CSD-0/CSD-1 codec-specific data chunks.
                String mime = format.getString(MediaFormat.KEY_MIME);
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(format, mOutputSurface, null, 0);
                decoder.start();

                doExtract(extractor, trackIndex, decoder, frameCallback);
            } finally {
                // release everything we grabbed
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
            }
        }else {
            FrameCallback frameCallback = mFrameCallback;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoWidth, mVideoHeight);

            if (SPS != null && PPS != null) {
                ByteBuffer spsByte = ByteBuffer.wrap(SPS);
                ByteBuffer ppsByte = ByteBuffer.wrap(PPS);

                format.setByteBuffer("csd-0", spsByte);
                format.setByteBuffer("csd-1", ppsByte);
            }

            MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, mOutputSurface, null, 0);
            decoder.start();
            // Raw mode depends on frameReleaseTimeHelper, which only the Context constructor
            // creates.
            frameReleaseTimeHelper.enable();

            try {
                doExtract(null, 0, decoder, frameCallback);
            } finally {
                frameReleaseTimeHelper.disable();
                // doExtract started the clock on the first decoded buffer; stopping it here ends
                // this run's timing.
                standaloneMediaClock.stop();

                decoder.stop();
                decoder.release();
            }
        }
    }

    /**
     * Releases without display when render is false; otherwise, on API 21 and later, hands the
     * codec a release time in nanoseconds, and on earlier versions shows the buffer at once. Only
     * the render path updates lastRenderTimeUs.
     */
    private void releaseAndRenderBuffer(MediaCodec codec, int bufferIndex, boolean render, long releaseTimeNs){
        if (!render){
            codec.releaseOutputBuffer(bufferIndex, false);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            codec.releaseOutputBuffer(bufferIndex, releaseTimeNs);
        }else {
            codec.releaseOutputBuffer(bufferIndex, true);
        }
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
    }

    /**
     * Selects the video track, if any.
     *
     * @return the track index, or -1 if no video track is found.
     */
    private static int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Decides the fate of one dequeued output buffer. It returns true when the caller may dequeue
     * another, and false when the caller must keep bufferIndex and retry on a later pass. With
     * rendering off the buffer is held in mSavedLastFrameIndex. The first renderable buffer is
     * shown at once. Later buffers join mRenderBufferList, where the first entry within 30 ms of
     * the clock is rendered and the first entry over 30 ms late is dropped.
     */
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean doRender){
        if (!doRender){
            // At most one frame is held, so a different, earlier held buffer goes back to the
            // codec unshown. Returning false makes the caller retry the same index, which then
            // matches the held one and stays held.
            if (mSavedLastFrameIndex != -1 && mSavedLastFrameIndex != bufferIndex){
                dropOutputBuffer(codec, mSavedLastFrameIndex);
            }

            mSavedLastFrameIndex = bufferIndex;

            return false;
        }

        // The first frame of a run is shown without clock checks, replacing any held frame.
        if (!renderedFirstFrame){
            if (mSavedLastFrameIndex != -1 && mSavedLastFrameIndex != bufferIndex){
                dropOutputBuffer(codec, mSavedLastFrameIndex);
            }

            mSavedLastFrameIndex = -1;
            renderOutputBuffer(codec, bufferIndex);

            return true;
        }

        // positionUs and elapsedRealtimeUs were sampled at the top of the caller's pass; adding
        // timelapseUs, the time spent since then, estimates the clock position now.
        long curTimeUs = SystemClock.elapsedRealtime() * 1000;
        long timelapseUs = curTimeUs - elapsedRealtimeUs;

        // Because the caller retries the same index after a false return, the same pts and index
        // pair can arrive again, and this scan keeps it from being listed twice.
        Iterator<RenderBuffer> iterator = mRenderBufferList.iterator();
        boolean addBuffer = true;

        while (iterator.hasNext()){
            RenderBuffer renderBuffer = iterator.next();
            if (renderBuffer.pts == mBufferInfo.presentationTimeUs && renderBuffer.index == bufferIndex){
                addBuffer = false;
                break;
            }
        }

        if (addBuffer){
            mRenderBufferList.add(new RenderBuffer(mBufferInfo.presentationTimeUs, bufferIndex));
        }

        // Entries are tried in insertion order, and the first one that is late or due is handled.
        // The method then returns at once, so the iterator is never used after remove. Entries 30
        // ms or more early are skipped, and the current buffer may stay listed while an older
        // entry is handled.
        iterator = mRenderBufferList.iterator();
        while (iterator.hasNext()){
            RenderBuffer renderBuffer = iterator.next();
            // Example: pts 1,050,000, position 1,000,000 and timelapse 5,000 give diff 45,000,
            // which is too early. Later, position 1,030,000 with timelapse 0 gives 20,000, so the
            // thread sleeps 10 ms, then renders.
            long diff = renderBuffer.pts - positionUs - timelapseUs;
            if (diff < -30000){
                dropOutputBuffer(codec, renderBuffer.index);
                mRenderBufferList.remove(renderBuffer);
                return true;
            }else if (diff < 30000){
                // A frame due in more than 11 ms waits until about 10 ms before its pts; nearer
                // frames render immediately.
                if (diff > 11000) {
                    try {
                        Thread.sleep((diff - 10000) / 1000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag rather than losing it; the frame is still
                        // rendered.
                        Thread.currentThread().interrupt();
                    }
                }

                renderOutputBuffer(codec, renderBuffer.index);
                mRenderBufferList.remove(renderBuffer);
                return true;
            }
        }

        // No entry is due yet, so the caller keeps the current index and polls again on its next
        // pass.
        return false;
    }

    protected void dropOutputBuffer(MediaCodec codec, int bufferIndex){
        codec.releaseOutputBuffer(bufferIndex, false);
    }

    protected void renderOutputBuffer(MediaCodec codec, int bufferIndex){
        // The listener is told once per doExtract run, because that method resets
        // renderedFirstFrame.
        if (!renderedFirstFrame){
            if (mOnCastPlayerStateListener != null)
                mOnCastPlayerStateListener.onFirstVideoFrameRendered();
        }

        codec.releaseOutputBuffer(bufferIndex, true);
        renderedFirstFrame = true;
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void renderOutputBufferV21(MediaCodec codec, int bufferIndex, long timestampNs){
        // Asks the codec to show the buffer at timestampNs (API 21 and later); unlike
        // renderOutputBuffer, this does not notify the listener.
        codec.releaseOutputBuffer(bufferIndex, timestampNs);
        renderedFirstFrame = true;
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
    }

    /**
     * Work loop.  We execute here until we run out of video or are told to stop.
     */
    @SuppressLint("WrongConstant")
    private void doExtract(MediaExtractor extractor, int trackIndex, MediaCodec decoder,
                           FrameCallback frameCallback) {
        // Each pass runs two inner loops. It feeds input until no input buffer or no frame is
        // ready, then drains output until the decoder has nothing or a buffer must wait.
        // inputBufIndex and outputBufIndex persist across passes, so an index obtained but not yet
        // used is reused rather than dequeued again. The method ends on an output buffer flagged
        // end of stream, or returns on a stop request.
        final int TIMEOUT_USEC = 10000;
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();

        boolean outputDone = false;
        boolean inputDone = false;

        // -1 means no input has been queued yet. It then holds the first input time, and becomes 0
        // once the first output has been logged and the clock started.
        long firstInputTimeNsec = -1;

        int inputBufIndex = -1;
        int outputBufIndex = -1;
        mRenderBufferList.clear();
        // Each run starts with no pending render entries, a fresh first-clock capture, and no
        // frame yet rendered.
        boolean waitFirstClock = true;
        renderedFirstFrame = false;
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
        while (!outputDone) {
            // Sampled once per pass; processOutputBuffer corrects for the time spent later in the
            // pass.
            long positionUs = standaloneMediaClock.getPositionUs();
            long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;

            // Checked once per pass, so a stop takes effect after the current input and output
            // loops finish; playInternal's finally releases the decoder.
            if (mIsStopRequested) {
                Log.d(TAG, "Stop requested");
                return;
            }

            // Feed more data to the decoder.
            while (!inputDone) {
                // An index kept from an earlier pass, when no frame was ready, is reused here.
                if (inputBufIndex < 0){
                    inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                }

                if (inputBufIndex >= 0) {
                    if (firstInputTimeNsec == -1) {
                        firstInputTimeNsec = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // Read the sample data into the ByteBuffer.  This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    int chunkSize = 0;
                    if (extractor == null){
                        // Raw mode waits up to 30 ms for a queued frame; if none arrives, break
                        // leaves inputBufIndex held for the next pass.
                        if (awaitNewImage()){
                            chunkSize = drawImage(inputBuf);
                        }else {
                            break;
                        }
                    }else {
                        chunkSize = extractor.readSampleData(inputBuf, 0);
                    }
                    // Only the extractor yields a negative size. drawImage returns 0 for an empty
                    // queue or an oversize frame, and that empty input is still queued and its
                    // frame consumed.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        if (extractor != null && extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        // Raw frames take the pts of the queue head, or the advanced pts of the
                        // last frame when the queue is empty.
                        long presentationTimeUs = extractor == null ? getFramePts(false) : extractor.getSampleTime();

                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        // With rendering off, feeding a frame releases the held output buffer so
                        // the decoder can reuse it. If that buffer is also the pending output
                        // index, the index is cleared so the buffer is not released twice.
                        if (!mDoRender) {
                            if (mSavedLastFrameIndex != -1) {
                                dropOutputBuffer(decoder, mSavedLastFrameIndex);

                                if (outputBufIndex == mSavedLastFrameIndex) {
                                    outputBufIndex = -1;
                                }

                                mSavedLastFrameIndex = -1;
                            }
                        }
                        // The raw frame leaves the queue only after its bytes were queued to the
                        // decoder.
                        if (extractor != null){
                            extractor.advance();
                        }else {
                            onFrameConsumed();
                        }
                    }

                    // Consumed, so the next iteration dequeues a fresh input buffer.
                    inputBufIndex = -1;
                } else {
                    // No free input buffer: release the held output frame while rendering is off.
                    if (mFrameAvailable && !mDoRender) {
                        if (mSavedLastFrameIndex != -1) {
                            dropOutputBuffer(decoder, mSavedLastFrameIndex);

                            if (outputBufIndex == mSavedLastFrameIndex) {
                                outputBufIndex = -1;
                            }

                            mSavedLastFrameIndex = -1;
                        }
                    }
                    break;
                }
            }

            // Drain decoded frames from the decoder.
            while (!outputDone) {
                // When rendering is on but nothing has been shown yet, the frame held while
                // rendering was off is displayed first. Clearing a matching outputBufIndex keeps
                // the same buffer from being released again.
                if (mDoRender && mSavedLastFrameIndex != -1 && !renderedFirstFrame){
                    renderOutputBuffer(decoder, mSavedLastFrameIndex);
                    if (outputBufIndex == mSavedLastFrameIndex){
                        outputBufIndex = -1;
                    }
                    mSavedLastFrameIndex = -1;
                }

                // A buffer that processOutputBuffer asked to keep is retried without dequeuing.
                if (outputBufIndex < 0){
                    outputBufIndex = decoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                }

                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;      // out of while
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    continue;
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if (mOnCastPlayerStateListener != null)
                        mOnCastPlayerStateListener.onVideoSizeChanged(newFormat.getInteger(MediaFormat.KEY_WIDTH), newFormat.getInteger(MediaFormat.KEY_HEIGHT));
                    continue;
                } else if (outputBufIndex < 0) {
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " +
                                    outputBufIndex);
                } else {    // if (outputBufIndex >= 0)
                    // True on the first output buffer, since the field is set to 0 below. The
                    // media clock also starts here, so positions count from the first output.
                    if (firstInputTimeNsec != 0) {
                        // Log the delay from the first buffer of input to the first buffer
                        // of output.
                        long nowNsec = System.nanoTime();
                        Log.d(TAG, "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) + " ms");
                        firstInputTimeNsec = 0;
                        standaloneMediaClock.start();
                    }
                    // Empty buffers, such as an end-of-stream marker, are not rendered.
                    boolean doRender = mDoRender && (mBufferInfo.size != 0);

                    long frameUsec = mBufferInfo.presentationTimeUs;
                    if (waitFirstClock && frameUsec > 0){
                        mCurrentTimeUs = frameUsec;
                        waitFirstClock = false;
                        Log.e(TAG, "out clock 2:" + mCurrentTimeUs);
                    }
                    outputDone = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // A true result means the buffer was handled, so the next one is dequeued;
                    // false keeps the index and leaves this loop until the next pass.
                    boolean canBePlayed = processOutputBuffer(positionUs, elapsedRealtimeUs, decoder, mBufferInfo, outputBufIndex, doRender);
                    if (canBePlayed){
                        outputBufIndex = -1;
                    }else {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Runs on the producer's thread. It appends the frame, records it as the latest with its
     * arrival time, and wakes awaitNewImage.
     */
    private void onFrameAvailable(RAWData rawData){
        synchronized (mFrameSyncObject) {
            mDataLinkedList.add(rawData);
            mFrameData = rawData;
            mSavedTimeUs = SystemClock.elapsedRealtime() * 1000;
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    private void onFrameConsumed(){
        synchronized (mFrameSyncObject){
            // An empty queue has nothing to remove, so only the flag is cleared.
            if (mDataLinkedList.isEmpty()){
                mFrameAvailable = false;
                return;
            }
            mDataLinkedList.removeFirst();
            mFrameAvailable = !mDataLinkedList.isEmpty();
        }
    }

    /**
     * Copies the latest frame into byteBuffer at its position and returns the byte count. It
     * returns 0 when there is no frame or the frame does not fit in the remaining space.
     */
    private int drawLastImage(ByteBuffer byteBuffer){
        synchronized (mFrameSyncObject) {
            if (mFrameData == null) {
                return 0;
            } else if (mFrameData.data.length > byteBuffer.remaining()) {
                Log.e(TAG, "frame larger than input buffer: " + mFrameData.data.length);
                return 0;
            } else {
                byteBuffer.put(mFrameData.data, 0, mFrameData.data.length);
                return mFrameData.data.length;
            }
        }
    }

    /**
     * Moves the last frame's pts forward by the wall time since it was saved, so a repeat of that
     * frame gets a later timestamp. Example: pts 100,000 saved at 5,000,000 microseconds and
     * called at 5,033,000 returns 133,000 and resets the saved time. It is reached only through
     * getFramePts, with mFrameSyncObject held.
     */
    private long getLastFramePts(){
        if (mFrameData == null){
            return 0;
        }
        Log.d(TAG, "get last frame pts:" + mFrameData.pts + ",diff:" + (SystemClock.elapsedRealtime() * 1000 - mSavedTimeUs) + ",saved time us:" + mSavedTimeUs);
        mFrameData.pts = mFrameData.pts + (SystemClock.elapsedRealtime() * 1000 - mSavedTimeUs);
        mSavedTimeUs = SystemClock.elapsedRealtime() * 1000;
        mForceRender = true;

        return mFrameData.pts;
    }

    /**
     * Returns the queue head's pts, unless the queue is empty or beCommond is true; in that case
     * the last frame's advanced pts is used. mForceRender records which source supplied the pts.
     */
    private long getFramePts(boolean beCommond){
        synchronized (mFrameSyncObject) {
            if (mDataLinkedList.isEmpty() || beCommond){
                return getLastFramePts();
            }else {
                mForceRender = false;
                return mDataLinkedList.getFirst().pts;
            }
        }
    }

    /**
     * Requests that playback stop.
     * <p>
     * This can be called from any thread.
     */
    public void requestStop() {
        mIsStopRequested = true;
    }


    /**
     * Waits at most once, for 30 ms. If no frame is ready after the wake-up it returns false, so
     * doExtract can drain output instead of blocking. The frame stays queued; the flag is
     * recomputed from the queue, which onFrameConsumed later shrinks.
     */
    private boolean awaitNewImage() {
        final int TIMEOUT_MS = 30;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }

            mFrameAvailable = !mDataLinkedList.isEmpty();
        }

        return true;
    }

    /**
     * Copies the head frame without removing it; doExtract removes it through onFrameConsumed
     * after queueing. Returns 0 for an empty queue or a frame larger than the buffer's remaining
     * space.
     */
    private int drawImage(ByteBuffer byteBuffer){
        synchronized (mFrameSyncObject) {
            if (mDataLinkedList.isEmpty()) {
                Log.e(TAG, "link list is empty !!!");
                return 0;
            } else if (mDataLinkedList.getFirst().data.length > byteBuffer.remaining()) {
                Log.e(TAG, "frame larger than input buffer: " + mDataLinkedList.getFirst().data.length);
                return 0;
            } else {
                byteBuffer.put(mDataLinkedList.getFirst().data, 0, mDataLinkedList.getFirst().data.length);
                return mDataLinkedList.getFirst().data.length;
            }
        }
    }

    private int bytes2Int(byte[] b) {
        return (b[0] << 8) | b[1];
    }

    /**
     * Only triggers onPrepared on the handler thread; decoding starts with the first frame pushed
     * through onVideoFrameAvailable.
     */
    public void play(){
        mRawPlayerHandler.sendMessage(mRawPlayerHandler.obtainMessage(MESSAGE_PLAY));
    }

    public void stop(){
        // The flag ends a running decode at its next pass; the message resets the handler's
        // first-frame flag once the handler thread is free.
        requestStop();
        mRawPlayerHandler.sendMessage(mRawPlayerHandler.obtainMessage(MESSAGE_STOP));
    }

    public void onVideoFrameAvailable(RAWData rawData){
        // Only the first frame goes to the handler, where it supplies SPS and PPS and starts
        // playback; it is not added to the queue. stop() does not reset this flag, so after a
        // stop, frames keep going to the queue.
        if (firstFrame){
            firstFrame = false;
            mRawPlayerHandler.sendMessage(mRawPlayerHandler.obtainMessage(MESSAGE_VEO_FRAME_AVAILABLE, rawData));
        }else {
            onFrameAvailable(rawData);
        }
    }

    class RawPlayerHandler extends Handler{
        /**
         * Separate from the outer firstFrame; it allows one playback start until MESSAGE_STOP
         * resets it.
         */
        private boolean firstFrame = true;

        public RawPlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_PLAY:
                    if (mOnCastPlayerStateListener != null){
                        mOnCastPlayerStateListener.onPrepared();
                    }
                    break;
                case MESSAGE_STOP:
                    // stop() has already requested the stop. Playback runs on this handler
                    // thread, so it is never in progress while a message is handled.
                    firstFrame = true;
                    break;
                case MESSAGE_VEO_FRAME_AVAILABLE:
                    if (firstFrame){
                        firstFrame = false;
                        // playInternal blocks this thread until decoding ends, so messages queued
                        // meanwhile wait; an IOException is only printed.
                        YfRawPlayer.this.getSPSAndPPS(((RAWData)msg.obj).data);
                        try {
                            playInternal();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Callback for frame rendering events.
     */
    public interface FrameCallback {
        void preRender(long presentationTimeUsec);

        void postRender();

        void loopReset();
    }

    /**
     * Callback invoked when the video decode completes.
     */
    public interface PlayerFeedback {
        void playbackStopped();
    }


    /**
     * Interface to talk to Cast Player.
     */
    public interface CastPlayerStateListener{

        /**
         * Called on the handler thread when a play() message is handled.
         */
        public void onPrepared();

        /**
         * Called from the decode loop with the decoder's output width and height when the output
         * format changes.
         */
        public void onVideoSizeChanged(float videoWidth, float videoHeight);

        /**
         * Called from renderOutputBuffer before the first frame of a run is released for display.
         */
        public void onFirstVideoFrameRendered();

    }

    public void enableRender(boolean doRender){
        // Read by the decode loop on each pass; while false, decoded frames are held or dropped
        // rather than shown.
        mDoRender = doRender;
    }

    public static class RAWData implements Serializable {
        private byte[] data;
        private int width;
        private int height;
        private long pts;

        /**
         * Copies the first dataSize bytes of data, so the caller may reuse its array; a dataSize
         * larger than data.length makes arraycopy throw.
         */
        public RAWData(byte[] data, int width, int height, int dataSize, long pts){
            this.data = new byte[dataSize];
            this.width = width;
            this.height = height;
            System.arraycopy(data, 0, this.data, 0, dataSize);
            this.pts = pts;
        }
    }

    /**
     * Runnable that plays a movie file.  Use with a thread and call requestStop() and
     * waitForStop() to control playback.
     */
    private static class PlayTask implements Runnable {
        private static final int MSG_PLAY_STOPPED = 0;

        private YfRawPlayer mPlayer;
        private PlayerFeedback mFeedback;
        private boolean mDoLoop;
        private Thread mThread;
        private final Object mStopLock = new Object();
        private boolean mStopped = false;

        /**
         * Prepares a new playback task.
         *
         * @param player The player object, configured with control and output.
         * @param feedback UI feedback object.
         */
        public PlayTask(YfRawPlayer player, PlayerFeedback feedback) {
            mPlayer = player;
            mFeedback = feedback;
        }

        /**
         * Sets the loop mode.
         */
        public void setLoopMode(boolean loopMode) {
            mDoLoop = loopMode;
        }

        /**
         * Creates a new thread, and starts execution of the player.
         */
        public void execute() {
            // Loop mode is pushed to the player just before the thread starts.
            mPlayer.setLoopMode(mDoLoop);
            mThread = new Thread(this, "Movie Player");
            mThread.start();
        }

        /**
         * Requests that the player stop.
         * <p>
         * Called from arbitrary thread.
         */
        public void requestStop() {
            mPlayer.requestStop();
        }

        /**
         * Wait for the player to stop.
         * <p>
         * Called from any thread other than the PlayTask thread.
         */
        public void waitForStop() {
            // mStopped is set in run's finally, so this returns even when playback ended with an
            // exception.
            synchronized (mStopLock) {
                while (!mStopped) {
                    try {
                        mStopLock.wait();
                    } catch (InterruptedException ie) {
                        // discard
                    }
                }
            }
        }

        @Override
        public void run() {
            // Runs the whole blocking decode on this task's thread; an IOException becomes a
            // RuntimeException after waiters have been released.
            try {
                mPlayer.playInternal();
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            } finally {
                // tell anybody waiting on us that we're done
                synchronized (mStopLock) {
                    mStopped = true;
                    mStopLock.notifyAll();
                }
            }
        }
    }
}
