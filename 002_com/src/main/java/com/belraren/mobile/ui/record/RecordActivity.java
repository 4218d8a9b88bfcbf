package com.belraren.mobile.ui.record;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.ui.music.SelectMusicFragmentParams;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.model.record.SegInfo;
import com.belraren.mobile.ui.record.dialog.BeautySettingDialog;
import com.belraren.mobile.ui.record.dialog.CountDownOptionsDialog;
import com.belraren.mobile.ui.record.dialog.HairColorAdapter;
import com.belraren.mobile.ui.record.dialog.RecordPropDialog;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.local.LocalVideoActivityParams;
import com.belraren.mobile.ui.record.model.BeautyParameter;
import com.belraren.mobile.ui.record.view.RecordPressView;
import com.belraren.mobile.ui.record.view.ScaleTextureView;
import com.belraren.shortvideo.R;
import com.belraren.shortvideosdk.presenter.impl.RecordKit;
import com.belraren.shortvideosdk.utils.MediaSegment;
import com.belraren.shortvideosdk.utils.RecordCommon;

import java.util.ArrayList;

import app.util.NavigationUtils;

/**
 * The recorder (NavigationUtils.navigateToRecord, extra "extra_record"): the camera preview
 * through RecordController2, recording in segments (the record press button), and the control
 * overlay RecordController, whose taps arrive here as its RecordControlDelegate: deleting the last
 * segment, "next" (merges the segments and opens the editor with the result), props, beauty,
 * music, speeds, camera and flash.
 */
public class RecordActivity extends BaseActivity implements RecordKit.RecordKitMonitor, RecordController.RecordControlDelegate {
    private RecordController2 controller;
    private RecordController recordControl;
    private RecordPressView pressView;
    private BeautySettingDialog beautyDialog;
    private RecordActivityParams params;
    private TextView timeView;
    /** The chosen song, played while a take records (the recorder keeps its position). */
    private VideoPlayer musicPlayer;
    private boolean beautyApplied;
    /** The recorded time (ms) at which a take stops: a count-down's stop point, or the song's end; 0: none. */
    private long countDownStopMs;
    /** The record button's mode picked under it (0: hold, 1: tap); a count-down's take ends back in it. */
    private int pressMode;
    private boolean countDownTake;
    /** The count-down's next tick while one runs (taken off while paused, posted again on resume); null: none. */
    private Runnable pendingCountDown;
    /** The prop applied (its id), recorded with each take; null: none. */
    private String propId;
    private static final int[] COUNT_DOWN_SECONDS = {3, 6, 10};
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        params = (RecordActivityParams) getIntent().getSerializableExtra("extra_record");
        if (params == null || params.getFromPage() != UIPage.RECORD_DRAFT) {
            DraftManager.getInstance().newDraft();
        }
        timeView = findViewById(R.id.record_time);
        ScaleTextureView preview = findViewById(R.id.record_preview);

        controller = new RecordController2();
        controller.initRecordKit(getApplicationContext(), preview, this);
        controller.setRecordTimeListener(duration -> runOnUiThread(() -> {
            timeView.setText(getString(R.string.record_time_format, duration / 1000f));
            if (countDownStopMs > 0 && duration >= countDownStopMs) {
                countDownStopMs = 0;
                pressView.scheduleRelease();
            }
        }));

        recordControl = findViewById(R.id.record_control);
        recordControl.setDelegate(this);
        setMusic();
        recordControl.setPropCover(null);
        pressView = findViewById(R.id.record_press);
        pressView.setOnRecordPressListener(new RecordPressView.RecordPressListener() {
            @Override
            public void onPressStart() {
                if (musicPlayer != null) {
                    long songEnd = controller.getRecordedDuration() + musicPlayer.getDuration() - musicPlayer.getCurrentPosition();
                    countDownStopMs = countDownStopMs > 0 ? Math.min(countDownStopMs, songEnd) : songEnd;
                }
                controller.start();
                if (propId != null) {
                    controller.setFaceId(propId);
                }
            }

            @Override
            public void onPressEnd() {
                if (controller.isStarted()) {
                    controller.stop();
                    // The next segment gets its own file and muxer.
                    controller.prepare();
                    recordControl.setRecordPiece(true);
                }
                countDownStopMs = 0;
                if (countDownTake) {
                    countDownTake = false;
                    pressView.setMode(pressMode);
                }
                // the press view disables itself on release
                pressView.setEnabled(true);
            }
        });
    }

    /** The song of the params: played while a take records, and named on the music button. */
    private void setMusic() {
        BGMInfo bgm = params == null ? null : params.getBgmInfo();
        if (bgm != null) {
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            musicPlayer = new VideoPlayer(this, true);
            musicPlayer.setDataSource(bgm.getPath());
            musicPlayer.seekTo(bgm.getSeek());
            controller.setAudioInput(bgm.getPath(), musicPlayer);
            recordControl.setMusicName(bgm.getName());
        }
    }

    /** The song picked with the music button comes back to this recorder (singleTask), which keeps its takes, draft, club, topic and place. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecordActivityParams picked = (RecordActivityParams) intent.getSerializableExtra("extra_record");
        if (params == null) {
            params = picked;
        } else if (picked != null) {
            params.setBgmInfo(picked.getBgmInfo());
        }
        // A prepared recorder takes no new audio input: its open segment (no take went into it yet) is dropped, and a new one prepared with the song.
        controller.stop();
        setMusic();
        controller.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.prepare();
        if (pendingCountDown != null) {
            timeView.postDelayed(pendingCountDown, 1000);
        }
    }

    @Override
    protected void onPause() {
        if (pendingCountDown != null) {
            timeView.removeCallbacks(pendingCountDown);
        }
        if (controller.isStarted()) {
            controller.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.release();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void setMode(int mode) {
        pressMode = mode;
        pressView.setMode(mode);
    }

    /** @return whether the front camera is now the one in use */
    @Override
    public boolean switchCamera() {
        controller.switchCamera();
        return controller.isFrontCamera();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /** The count-down options: after the picked seconds a take begins, and it stops at the rhythm view's stop point. */
    @Override
    public void onCountDownClick() {
        if (controller.isStarted()) {
            return;
        }
        CountDownOptionsDialog dialog = CountDownOptionsDialog.create(this);
        dialog.setRecordDuration(RecordConfig.maxDurationMs);
        dialog.setRecordProgress((int) controller.getRecordedDuration());
        dialog.setOnCountDownListener(new CountDownOptionsDialog.OnCountDownListener() {
            @Override
            public void onCountDownShow() {
            }

            @Override
            public void onOptionSelected(int value, int stuckProgress) {
                countDown(COUNT_DOWN_SECONDS[value], stuckProgress);
            }

            @Override
            public void onCountDownDismiss() {
            }

            @Override
            public void onStuckProgressChanged(int value, int stuckProgress) {
            }
        });
        dialog.show();
    }

    /** Shows the seconds left, then begins a take as a held record button would. */
    private void countDown(int seconds, int stopMs) {
        if (seconds == 0) {
            pendingCountDown = null;
            countDownStopMs = stopMs;
            countDownTake = true;
            pressView.lockRecording();
            return;
        }
        timeView.setText(String.valueOf(seconds));
        pendingCountDown = () -> countDown(seconds - 1, stopMs);
        timeView.postDelayed(pendingCountDown, 1000);
    }

    @Override
    public void onUploadClick() {
        NavigationUtils.navigateToLocalVideo(this, new LocalVideoActivityParams());
    }

    @Override
    public void onDeleteClick() {
        if (!controller.isStarted()) {
            controller.deleteLastSegment();
            timeView.setText(getString(R.string.record_time_format, controller.getRecordedDuration() / 1000f));
            recordControl.setRecordPiece(controller.hasRecordedSegment());
        }
    }

    @Override
    public void onNextClick() {
        if (!controller.isStarted() && controller.hasRecordedSegment()) {
            // stopping the prepared recorder drops the open segment that no take went into
            controller.stop();
            // the draft keeps the takes with the prop each was recorded with
            ArrayList<SegInfo> segments = new ArrayList<>();
            for (MediaSegment segment : controller.getSegments()) {
                SegInfo info = new SegInfo();
                info.path = segment.getPath();
                info.duration = segment.getDuring();
                info.faceUId = segment.getFaceUId();
                segments.add(info);
            }
            DraftManager.getInstance().getCurrentDraft().segments = segments;
            controller.mergeMedia();
        }
    }

    @Override
    public void onMusicSelectClick() {
        NavigationUtils.navigateToSelectMusic(this, new SelectMusicFragmentParams.Builder(UIPage.MUSIC_SELECT).build());
    }

    @Override
    public void setFlash(boolean flash) {
        controller.setFlash(flash);
    }

    @Override
    public void onPropClick() {
        RecordPropDialog dialog = RecordPropDialog.create(this, disposables);
        dialog.setListener(new RecordPropDialog.PropDialogListener() {
            @Override
            public void onPropSelected(PropInfo propInfo) {
                propId = propInfo.id;
                controller.applySticker(propInfo);
                recordControl.setPropCover(propInfo.thumbnail);
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onClean() {
                propId = null;
                controller.applySticker(null);
                recordControl.setPropCover(null);
            }
        });
        dialog.show();
    }

    /** One dialog for the screen, so its sliders keep the levels picked. */
    @Override
    public void onBeautyClick() {
        if (beautyDialog == null) {
            beautyDialog = BeautySettingDialog.create(this);
            beautyDialog.setBeautyListener(new BeautySettingDialog.BeautyChangeListener() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onFilterIndexChanged(int index) {
                    controller.setFilter(getResources().getIntArray(R.array.img_filter_id)[index]);
                }

                @Override
                public void onHairColorChanged(HairColorAdapter.HairColorItem item) {
                    controller.applyHair(item.id, item.colorPair.getFirst(), item.colorPair.getSecond());
                }

                @Override
                public void onBeautyChanged(BeautyParameter parameter) {
                    controller.applyBeauty(parameter);
                }

                @Override
                public void onShow() {
                }
            });
        }
        beautyDialog.show();
    }

    /** A prepared recorder takes no new speed: its open segment (no take went into it yet) is dropped, and a new one prepared at the speed. */
    @Override
    public void setSpeed(float speed) {
        if (!controller.isStarted()) {
            controller.stop();
            controller.setSpeed(speed);
            controller.prepare();
        }
    }

    @Override
    public void seekByOffset(int offset) {
    }

    /** The overlay takes the preview's touches: a tap focuses the camera there. */
    @Override
    public void onPreviewTap(float x, float y) {
        controller.focusAt(new Rect((int) x, (int) y, (int) x, (int) y));
    }

    @Override
    public void onStartRecording() {
    }

    @Override
    public void onStartEncodeFrame() {
    }

    @Override
    public void onRecordPaused() {
    }

    @Override
    public void onInfo(int what, double arg1, double arg2, @Nullable Object obj) {
        // The first frame is drawn, so the filter chain exists. The beauty (SenseMe) filter is
        // set up first: props are applied through it.
        if (what == RecordCommon.INFO_FIRST_CAMERA_FRAME_AVAILABLE && !beautyApplied) {
            beautyApplied = true;
            controller.applyBeauty(new BeautyParameter());
        }
    }

    /** The segments are merged into path: the editor opens with it. */
    @Override
    public void onFinish(String path) {
        VideoEditorActivityParams.Builder builder = new VideoEditorActivityParams.Builder(UIPage.VIDEO_PUBLISH)
                .setUrl(path);
        if (params != null) {
            builder.setBGMInfo(params.getBgmInfo())
                    .setTopInfo(params.getTopInfo())
                    .setPlaceInfo(params.getPlaceInfo())
                    .setClubInfo(params.getClubInfo())
                    .setRestrictionFlag(params.getRestrictionFlag());
        }
        runOnUiThread(() -> NavigationUtils.navigateToVideoEditor(this, builder.build()));
    }

    @Override
    public void onError(int err) {
    }
}
