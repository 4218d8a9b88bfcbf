package com.belraren.shortvideosdk.entity;

import android.content.Context;

import com.belraren.shortvideosdk.camera.LangCamera;

/**
 * The settings one record, play or edit session shares between its camera, render, encoders and
 * muxer: the input and output paths, the video and audio formats, the camera and view sizes and
 * the modes. Creating one readies the SDK's GL side (EglContextHolder) for the application.
 */
public class MediaContext {

    public enum CodecType {
        HARD, SOFT
    }

    /** A width and height pair (camera, preview, view sizes). */
    public static class Size {
        public int width;
        public int height;

        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
    }

    /** A file the session reads or writes, with the frame size written to it. */
    public static class IOContext extends Size {
        public String path;

        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
    }

    public static class VideoConfig {
        private int width = 720;
        private int height = 1280;
        private int fps = 30;
        private int bitrate = 4000000;
        private int bitrateMode = -1;
        private int complexity = -1;
        private float iFrameInterval = 1f;
        private int maxInputSize = 0;
        private float speed = 1f;
        private float frameInterval = 0.033333335f;
        private boolean mixEnabled = false;
        private int profile = 0;
        private int level = 0;

        public static VideoConfig create() { return new VideoConfig(); }

        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        public int getVideoWidth() { return width; }
        public int getVideoHeight() { return height; }
        public int getFps() { return fps; }
        public void setFps(int fps) { this.fps = fps; }
        public int getFrameRate() { return fps; }
        public void setFrameRate(int frameRate) { this.fps = frameRate; }
        public int getBitrate() { return bitrate; }
        public void setBitrate(int bitrate) { this.bitrate = bitrate; }
        public int getBitrateMode() { return bitrateMode; }
        public void setBitrateMode(int bitrateMode) { this.bitrateMode = bitrateMode; }
        public int getComplexity() { return complexity; }
        public void setComplexity(int complexity) { this.complexity = complexity; }
        public float getIFrameInterval() { return iFrameInterval; }
        public void setIFrameInterval(float iFrameInterval) { this.iFrameInterval = iFrameInterval; }
        public int getMaxInputSize() { return maxInputSize; }
        public void setMaxInputSize(int maxInputSize) { this.maxInputSize = maxInputSize; }
        public float getSpeed() { return speed; }
        public void setSpeed(float speed) { this.speed = speed; }
        public float getFrameInterval() { return frameInterval; }
        public void setFrameInterval(float frameInterval) { this.frameInterval = frameInterval; }
        public boolean getMixEnabled() { return mixEnabled; }
        public void setMixEnabled(boolean mixEnabled) { this.mixEnabled = mixEnabled; }
        public boolean isMixVideo() { return mixEnabled; }
        public boolean isMixMode() { return mixEnabled; }
        public int getProfile() { return profile; }
        public void setProfile(int profile) { this.profile = profile; }
        public int getLevel() { return level; }
        public void setLevel(int level) { this.level = level; }
    }

    public static class AudioConfig {
        private int sampleRate = 44100;
        private int channel = 1;
        private int bitrate = 64000;
        private String mime = "audio/mp4a-latm";
        private int profile = 2;
        private boolean disabled = false;

        public int getSampleRate() { return sampleRate; }
        public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
        public int getChannel() { return channel; }
        public void setChannel(int channel) { this.channel = channel; }
        public int getBitrate() { return bitrate; }
        public void setBitrate(int bitrate) { this.bitrate = bitrate; }
        public String getMime() { return mime; }
        public void setMime(String mime) { this.mime = mime; }
        public int getProfile() { return profile; }
        public void setProfile(int profile) { this.profile = profile; }
        public boolean getDisabled() { return disabled; }
        public void setDisabled(boolean disabled) { this.disabled = disabled; }
    }

    private final Context context;
    private VideoConfig video = new VideoConfig();
    private AudioConfig audio = new AudioConfig();
    private IOContext input = new IOContext();
    private IOContext output = new IOContext();
    private Size camera = new Size();
    private Size preview = new Size();
    private Size viewSize = new Size();
    private CodecType codecType = CodecType.HARD;
    private LangCamera.CameraIndex cameraIndex = LangCamera.CameraIndex.FRONT;
    private int displayOrientation = 90;
    private int rotation = 0;
    private int recordMode = 0;
    private int audioMode = 0;
    private int type = 0;
    private int streamType = 0;
    private boolean realtime = true;
    private boolean horizontalMix = false;
    private boolean openGLESCapture = false;
    private final Object mixFence = new Object();
    private boolean mixDataReady = false;

    public MediaContext(Context context) {
        this.context = context;
        EglContextHolder.init(context);
    }

    public Context getContext() { return context; }

    public VideoConfig getVideo() { return video; }
    public VideoConfig getVideoConfig() { return video; }
    public AudioConfig getAudio() { return audio; }
    public IOContext getInput() { return input; }
    /** The file the session writes; the record session names it ioContext. */
    public IOContext getOutput() { return output; }
    public IOContext getIoContext() { return output; }
    public Size getCamera() { return camera; }
    /** The camera's configured size. */
    public Size getConfig() { return camera; }
    public Size getPreview() { return preview; }
    public Size getPreviewSize() { return preview; }
    public Size getViewSize() { return viewSize; }

    public CodecType getCodecType() { return codecType; }
    public void setCodecType(CodecType codecType) { this.codecType = codecType; }
    public LangCamera.CameraIndex getCameraIndex() { return cameraIndex; }
    public void setCameraIndex(LangCamera.CameraIndex cameraIndex) { this.cameraIndex = cameraIndex; }
    public int getDisplayOrientation() { return displayOrientation; }
    public void setDisplayOrientation(int displayOrientation) { this.displayOrientation = displayOrientation; }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getRecordMode() { return recordMode; }
    public void setRecordMode(int recordMode) { this.recordMode = recordMode; }
    public int getMode() { return recordMode; }
    public int getAudioMode() { return audioMode; }
    public void setAudioMode(int audioMode) { this.audioMode = audioMode; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStreamType() { return streamType; }
    public void setStreamType(int streamType) { this.streamType = streamType; }
    public boolean isRealtime() { return realtime; }
    public void setRealtime(boolean realtime) { this.realtime = realtime; }
    public boolean isHorizontalMix() { return horizontalMix; }
    public void setHorizontalMix(boolean horizontalMix) { this.horizontalMix = horizontalMix; }

    private boolean previewReady = false;

    /** The preview shows on the view (set once the render has its surface and size). */
    public void notifyPreviewReady() { previewReady = true; }
    public boolean isPreviewReady() { return previewReady; }

    public void enableOpenGLESCapture(boolean enable) { this.openGLESCapture = enable; }
    public boolean shouldNotifyFrameReady() { return openGLESCapture; }

    /** Blocks the encoder until the mixed video data of the frame has arrived (mix mode only). */
    public void waitMixVideoData() {
        synchronized (mixFence) {
            if (!video.getMixEnabled() || mixDataReady) {
                mixDataReady = false;
                return;
            }
            try {
                mixFence.wait(100);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            mixDataReady = false;
        }
    }

    public void notifyMixVideoData() {
        synchronized (mixFence) {
            mixDataReady = true;
            mixFence.notifyAll();
        }
    }

    /** Recomputes the camera size from the requested video size, once the preview size is known. */
    public void updateSize() {
        camera.width = video.getWidth();
        camera.height = video.getHeight();
        output.width = video.getWidth();
        output.height = video.getHeight();
    }

    public void updateVideoSize(int width, int height) {
        video.setWidth(width);
        video.setHeight(height);
        updateSize();
    }

    public void reset() {
        video = new VideoConfig();
        audio = new AudioConfig();
        input = new IOContext();
        output = new IOContext();
        camera = new Size();
        preview = new Size();
        viewSize = new Size();
    }

    /** Drops what the session attached (paths and sizes); the application context stays. */
    public void detachResource() {
        input.path = null;
        output.path = null;
    }

    public void detach() { detachResource(); }

    public void release() { detachResource(); }
}
