package com.dravilix.encoder.widget;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dravilix.encoder.entity.YfVideo;
import com.dravilix.encoder.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class YfMediaKit {
    /**
     * success code
     * can only be used on callback {@link MediaKitCallback#onMediaHandledFinish(int, int, String)}
     */
    public static final int RESULT_SUCCESS = 0;
    private static final int REVERSE_INDEX = 7;
    private static final int TRANSFORM_AUDIO_INDEX = 0xEE00;
    private static final String TAG = "Yf_MediaKit";
    private static final Object sLock = new Object();
    private static MediaKitCallback mCallback;
    private static DecodedDataCallback mDecodedCallback;
    private static String ffReverseFile;
    private static int ffReverseId;
    private static String ffSplitFile;
    private static int ffSplitId;
    private static boolean sAudioSplitReady = false;

    public YfMediaKit(MediaKitCallback callback) {
        mCallback = callback;
    }

    /**
     * split media
     *
     * @param path      file path
     * @param startMs   start time
     * @param endMs     end time
     * @param splitPath output file path
     * @param cmdId     must be nonzero
     */
    public void splitMedia(String path, int startMs, int endMs, String splitPath, int cmdId) {
        Log.d(TAG, "splitMedia:" + cmdId + ",start:" + startMs + ",endMs:" + endMs);
        mediaSplit(path, splitPath, startMs, endMs, cmdId);
    }

    /**
     * ffmpeg split media
     *
     * @param path             file path
     * @param startTimeSeconds start time
     * @param endTimeSeconds   end time
     * @param splitPath        output file path
     * @param cmdId            must be nonzero
     */
    public void splitMedia2(String path, float startTimeSeconds, float endTimeSeconds, String splitPath, int cmdId) {
        Log.d(TAG, "splitMedia2:" + cmdId + ",startTimeSec:" + startTimeSeconds + ",endTimeSec:" + endTimeSeconds);
        ffSplitId = cmdId;
        ffSplitFile = splitPath;
        String cmd = String.format(Locale.US, "-ss %.2f -accurate_seek -i %s -t %.2f -vcodec copy -acodec copy %s",
                startTimeSeconds, path, endTimeSeconds - startTimeSeconds, splitPath);
        mediaCmdProcess(cmd, 0, cmdId);
    }

    /**
     * ffmpeg rotate video
     */
    public void mediaRotation(String inputPath, String outputPath, int rotation, int format, int cmdId) {
        String cmd = String.format("-i %s -metadata:s:v rotate=%d -vcodec copy -acodec copy %s", inputPath, rotation, outputPath);
        mediaCmdProcess(cmd, format, cmdId);
    }

    /**
     * merge media
     *
     * @param list       input files path
     * @param outputPath output file path
     * @param cmdId      must be nonzero
     */
    public void mergeMedia(List<YfVideo> list, String outputPath, int format, int cmdId) {
        Log.d(TAG, "mergeMedia:" + cmdId + ",savePath:" + outputPath);
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer().object().key("path").array();
            for (int i = 0; i < list.size(); i++) {
                jsonStringer.value(list.get(i).getPath());
            }
            jsonStringer.endArray().endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonStringer != null) {
            String json = jsonStringer.toString();
            if (json != null) {
                Log.d(TAG, "mergeMedia:" + json);
                mediaConcat(json, outputPath, format, cmdId);
            }
        }
    }

    /**
     * mux audio file and video file
     *
     * @param audioPath audio file
     * @param videoPath video file
     * @param savePath  output file
     * @param offset    start offset, unit: seconds
     * @param cmdId     must be nonzero
     */
    public void muxMedia(String audioPath, String videoPath, String savePath, double offset, int cmdId) {
        Log.d(TAG, "start mux media，" + "audio file:" + audioPath + ",video file:" + videoPath
                + ",startTime:" + offset + "," + cmdId + "," + savePath);
        mediaMux(audioPath, videoPath, savePath, offset, cmdId);
    }

    /**
     * ffmpeg mux audio file and video file
     *
     * @param audioPath audio file
     * @param videoPath video file
     * @param savePath  output file
     * @param offset    audio start offset, unit: seconds
     * @param cmdId     must be nonzero
     */
    public void muxMedia2(String audioPath, String videoPath, String savePath, float offset, int cmdId) {
        if (audioPath.contains(".mp4")) { // input file is mp4 format, split audio from it
            // extract audio from input file at first
            String splitPath = audioPath.replace(".mp4", "_split.mp4");
            String cmd = String.format(Locale.US, "-y -accurate_seek -i %s -ss %.2f -t 60.00 -acodec copy %s",
                    audioPath, offset, splitPath); // extract a resonable 1 minute audio length
            synchronized (sLock) {
                sAudioSplitReady = false;
            }
            mediaCmdProcess(cmd, 0, TRANSFORM_AUDIO_INDEX);
            // wait audio split complete
            try {
                synchronized (sLock) {
                    if (!sAudioSplitReady) {
                        Log.d(TAG, "muxMedia2: wait audio split complete...");
                        sLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // mux splited video and audio, output faststart file
            cmd = String.format("-y -i %s -i %s -map 0:v -map 1:a -c copy -movflags faststart -shortest %s",
                    videoPath, splitPath, savePath);
            mediaCmdProcess(cmd, 0, cmdId);
        } else { // native process
            mediaMux(audioPath, videoPath, savePath, offset, cmdId);
        }
    }

    /**
     * transcode audio of a file to aac
     *
     * @param filePath   file path
     * @param transcPath output file path of transcoded file
     * @param cmdId      must be nonzero
     */
    public void transcodeMedia(String filePath, String transcPath, int cmdId) {
        Log.d(TAG, "transcodeMedia:" + cmdId + "," + filePath + "," + transcPath);
        String cmd = String.format("-y -i %s  -vn -movflags faststart -c:a libfdk_aac -profile:a aac_low -b:a 48k %s"
                , filePath, transcPath);
        mediaCmdProcess(cmd, 0, cmdId);
    }

    /**
     * reverse media source
     *
     * @param path      file path
     * @param savePath  output file path
     * @param reverseId must be nonzero
     */
    public void reverseMedia(String path, String savePath, int reverseId) {
        Log.d(TAG, "mediaReverse:" + reverseId + "," + path + "," + savePath);
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int trackIndex = selectTrack(mediaExtractor);
        if (trackIndex < 0) {
            Log.e(TAG, "No valid track found in " + path);
        } else {
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
            String sampleMimeType = trackFormat.getString(MediaFormat.KEY_MIME);
            if (sampleMimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                mediaReverse(path, savePath, reverseId);
            } else {
                mediaReverse2(path, savePath, reverseId);
            }
        }
        mediaExtractor.release();
    }

    /**
     * reverse media source using ffmpeg
     *
     * @param path      file path
     * @param savePath  output file path
     * @param reverseId must be nonzero
     */
    public void reverseMediaWithTranscode(String path, String savePath, int reverseId) {
        Log.d(TAG, "reverseMediaWithTranscode:" + reverseId + "," + path + "," + savePath);
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int trackIndex = selectTrack(extractor);
        extractor.release();
        if (trackIndex < 0) {
            Log.e(TAG, "reverseMediaWithTranscode: No valid track found in " + path);
        } else {
            ffReverseId = reverseId;
            ffReverseFile = savePath;
            String cmd = String.format("-y -i %s -c:a copy -c:v libx264 -preset superfast -r 25 -g 25 -b:v 3000k -movflags faststart -filter:v reverse -pix_fmt yuv420p %s", path, savePath);
            mediaCmdProcess(cmd, 0, reverseId);
        }
    }

    private int selectTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }

    /**
     * callback when media source handled finish
     */
    private static void onMediaHandledFinish(int id, int code, String file) {
        Log.d(TAG, "onMediaHandledFinish:" + id + "," + code + "," + file + "," + mCallback);
        if (id == TRANSFORM_AUDIO_INDEX) {
            synchronized (sLock) {
                sAudioSplitReady = true;
                sLock.notify();
            }
        } else {
            if (id == ffReverseId) {
                if (file == null) {
                    file = ffReverseFile;
                }
            } else if (id == ffSplitId) {
                if (file == null) {
                    file = ffSplitFile;
                }
            }
            if (mCallback != null) {
                mCallback.onMediaHandledFinish(id, code, file);
            }
        }
    }

    private static void onFrameDecoded(byte[] data, long pts, int width, int height) {
        if (mDecodedCallback != null) {
            mDecodedCallback.onVideoDecoded(data, pts, width, height);
        }
    }

    private native int mediaSplit(String filePath, String splitPath, int startTime, int endTime, int splitId);

    private native int mediaConcat(String json, String savePath, int action, int mergeId);

    private native int mediaMux(String audioFile, String videoFile, String saveFile, double offset, int muxId);

    private native int mediaTranscode(String filePath, String transoPath, int transcId);

    private native int mediaReverse(String filePath, String savePath, int reverseId);

    private native int mediaReverse2(String filePath, String savePath, int reverseId);

    private native void mediaCmdProcess(String cmd, int preset, int id);

    public void mediaProcess(String sourcePath, String targetPath, int preset, int id) {
        String cmd = String.format("-y -i %s -c:a copy -c:v libx264 -preset fast -x264-params qpmin=2:qpmax=31 -r 24 -g 24 -b:v 1500k -vf setdar=9/16 -pix_fmt yuv420p -movflags faststart %s", sourcePath, targetPath);
        mediaCmdProcess(cmd, preset, id);
    }

    public static String[] addwaterMark(String watermark, String videoInput, String outputFile){
        return new String[]{ "ffmpeg","-i", videoInput, "-i", watermark,
                "-filter_complex", "overlay=(main_w-overlay_w)/2:(main_h-overlay_h)", "-y", outputFile};
    }
    public void waterMarkProcess(String watermark, String videoInput, String outputFile, int preset, int id){
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2 -y %s", videoInput, watermark, outputFile);
        mediaCmdProcess(cmd, preset, id);
    }

    public void decodeVideo(String sourceFile, String pixelFormat, DecodedDataCallback callback, int id) {
        mDecodedCallback = callback;
        String cmd = String.format("-y -i %s -an -f rawvideo -pix_fmt %s /dev/null", sourceFile, pixelFormat);
        mediaCmdProcess(cmd, 1, id); //set onlyDecode as TRUE
    }

    public interface DecodedDataCallback {
        void onVideoDecoded(byte[] data, long pts, int width, int height);
    }

    public interface MediaKitCallback {
        void onMediaHandledFinish(int id, int code, String file);
    }
}
