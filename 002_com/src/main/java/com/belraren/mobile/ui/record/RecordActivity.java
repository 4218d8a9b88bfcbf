package com.belraren.mobile.ui.record;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.ui.record.dialog.RecordPropDialog;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.model.BeautyParameter;
import com.belraren.mobile.ui.record.view.ScaleTextureView;
import com.belraren.shortvideo.R;
import com.belraren.shortvideosdk.presenter.impl.RecordKit;

import app.util.NavigationUtils;

/**
 * The recorder (NavigationUtils.navigateToRecord, extra "extra_record"): the camera preview
 * through RecordController2, recording in segments (record / stop), deleting the last segment,
 * and "next", which merges the segments and opens the editor with the result.
 */
public class RecordActivity extends BaseActivity implements RecordKit.RecordKitMonitor {
    private RecordController2 controller;
    private RecordActivityParams params;
    private TextView timeView;
    private Button recordButton;
    private boolean beautyApplied;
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
        recordButton = findViewById(R.id.record_button);
        ScaleTextureView preview = findViewById(R.id.record_preview);

        controller = new RecordController2();
        controller.initRecordKit(getApplicationContext(), preview, this);
        controller.setRecordTimeListener(duration -> runOnUiThread(() ->
                timeView.setText(getString(R.string.record_time_format, duration / 1000f))));

        recordButton.setOnClickListener(v -> {
            if (controller.isStarted()) {
                controller.stop();
                recordButton.setText(R.string.record_start);
                // The next segment gets its own file and muxer.
                controller.prepare();
            } else {
                controller.start();
                recordButton.setText(R.string.record_stop);
            }
        });
        findViewById(R.id.record_delete).setOnClickListener(v -> {
            if (!controller.isStarted()) {
                controller.deleteLastSegment();
                timeView.setText(getString(R.string.record_time_format, controller.getRecordedDuration() / 1000f));
            }
        });
        findViewById(R.id.record_props).setOnClickListener(v -> {
            RecordPropDialog dialog = RecordPropDialog.create(this, disposables);
            dialog.setListener(new RecordPropDialog.PropDialogListener() {
                @Override
                public void onPropSelected(PropInfo propInfo) {
                    controller.applySticker(propInfo);
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onClean() {
                    controller.applySticker(null);
                }
            });
            dialog.show();
        });
        findViewById(R.id.record_next).setOnClickListener(v -> {
            if (!controller.isStarted() && controller.hasRecordedSegment()) {
                // stopping the prepared recorder drops the open segment that no take went into
                controller.stop();
                controller.mergeMedia();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.prepare();
    }

    @Override
    protected void onPause() {
        if (controller.isStarted()) {
            controller.stop();
            recordButton.setText(R.string.record_start);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.release();
        disposables.clear();
        super.onDestroy();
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
        // 114: the first frame is drawn, so the filter chain exists. The beauty (SenseMe) filter is
        // set up first: props are applied through it.
        if (what == 114 && !beautyApplied) {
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
