/*
 * Serializable bag of capture and stream settings with defaults for mono AAC audio and 640x360 AVC
 * video. Some setters rewrite their input. They clamp the frame rate on devices that force
 * software encoding, turn non-positive bitrates into 819, pick the video mime from the HEVC flag,
 * and substitute 640/480 for non-positive sizes. The constructor runs setMode_, so every instance
 * leaves construction with mode 0, bitrate 819 and I-frame interval 1. copy() duplicates only a
 * subset of fields; the rest take the defaults of a new instance.
 */
package com.dravilix.encoder.entity;

import android.graphics.ImageFormat;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

import com.dravilix.encoder.utils.DeviceUtils;
import com.dravilix.encoder.utils.Log;

import java.io.Serializable;

public class Params implements Serializable {
    private final String TAG = "YfParams";
    /**
     * isLive() treats only the value 1 as live; any other value means not live.
     */
    private int mode; // 1: live
    private boolean enableUDP;
    private boolean enableHttpDns;

    // save stream param(for Recoder mode)
    private String saveName;

    // live stream url(for Live mode)
    private String liveUrl;

    // camera param(for Camera)
    private String focusMode;
    private boolean landscape;
    private boolean flipFrontCamera;

    // audio param(for Audio)
    private int encoderMode = 1;
    private boolean externalVideoSource = false;
    /**
     * The audio defaults are AAC-LC, 16-bit PCM, mono, 64000 bit/s and 48000 samples per second.
     */
    private String audioMime = "audio/mp4a-latm";
    private int audioProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    private int audioChannelCount = 1;
    private int audioBitRate = 64 * 1000;
    private int audioSampleRate = 48000;

    // frame param(for Frame: Live/Recoder)
    private String frameMime = "video/avc";
    private int frameProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
    private int frameSource = MediaRecorder.VideoSource.CAMERA;
    private int frameFormat = ImageFormat.NV21;
    /**
     * Either value of DeviceUtils.GPU_FILTER yields 640 here and 360 for the height below.
     */
    private int frameWidth = DeviceUtils.GPU_FILTER ? 640 : 640;
    private int frameHeight = DeviceUtils.GPU_FILTER ? 360 : 360;
    private int frameRate = 24;
    private int frameBitRate;
    private int netReportInterval = 1;
    private int bufferSecs = 1;

    private int orientation;
    /**
     * -1 marks the interval as unset. setMode_ replaces it with 1, so after construction it reads
     * 1 unless set explicitly to -1.
     */
    private float frameIInterval = -1;
    private int previewWidth = DeviceUtils.GPU_FILTER ? 640 : 640;
    /**
     * The preview height depends on GPU_FILTER: 360 when it is set, 480 otherwise.
     */
    private int previewHeight = DeviceUtils.GPU_FILTER ? 360 : 480;
    private boolean useInputSurface;
    private boolean enableHEVC;

    /**
     * Through setMode_(0, -1) the fields become mode 0, frameBitRate 819 (the non-positive
     * fallback) and frameIInterval 1 (from the -1 sentinel).
     */
    public Params() {
        setMode_(0, -1);
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * copy() does not carry this field, so a copy has 0.
     */
    private int streamType;

    /**
     * Changes only mode. Unlike setMode(int, int), it leaves bitrate and interval untouched.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getAudioMime() {
        return audioMime;
    }

    public void setAudioMime(String audioMime) {
        this.audioMime = audioMime;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        this.audioChannelCount = audioChannelCount;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public String getFrameMime() {
        return frameMime;
    }

    public void setFrameMime(String frameMime) {
        this.frameMime = frameMime;
    }

    public int getFrameProfile() {
        return frameProfile;
    }

    public void setFrameProfile(int frameProfile) {
        this.frameProfile = frameProfile;
    }

    public int getFrameSource() {
        return frameSource;
    }

    public void setFrameSource(int frameSource) {
        this.frameSource = frameSource;
    }

    public int getFrameFormat() {
        return frameFormat;
    }

    public void setFrameFormat(int frameFormat) {
        this.frameFormat = frameFormat;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getStartFromAudio() {
        return startFromAudio;
    }

    public void setStartFromAudio(int startFromAudio) {
        this.startFromAudio = startFromAudio;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private int startFromAudio;

    public int getFrameRate() {
        return frameRate;
    }

    public int getFrameBitRate() {
        return frameBitRate;
    }

    public int getNetReportInterval() {
        return netReportInterval;
    }

    public void setNetReportInterval(int netReportInterval) {
        this.netReportInterval = netReportInterval;
    }

    public float getFrameIInterval() {
        return frameIInterval;
    }

    public void setFrameIInterval(float frameIInterval) {
        this.frameIInterval = frameIInterval;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isFlipFrontCamera() {
        return flipFrontCamera;
    }

    public void setFlipFrontCamera(boolean flipFrontCamera) {
        this.flipFrontCamera = flipFrontCamera;
    }

    public boolean isEnableUDP() {
        return enableUDP;
    }

    public void setEnableUDP(boolean enableUDP) {
        this.enableUDP = enableUDP;
    }

    public boolean isEnableHttpDns() {
        return enableHttpDns;
    }

    public void setEnableHttpDns(boolean enableHttpDns) {
        this.enableHttpDns = enableHttpDns;
    }

    /**
     * Always returns true. It returns early only when both the mode and the raw argument equal the
     * stored values. For example, after construction setMode(0, 819) returns early, while
     * setMode(0, -1) still runs setMode_ because 819 ≠ -1; the result is the same. setMode(1, 0)
     * gives mode 1 and frameBitRate 819.
     */
    public boolean setMode(int mode, int frameBitRate) {
        if (mode == this.mode && this.frameBitRate == frameBitRate) {
            Log.v("Params", "same mode and bitrate: " + mode + "," + frameBitRate);
            return true;
        }
        Log.v(TAG, "params: " + mode + "," + frameBitRate + "," + encoderMode + ",width:" + frameWidth + ",height:" + frameHeight);
        setMode_(mode, frameBitRate);
        return  true;
    }

    public void setFrameRate(int frameRate) {
        // When DeviceUtils.forceUsingSFEncode() is true, the argument is ignored and 15 is stored.
        this.frameRate = DeviceUtils.forceUsingSFEncode() ? 15 : frameRate;
    }

    public boolean isEnableHEVC() {
        return this.enableHEVC;
    }

    /**
     * frameMime follows this flag. A later setFrameMime call can still override it, and
     * getEncoderMode depends on this flag too.
     */
    public void setEnableHEVC(boolean enableHEVC) {
        this.enableHEVC = enableHEVC;
        this.frameMime = enableHEVC ? "video/hevc" : "video/avc";

    }

    public void setBufferSecs(int bufferSecs) {
        Log.d(TAG,"bufferSecs:"+bufferSecs);
        this.bufferSecs = bufferSecs;
    }

    public int getBufferSecs() {
        return this.bufferSecs;
    }

    public int getMode() {
        return mode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public boolean isLive() {
        return mode == 1;
    }

    public void setVodSaveName(String vodFile) {
        this.saveName = vodFile;
    }

    public String getVodSaveName() {
        // With no name set, it returns the current epoch milliseconds as text without storing it.
        // Two calls can therefore return different names. An empty string is returned as is.
        if (saveName == null) {
            return System.currentTimeMillis() + "";
        }
        return saveName;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    /**
     * null becomes "", so callers never get null.
     */
    public String getLiveUrl() {
        return liveUrl == null ? "" : liveUrl;
    }

    /**
     * Non-positive sizes fall back to 640 and 480. That fallback height differs from the field
     * default of 360. For example, setFrameSize(0, 720) stores 640x720.
     */
    public void setFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth > 0 ? frameWidth : 640;
        this.frameHeight = frameHeight > 0 ? frameHeight : 480;
    }

    /**
     * Both branches compute the same result. The bitrate is the argument if positive, else 819.
     * The interval becomes 1 only when it still holds the -1 sentinel; otherwise the existing
     * interval is kept. For example, mode 1, bitrate 0 and interval -1 give 819 and 1.
     */
    private void setMode_(int mode, int frameBitRate) {
        this.mode = mode;
        if (mode == 1) {
            this.frameBitRate = (frameBitRate > 0 ? frameBitRate : (800 + 19));
            this.frameIInterval = frameIInterval == -1 ? 1 : frameIInterval;
        } else {
            this.frameBitRate = (frameBitRate > 0 ? frameBitRate : (800 + 19));
            this.frameIInterval = frameIInterval != -1 ? frameIInterval : 1;
        }
    }

    /**
     * Zero or negative input stores the fallback 819, the same value setMode_ uses.
     */
    public void setFrameBitRate(int frameBitRate) {
        if (frameBitRate > 0) {
            this.frameBitRate = frameBitRate;
        } else {
            this.frameBitRate = 800 + 19;
        }
    }
    /**
     * HEVC forces 0 regardless of what setEncoderMode stored.
     */
    public int getEncoderMode() {
        return this.enableHEVC ? 0 : this.encoderMode;
    }

    public void setEncoderMode(int encoderMode) {
        this.encoderMode = DeviceUtils.forceUsingSFEncode() ? 1 : encoderMode; // devices that force software encoding always get mode 1
    }

    /**
     * The copy starts from new Params(), so it has mode 0, bitrate 819 and interval 1, and then
     * gets the fields assigned below. The copy keeps new-instance defaults for enableUDP,
     * enableHttpDns, external video source, streamType, startFromAudio, bufferSecs, preview size,
     * useInputSurface and enableHEVC. frameMime is copied but enableHEVC is not. A copy of an HEVC
     * instance therefore holds "video/hevc" while its getEncoderMode returns encoderMode rather
     * than 0.
     */
    public Params copy() {
        Params p = new Params();
        p.mode = this.mode;
        p.saveName = this.saveName;
        p.liveUrl = this.liveUrl;
        p.focusMode = this.focusMode;

        p.audioMime = this.audioMime;
        p.audioProfile = this.audioProfile;
        p.audioSource = this.audioSource;
        p.audioFormat = this.audioFormat;
        p.audioChannel = this.audioChannel;
        p.audioChannelCount = this.audioChannelCount;
        p.audioBitRate = this.audioBitRate;
        p.audioSampleRate = this.audioSampleRate;

        p.frameMime = this.frameMime;
        p.frameProfile = this.frameProfile;
        p.frameSource = this.frameSource;
        p.frameFormat = this.frameFormat;
        p.frameWidth = this.frameWidth;
        p.frameHeight = this.frameHeight;
        // Direct field assignment bypasses setFrameRate and setEncoderMode, so their
        // software-encode overrides are not applied again here.
        p.frameRate = this.frameRate;
        p.frameBitRate = this.frameBitRate;
        p.frameIInterval = this.frameIInterval;
        p.netReportInterval = this.netReportInterval;
        p.encoderMode = this.encoderMode;
        p.landscape = this.landscape;
        p.flipFrontCamera = this.flipFrontCamera;
        p.orientation = this.orientation;
        return p;
    }

    @Override
    public String toString() {
        // Only some fields appear. The "type=" key has no value and "fh=" has no leading space.
        // Defaults print as "type= fw=640fh=360 fr=24 fbr=819 fi=1.0 ac=1 abr=64000 asr=48000
        // netReportInterval=1".
        StringBuilder builder = new StringBuilder(512);
        builder.append("type=").append(" fw=").append(
                frameWidth).append("fh=").append(frameHeight).append(
                " fr=").append(frameRate)
                .append(" fbr=").append(frameBitRate).append(" fi=").append(
                frameIInterval).append(" ac=").append(audioChannelCount)
                .append(" abr=").append(audioBitRate).append(" asr=").append(
                audioSampleRate).append(" netReportInterval=").append(
                netReportInterval);
        return builder.toString();
    }

    public boolean isUseInputSurface() {
        return useInputSurface;
    }

    public void setUseInputSurface(boolean useInputSurface) {
        this.useInputSurface = useInputSurface;
    }

    /**
     * Reads the externalVideoSource field, which defaults to false.
     */
    public boolean isUseExternalVideoSource() {
        return externalVideoSource;
    }

    public void setUseExternalVideoSource(boolean useExternalVideoSource) {
        this.externalVideoSource = useExternalVideoSource;
    }
}
