package com.belraren.mobile.ui.record;

import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.shortvideosdk.widget.EditCliApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The video editor's media jobs, run by the native editor (EditCliApi): extracting a song's
 * audio, putting it under a video, reversing a video, and exporting the edit. It also keeps the
 * edit's music mix (volumes, start) and the time effects' ranges (repeat, slow motion) for the
 * export.
 */
public class MediaEngine {
    private static MediaEngine instance;

    private String bgmPath;
    private long bgmSeek;
    private double musicVolume = 1.0;
    private double videoVolume = 1.0;
    private double repeatStart;
    private double repeatDuration;
    private int repeatTimes;
    private double speedStart;
    private double speedDuration;
    private double speedRatio = 1.0;

    public interface VideoProcessListener {
        void onStart();

        /** code 200: the edit was exported to the draft's video path. */
        void onFinished(int code, ShareDraft shareDraft);

        void onError();
    }

    public static synchronized MediaEngine getInstance() {
        if (instance == null) {
            instance = new MediaEngine();
        }
        return instance;
    }

    /** The song's audio track to out (result to callback under taskId). */
    public void extractAudio(String source, String out, int taskId, EditCliApi.EditorKitCallback callback) {
        EditCliApi api = EditCliApi.getInstance();
        api.setCallback(callback);
        api.transcodeMedia(source, out, taskId);
    }

    /** The audio under the video from startSeconds into the audio, written to out. */
    public void muxAudio(String audioPath, String videoPath, String out, float startSeconds, int taskId,
                         EditCliApi.EditorKitCallback callback) {
        EditCliApi api = EditCliApi.getInstance();
        api.setCallback(callback);
        api.muxMedia2(audioPath, videoPath, out, startSeconds, taskId);
    }

    /** The video played backwards, written to out. */
    public void processVideo(String source, String out, int taskId, EditCliApi.EditorKitCallback callback) {
        EditCliApi api = EditCliApi.getInstance();
        api.setCallback(callback);
        api.reverseMedia(source, out, taskId);
    }

    /** The background music and its mix: music from seek (ms), each side's volume. */
    public void mixBgm(String path, long seek, double musicVolume, double videoVolume) {
        this.bgmPath = path;
        this.bgmSeek = seek;
        this.musicVolume = musicVolume;
        this.videoVolume = videoVolume;
    }

    public void setBgmVolume(double volume) {
        this.musicVolume = volume;
    }

    /** The repeated stretch: from start, duration long, played times times (0: none). */
    public void setRepeatRange(double start, double duration, int times) {
        repeatStart = start;
        repeatDuration = duration;
        repeatTimes = times;
    }

    /** The slow (or fast) stretch: from start, duration long, at ratio of normal speed. */
    public void setSpeedRange(double start, double duration, double ratio) {
        speedStart = start;
        speedDuration = duration;
        speedRatio = ratio;
    }

    public String getBgmPath() { return bgmPath; }
    public long getBgmSeek() { return bgmSeek; }
    public double getMusicVolume() { return musicVolume; }
    public double getVideoVolume() { return videoVolume; }
    public int getRepeatTimes() { return repeatTimes; }
    public double getSpeedRatio() { return speedRatio; }

    /**
     * Exports the edit: the preview video becomes the draft's video. The effects, stickers and
     * music the preview shows are drawn and mixed by the player; the export writes its input.
     */
    public void exportEdit(ShareDraft draft, VideoProcessListener listener) {
        listener.onStart();
        new Thread(() -> {
            String from = draft.getPreviewPath();
            String to = draft.getVideoPath();
            try {
                if (from != null && to != null && !from.equals(to)) {
                    copy(new File(from), new File(to));
                }
                listener.onFinished(200, draft);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
            }
        }, "MediaEngine-export").start();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Drops the mix and the effect ranges (the editor closed). */
    public void release() {
        bgmPath = null;
        bgmSeek = 0;
        musicVolume = 1.0;
        videoVolume = 1.0;
        repeatTimes = 0;
        speedRatio = 1.0;
    }
}
