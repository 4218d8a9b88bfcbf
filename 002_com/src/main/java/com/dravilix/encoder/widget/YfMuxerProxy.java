/*
 * Sits in front of a YfMuxerManager and puts audio and video packets into decode order before they
 * are muxed. Packets whose flag is not 2 go into one shared list that is sorted by dts. Once the
 * list holds more than 30 packets, the one with the smallest dts is forwarded. Packets with flag 2
 * skip the list. startMuxer clears the list and starts the manager with the parameters gathered in
 * the constructor. stopMuxer drains the list and waits for the manager's buffer before stopping
 * it. Every public path locks mFence, so sends, start and stop never interleave.
 */
package com.dravilix.encoder.widget;

import android.content.Context;

import com.dravilix.encoder.interfaces.IYfMuxerProxy;
import com.dravilix.encoder.manager.YfMuxerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YfMuxerProxy implements IYfMuxerProxy {
    private static final String TAG = YfMuxerProxy.class.getSimpleName();
    /**
     * This is the reorder window. A late packet is put back into order only if it arrives while
     * fewer than 30 packets with a higher dts are waiting.
     */
    private static final int sMaxCacheSize = 30;
    /**
     * Audio and video share this list, so their packets are interleaved by dts.
     */
    List<MediaData> mMuxerCacheList = new ArrayList<>();
    private final YfMuxerManager mMuxer;
    private final YfMuxerManager.MuxerParams mParams;
    private final Object mFence = new Object();

    YfMuxerProxy(Context context, boolean enableHEVC, int width, int height, int bitrate, int iInterval, int framerate, int bufferSecs,
                 int netReportInterval, boolean isLive, String url, boolean landscape, int streamType,
                 OnMuxerCallback callback) {
        mMuxer = new YfMuxerManager(callback, context);
        // The parameters object is an inner-class instance tied to this specific manager.
        mParams = mMuxer.new MuxerParams();
        mParams.enableHEVC = enableHEVC;
        mParams.bufferSecs = bufferSecs;
        mParams.frameBitrate = bitrate;
        mParams.frameHeight = height;
        mParams.frameWidth = width;
        mParams.frameIInterval = iInterval;
        mParams.frameRate = framerate;
        mParams.isLive = isLive;
        mParams.url = url;
        mParams.netReportInterval = netReportInterval;
        mParams.landscape = landscape;
        mParams.streamType = streamType;

    }

    @Override
    public boolean sendVideoData(int flag, int size, long pts, long dts, byte[] data) {
        synchronized (mFence) {
            boolean ret = false;
            if (flag == 2) { // sent directly, other data is reordered by dts
                ret = mMuxer.sendVideoData(flag, size, data, pts, dts);
            } else {
                mMuxerCacheList.add(new MediaData(data, size, pts, dts, flag, 0, false));
                // Collections.sort is stable, so packets with equal dts keep their arrival order.
                // For example, if dts 40 is cached and dts 30 arrives, the list becomes 30, 40.
                Collections.sort(mMuxerCacheList);
                // The add makes the size 31 at most, and one send brings it back to 30. The
                // returned flag is the result for the packet forwarded here, which may be an
                // earlier audio packet, or false when nothing was forwarded.
                if (mMuxerCacheList.size() > sMaxCacheSize) {
                    ret = sendData(mMuxerCacheList.get(0));
                    mMuxerCacheList.remove(0);
                }
            }
            return ret;
        }
    }

    @Override
    public boolean sendAudioData(int flag, int size, long pts, long dts, byte[] data, int muxFlag) {
        synchronized (mFence) {
            boolean ret = false;
            if (flag == 2) { // sent directly, other data is reordered by dts
                ret = mMuxer.sendAudioData(flag, size, data, pts, dts, muxFlag);
            } else {
                // The mux flag is stored as flag2 and replayed only for audio in sendData.
                mMuxerCacheList.add(new MediaData(data, size, pts, dts, flag, muxFlag, true));
                Collections.sort(mMuxerCacheList);
                if (mMuxerCacheList.size() > sMaxCacheSize) {
                    ret = sendData(mMuxerCacheList.get(0));
                    mMuxerCacheList.remove(0);
                }
            }
            return ret;
        }
    }

    @Override
    public boolean startMuxer() {
        synchronized (mFence) {
            // Packets left over from a previous session are dropped without being sent.
            mMuxerCacheList.clear();
            return mMuxer.startMuxer(mParams);
        }
    }

    @Override
    public void stopMuxer() {
        synchronized (mFence) {
            // The drain runs before the manager is stopped, so cached packets still reach it.
            flushDelayedData();
            mMuxer.stopMuxer();
        }
    }

    private boolean sendData(MediaData mediaData) {
        boolean ret;
        if (mediaData.isAudio()) {
            ret = mMuxer.sendAudioData(mediaData.getFlag1(), mediaData.getSize(), mediaData.getData(), mediaData.getPts(), mediaData.getDts(),
                    mediaData.getFlag2());
        } else {
            ret = mMuxer.sendVideoData(mediaData.getFlag1(), mediaData.getSize(), mediaData.getData(), mediaData.getPts(), mediaData.getDts());

        }
        return ret;
    }

    /**
     * Sends the cached packets in dts order and ignores their results. It then polls every 10 ms
     * until getBufferMs() is no more than 0.5. An interrupt is caught and polling continues. The
     * caller holds mFence for the whole wait, which blocks sends from other threads.
     */
    private void flushDelayedData() {
        while (mMuxerCacheList.size() > 0) {
            sendData(mMuxerCacheList.get(0));
            mMuxerCacheList.remove(0);
        }
        while (mMuxer.getBufferMs() > 0.5) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnMuxerCallback {

        void onInfo(int id, int w, int h, Object obj);

        void onMuxStart(String url);

        void onMuxFinished(String url, int code);

        void onMuxError(int code, String url);

        void onMuxSuccess();

        void onMuxSpeed(int speed);
    }

    /**
     * Holds one packet until it is forwarded. For audio packets, flag2 carries the mux flag. Video
     * packets set it to 0.
     */
    class MediaData implements Comparable<MediaData> {
        private byte[] mBytes;
        private int mSize;
        private long mPts;
        private long mDts;
        private int mFlag1;
        private int mFlag2;
        private boolean mAudio;

        public MediaData(byte[] bytes, int size, long pts, long dts, int flag1, int flag2, boolean isAudio) {
            mBytes = new byte[size];
            // Copies the first size bytes, so the caller may reuse its buffer after sending. If
            // size is larger than the array, arraycopy throws.
            System.arraycopy(bytes, 0, mBytes, 0, size);
            mSize = size;
            mPts = pts;
            mDts = dts;
            mFlag1 = flag1;
            mFlag2 = flag2;
            mAudio = isAudio;
        }

        public byte[] getData() {
            return mBytes;
        }

        public int getSize() {
            return mSize;
        }

        public long getPts() {
            return mPts;
        }

        public long getDts() {
            return mDts;
        }

        public int getFlag1() {
            return mFlag1;
        }

        public int getFlag2() {
            return mFlag2;
        }

        public boolean isAudio() {
            return mAudio;
        }

        @Override
        public int compareTo(MediaData o) {
            // Only dts decides the order. Packet type and pts are ignored.
            return getDts() > o.getDts() ? 1 : (getDts() < o.getDts() ? -1 : 0);
        }
    }

}
