/*
 * Mutable bean of encoder settings. Each of the two static factories fills either the audio group
 * or the video group of a fresh instance. The other group keeps Java defaults: 0, false or null.
 * No setter checks ranges or consistency, so a caller should read only the group its factory
 * populated. Neither factory sets colorFormat, so it stays 0 until setColorFormat is called.
 */
package com.dravilix.encoder.entity;

public class EncoderParams {
    // basic params
    private boolean isLive;
    private boolean useInputSurface;
    private boolean enableHEVC;

    //audio params
    private int audioProfile;
    private int sampleRate, audioChannelCount, audioBitrate;
    /**
     * These are video settings despite the audio heading above. colorFormat is not touched by
     * either factory.
     */
    private int videoBitrate, frameRate, colorFormat;
    /**
     * A float, stored exactly as passed to createVideoEncoderParams, with no rounding or
     * validation.
     */
    private float iFrameInterval;
    private String audioMimeType;
    private String videoMimeType;

    private int width, height;

    /**
     * Sets only the five audio fields and returns the new instance. Width, height, bitrates for
     * video and the video mime stay 0 or null, and isLive stays false.
     */
    public static  EncoderParams createAudioEncoderParams(String mimeType, int sampleRate, int audioProfile, int audioChannelCount, int audioBitrate) {
        EncoderParams audioParams = new EncoderParams();
        audioParams.setAudioMimeType(mimeType);
        audioParams.setSampleRate(sampleRate);
        audioParams.setAudioBitrate(audioBitrate);
        audioParams.setAudioChannelCount(audioChannelCount);
        audioParams.setAudioProfile(audioProfile);
        return audioParams;
    }

    /**
     * Fills every video field except colorFormat, and leaves the audio fields at 0 or null. Two
     * adjacent boolean parameters, enableHEVC then useInputSurface, are easy to swap silently at
     * call sites, because both compile with any boolean.
     */
    public static  EncoderParams createVideoEncoderParams(String mimeType, boolean isLive, boolean enableHEVC, boolean useInputSurface, int width, int height, int videoBitrate, int frameRate, float iFrameInterval) {
        EncoderParams videoParams = new EncoderParams();
        videoParams.setVideoMimeType(mimeType);
        videoParams.setLive(isLive);
        videoParams.setUseInputSurface(useInputSurface);
        videoParams.setWidth(width);
        videoParams.setHeight(height);
        videoParams.setVideoBitrate(videoBitrate);
        videoParams.setFrameRate(frameRate);
        videoParams.setiFrameInterval(iFrameInterval);
        videoParams.setEnableHEVC(enableHEVC);
        return videoParams;
    }
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public float getiFrameInterval() {
        return iFrameInterval;
    }

    public void setiFrameInterval(float iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public String getVideoMimeType() {
        return videoMimeType;
    }

    public void setVideoMimeType(String videoMimeType) {
        this.videoMimeType = videoMimeType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        this.audioChannelCount = audioChannelCount;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public String getAudioMimeType() {
        return audioMimeType;
    }

    public void setAudioMimeType(String audioMimeType) {
        this.audioMimeType = audioMimeType;
    }

    public boolean isEnableHEVC() {
        return enableHEVC;
    }

    public void setEnableHEVC(boolean enableHEVC) {
        this.enableHEVC = enableHEVC;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * The JavaBean-style name setLive writes the isLive field that isLive() returns.
     */
    public void setLive(boolean live) {
        isLive = live;
    }

    public boolean isUseInputSurface() {
        return useInputSurface;
    }

    public void setUseInputSurface(boolean useInputSurface) {
        this.useInputSurface = useInputSurface;
    }
}
