/*
 * Drives a RecordKit camera recorder for the recording screen. It keeps a running total of
 * recorded time across segments and applies filters, beauty, sticker and hair-colour effects.
 * initRecordKit must run first, because every other call uses recordKit directly. The state
 * listener updates segmentDuration while a segment records and folds it into totalDuration when
 * the segment stops. Segment restore, deletion and retake keep those two counters in step with the
 * kit's segment list.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.ui.record.view.FilterFactory;
import com.belraren.mobile.ui.record.dialog.ParamInterpolator;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.MediaEngine;
import com.belraren.mobile.ui.record.model.BeautyParameter;
import com.belraren.mobile.ui.record.view.ScaleTextureView;
import com.belraren.shortvideosdk.camera.LangCamera;
import com.belraren.shortvideosdk.encoder.Encoder;
import com.belraren.shortvideosdk.presenter.Recorder;
import com.belraren.shortvideosdk.presenter.impl.RecordKit;
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter;
import com.belraren.shortvideosdk.texture.impl.filter.langai.BeautyHairFilter;
import com.belraren.shortvideosdk.texture.impl.filter.langai.ObjectSegmentationFilter;
import com.belraren.shortvideosdk.texture.impl.filter.langai.TFParams;
import com.belraren.shortvideosdk.texture.impl.filter.senseme.SenseMEHandler;
import com.belraren.shortvideosdk.texture.impl.filter.senseme.SenseMeFilter;
import com.belraren.shortvideosdk.utils.FilterIndex;
import com.belraren.shortvideosdk.utils.MediaSegment;

import app.log.LogUtils;
import app.pref.CommonPrefs;
import app.util.AppAnalytics;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.LinkedList;

public class RecordController2 {

    private static final String TAG = "RecordController2";

    private RecordKit recordKit = null;

    private SenseMeFilter senseMeFilter = null;
    private ObjectSegmentationFilter hairFilter = null;

    private Context context = null;

    private FilterIndex currentFilterIndex = FilterIndex.NONE;
    private final FilterFactory filterFactory = new FilterFactory();

    private LangCamera.CameraIndex cameraIndex;

    /**
     * Time of the segment currently being recorded; it is zeroed on start and on stop.
     */
    private long segmentDuration = 0;
    /**
     * Sum of the finished segments; getRecordedDuration adds the in-progress segment to it.
     */
    private long totalDuration = 0;
    /**
     * Empty means no sticker; applyBeauty sends this path again with every config it builds.
     */
    private String stickerPath = "";
    private final Recorder.OnStateListener stateListener = new Recorder.OnStateListener() {

        @Override
        public void onCameraOpened() {
            LogUtils.logVerbose(TAG, "[OnStateListener][onCameraOpened]");
        }

        @Override
        public void onError(int error, @NotNull String message) {
            LogUtils.logVerbose(TAG, "[OnStateListener][onError] error : " + error + " message : " + message);
        }

        @Override
        public void onPause() {
            LogUtils.logVerbose(TAG, "[OnStateListener][onPause]");
        }

        @Override
        public void onPrepared() {
            LogUtils.logVerbose(TAG, "[OnStateListener][onPrepared]");
        }

        @Override
        public void onRecord(@NotNull Encoder encoder, long recordTimeNs) {
            // The value is divided by 1000 before it is stored; for example, 2,000,000 becomes
            // 2000.
            long time = recordTimeNs / 1000;

            segmentDuration = time;

            // Reports the finished total plus the live segment, so setRecordTimeListener must be
            // called before recording starts.
            timeListener.onRecordTimeChanged(segmentDuration + totalDuration);

        }
        @Override
        public void onSizeChanged(int width, int height) {
        }



        @Override
        public void onStart() {
            LogUtils.logVerbose(TAG, "[OnStateListener][onStart]");
            segmentDuration = 0;
        }

        @Override
        public void onStop() {
            LogUtils.logVerbose(TAG, "[OnStateListener][onStop]");

            // Moves the finished segment into the total; segmentDuration is zeroed so
            // getRecordedDuration does not count it twice.
            totalDuration += segmentDuration ;
            segmentDuration = 0;

        }
    };

    public RecordController2() {

    }
    public long getRecordedDuration() {
        return totalDuration + segmentDuration;
    }

    public boolean hasRecordedSegment() {
        // True only when the list is non-empty and its first entry has a positive length.
        return (recordKit.getSegementList().size() > 0 && recordKit.getSegementList().get(0).getDuring() > 0);
    }

    public boolean isFrontCamera() {
        return cameraIndex == LangCamera.CameraIndex.FRONT;
    }

    public boolean isPrepared() {
        return recordKit.prepared();
    }

    public boolean isStarted() {
        return recordKit.started();
    }

    public void mergeMedia() {
        recordKit.mergeMedia();
    }

    public void renderAudio() {
        recordKit.onAudioRender();
    }

    public void prepare() {
        if (recordKit != null) {
            recordKit.prepare();
        }

    }



    public void release() {
        if (recordKit != null) {
            recordKit.release();
            // Nulling the kit lets a later initRecordKit build a fresh one. The SenseMe filter is
            // dropped with it so that applyBeauty creates and registers a new one on the new kit.
            recordKit = null;
            senseMeFilter = null;

        }
        MediaEngine.getInstance().release();
    }

    public void start() {

        // Guards against starting the kit twice.
        if (!recordKit.started()) {
            recordKit.start();
        }
    }

    public void stop() {
        recordKit.stop();
    }

    public void switchCamera() {
        // Any value other than BACK, including null, switches to BACK.
        if (cameraIndex == LangCamera.CameraIndex.BACK) {
            cameraIndex = LangCamera.CameraIndex.FRONT;
        }
        else {
            cameraIndex = LangCamera.CameraIndex.BACK;
        }

        recordKit.setCameraIndex(cameraIndex);
    }
    /**
     * An id of 0 only removes the active filter. Any other id builds a filter through the factory
     * and registers it under that filter's own index, which is remembered so the next call can
     * remove it.
     */
    public void setFilter(int id) {
        if (currentFilterIndex != FilterIndex.NONE) {
            recordKit.removeFilter(currentFilterIndex);
        }

        if (id != 0) {
            BaseFilter filter = null;

            filter = filterFactory.createFilter(id);

            recordKit.addFilter((filter.getIndex()), filter);

            currentFilterIndex = filter.getIndex();

        }

    }


    public LinkedList<MediaSegment> getSegments() {
        return recordKit.getSegementList();
    }

    public void initRecordKit(Context appContext, ScaleTextureView previewSurface, RecordKit.RecordKitMonitor recordListener) {
        // A second call is ignored, including its surface and listener, until release clears
        // recordKit.
        if (recordKit != null) {
            return;
        }

        context = appContext;
        recordKit = new RecordKit(appContext, recordListener, false);
        recordKit.reset();
        // Getting the draft directory also creates it if missing; the kit writes its output there.
        File draftDir = ThumbnailUtils2.getDraftDir(DraftManager.getInstance().getDraftId());

        recordKit.setAppPath(draftDir.getAbsolutePath());
        recordKit.setOutputSize(RecordConfig.VIDEO_WIDTH, RecordConfig.VIDEO_HEIGHT);
        recordKit.setFps(RecordConfig.FRAME_RATE);

        // Hardware encoding is turned off for this kit.
        recordKit.enableHardware(false);

        // The saved preference defaults to true, so the front camera is used on first run.
        boolean useFrontCamera = CommonPrefs.getInstance().getBoolean("key_use_front_camera", true);
        cameraIndex = useFrontCamera ? LangCamera.CameraIndex.FRONT : LangCamera.CameraIndex.BACK;

        recordKit.setCameraIndex(cameraIndex);

        recordKit.setPreviewDisplay(previewSurface);
        recordKit.setOnStateListener(stateListener);
        // Pinch and tap gestures on the preview go to zoomListener, which forwards them to the
        // kit.
        previewSurface.setOnScaleListener(zoomListener);

    }

    public void enableExternalVideo() {
        recordKit.enableExternalVideo(true);
    }

    private final ScaleTextureView.OnScaleListener zoomListener = new ScaleTextureView.OnScaleListener() {
        @Override
        public void onFocus(Rect rect) {
            recordKit.manualFocus(rect.centerX(), rect.centerY());

        }

        @Override
        public void onZoom(int value) {
            recordKit.setZoom(value);
        }

        // Both zoom queries return 0 regardless of the kit's state.
        @Override
        public int getCurrentZoom() {
            return 0;
        }

        @Override
        public int getMaxZoom() {
            return 0;
        }

    };



    public void setZoomPercent(int percent) {
        int max = recordKit.getMaxZoom();
        // The percentage is scaled to the kit's maximum; for example, max 60 at 50% gives 30, and
        // 150% gives 90, which is clamped back to 60.
        int changedCenter = (int) (max / 100f * percent);

        if (changedCenter > max) {
            changedCenter = max;
        }

        recordKit.setZoom((changedCenter));
    }

    public void seekPts(long newPos) {
        recordKit.resetPtsTo(newPos);
    }

    public void setSelectStartTime(int progress) {
        recordKit.setSelectStartTime(progress);
    }

    public void retakeVideo(long pts) {
        recordKit.retakeVideo(pts);

        // Both counters are zeroed to match the kit after the retake.
        totalDuration = 0;
        segmentDuration = 0;
    }

    public int[] getExposureRange() {
        return recordKit.getExposureCompensation();
    }

    public interface RecordTimeListener {
        void onRecordTimeChanged(long duration);
    }

    private RecordTimeListener timeListener;

    public void setRecordTimeListener(RecordTimeListener listener) {
        this.timeListener = listener;
    }

    /**
     * The SenseMe filter is created lazily on the first call and registered under SENSE_ME; later
     * calls only replace its config. Each slider value is converted by ParamInterpolator before
     * being set.
     */
    public void applyBeauty(final BeautyParameter parameter) {

        SenseMeFilter.FaceuConfig faceuConfig = new SenseMeFilter.FaceuConfig();

        faceuConfig.setBasicParams(ParamInterpolator.toSmoothStrength(parameter.getSmoothValue()), ParamInterpolator.toReddenStrength(parameter.getReddenValue()), ParamInterpolator.toWhitenStrength(parameter.getWhitenValue()));
        faceuConfig.setAdvancedParams(ParamInterpolator.toEnlargeEyeRatio(parameter.getBigEyeValue()), ParamInterpolator.toShrinkFaceRatio(parameter.getThinFaceValue()), ParamInterpolator.toShrinkJawRatio(parameter.getShrinkJawValue()));

        faceuConfig.setNarrowFaceStrength(ParamInterpolator.toNarrowFaceStrength(parameter.getNarrowFaceValue()));
        faceuConfig.setContrastStrength(ParamInterpolator.toContrastStrength(parameter.getContrastValue()));
        faceuConfig.setSaturationStrength(ParamInterpolator.toSaturationStrength(parameter.getSaturationValue()));

        faceuConfig.setStickerItem(stickerPath);

        if (senseMeFilter == null) {
            senseMeFilter = new SenseMeFilter(context, 0, 0, new int[1]);
            senseMeFilter.setDetectionHandler(senseMeHandler);
            senseMeFilter.setFaceuConfig(faceuConfig);
            recordKit.addFilter(FilterIndex.SENSE_ME, senseMeFilter);
        }
        else {
            senseMeFilter.setFaceuConfig(faceuConfig);
        }

        LogUtils.logVerbose(TAG, "faceUConfig, whiten: " + faceuConfig.getWhitenStrength() + ", redden: " + faceuConfig.getReddenStrength()
                                 + ", smooth: " + faceuConfig.getSmoothStrength());

        LogUtils.logVerbose(TAG, "faceUConfig, thinFaceValue: " + faceuConfig.getShrinkFaceRatio()
                                 + ", bigEye: " + faceuConfig.getEnlargeEyeRatio()
                                 + ", jaw: " + faceuConfig.getShrinkJawRatio()
                                 + ", narrowFace: " + faceuConfig.getNarrowFaceStrength());

        LogUtils.logVerbose(TAG, "faceUConfig, contrast: " + faceuConfig.getContrastStrength() + ", saturation: "
                                 + faceuConfig.getSaturationStrength());
    }

    /**
     * senseMeFilter is only created in applyBeauty, so that method must have run first. A null
     * prop, or one with an empty id, clears the sticker.
     */
    public void applySticker(final PropInfo propInfoBean) {
        if (propInfoBean != null && !TextUtils.isEmpty(propInfoBean.id)) {
            stickerPath = propInfoBean.path;

            // An extra_info of 1 turns on the extra face points; any other value turns them off.
            if (propInfoBean.extra_info == 1) {
                senseMeFilter.enableFaceExtraPoint(true);
            }
            else {
                senseMeFilter.enableFaceExtraPoint(false);
            }
        }
        else {
            stickerPath = "";
        }

        senseMeFilter.setFaceuSticker(stickerPath);
    }

    /**
     * A positive hairId creates the hair filter on first use, or swaps its parameters, and logs an
     * analytics event. Zero or less removes the filter and drops the reference, so the next
     * positive id builds a new filter.
     */
    public void applyHair(int hairId, int color, int alpha) {
        if (hairId > 0) {
            TFParams paramsT = new TFParams(TFParams.Companion.getHAIR(), 1.0f, color, alpha);

            if (hairFilter == null) {
                hairFilter = new BeautyHairFilter(context, paramsT, 0, 0, new int[1]);
                recordKit.addFilter(FilterIndex.HAIR_COLOR, hairFilter);
            }
            else {
                hairFilter.switchParams(paramsT);
            }

            Bundle param = new Bundle();
            param.putString("hairid", String.valueOf(hairId));
            AppAnalytics.logEvent("record_ui_hair", param);
        }
        else {
            recordKit.removeFilter(FilterIndex.HAIR_COLOR);
            hairFilter = null;
        }

    }

    public void setFlash(boolean open) {

        if (open) {
            recordKit.setFlashMode(LangCamera.FlashIndex.FLASH_MODE_TORCH);
        }
        else {
            recordKit.setFlashMode(LangCamera.FlashIndex.FLASH_MODE_OFF);
        }

    }

    public void renderVideo(byte[] data, int offset, int width, int height) {
        recordKit.onVideoRender(data, offset, width, height);
    }

    public void deleteLastSegment() {
        if (!hasRecordedSegment()) {
            return;
        }

        // Takes the second-to-last list entry; for example, with three entries it reads index 1.
        int pos = recordKit.getSegementList().size() - 2;
        MediaSegment lastSegment = getSegments().get(pos);

        totalDuration -= lastSegment.getDuring();

        segmentDuration = 0;

        // When exactly two entries remain before the delete, the total is zeroed outright instead
        // of relying on the subtraction.
        if (recordKit.getSegementList().size() == 2) {
            totalDuration = 0;
        }


        recordKit.deleteVideo();
    }

    public void setMusicPosition(long newPos) {
        recordKit.addMusicPosition(newPos);
    }

    public void setSpeed(float curSpeed) {
        recordKit.setSpeed(curSpeed);
    }

    public void setFaceId(String faceId) {
        recordKit.recordFaceUId(faceId);
    }

    public void focusAt(Rect focusRect) {
        recordKit.manualFocus(focusRect.centerX(), focusRect.centerY());
    }

    public void setExposureCompensation(int value) {
        recordKit.manualExposureCompensation(value);
    }

    public void setAudioInput(String path, RecordKit.InputPlayerInterface player) {
        recordKit.setAudioSource(path);
        recordKit.setInputPlayer(player);
    }

    /**
     * Every detection callback is empty; the listener exists only to build senseMeHandler.
     */
    private final SenseMEHandler.SenseMEDetectionListener detectionListener = new SenseMEHandler.SenseMEDetectionListener() {
        @Override
        public void onHumanFaceDetected(@NotNull SenseMEHandler.FaceType type) {

        }

        @Override
        public void onHumanFaceLost() {

        }

        @Override
        public void onHumanHandDetected(@NotNull SenseMEHandler.GestureType type) {

        }

        @Override
        public void onHumanHandLost() {

        }
    };
    /**
     * This must stay below detectionListener, because field initialisers run in order and an
     * earlier position would pass null.
     */
    private final SenseMEHandler senseMeHandler = new SenseMEHandler(detectionListener);






    /**
     * Restores saved segments. An empty or null list is ignored. Each segment's length is added to
     * the existing totalDuration without resetting it first.
     */
    public void setSegments(LinkedList<MediaSegment> segmentList) {
        if (segmentList == null || segmentList.size() == 0) {
            return;
        }

        recordKit.setSegementList(segmentList);


        for (MediaSegment segment : segmentList) {
            totalDuration += segment.getDuring();
        }

    }
}
