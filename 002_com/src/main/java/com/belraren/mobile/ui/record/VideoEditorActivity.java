package com.belraren.mobile.ui.record;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.record.flow.step.SaveRecordStep;
import com.belraren.mobile.ui.record.flow.step.UploadStep;
import com.belraren.mobile.ui.record.flow.step.WatermarkStep;
import com.belraren.mobile.ui.record.model.ShareDraft;

import app.util.AppSettings;
import app.util.BackPressHelper;
import app.util.NavigationUtils;

/**
 * Hosts VideoEditorFragment for NavigationUtils.navigateToVideoEditor; the intent extras
 * ("extra_video_editor") are passed on as the fragment's arguments. When the editor is done it
 * opens the publish page (VideoPublishFragment, same arguments) with what was made (the video
 * model); publishing hands the final model back here, which exports and uploads it and returns
 * to the main screen.
 */
public class VideoEditorActivity extends BaseActivity {
    private ShareDraft videoModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            VideoEditorFragment fragment = new VideoEditorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    /**
     * The music picker (opened from the music panel) hands its song back by starting this editor again
     * (MusicListAdapter: navigateToVideoEditor with the BGM); as a single task, the open editor takes it.
     */
    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoEditorFragment) {
                ((VideoEditorFragment) fragment).onBgmResult(intent);
            }
        }
    }

    /** The back key goes to the editor first (it closes an open panel, or asks before leaving), as MainActivity hands it on. */
    @Override
    public void onBackPressed() {
        if (BackPressHelper.handleActivityBackPress(this)) {
            return;
        }
        super.onBackPressed();
    }

    /** The pickers the publish page opens (topics, friends, place) answer to this activity: the page takes their results. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoPublishFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public ShareDraft getVideoModel() {
        return videoModel;
    }

    private boolean modelReady;

    /** Whether what the editor made was kept (saved as a draft or published). */
    public boolean isModelReady() {
        return modelReady;
    }

    public void markModelReady() {
        modelReady = true;
    }

    /** Plays the video full screen (RecordPreviewFragment) over the publish page; back returns. */
    public void showPreview(String videoPath) {
        RecordPreviewFragment fragment = new RecordPreviewFragment();
        fragment.setVideoPath(videoPath);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Shows the publish page over the editor; with backToEditor, back returns to the editor. */
    public void openPublish(boolean backToEditor, ShareDraft model) {
        videoModel = model;
        VideoPublishFragment fragment = new VideoPublishFragment();
        fragment.setArguments(getIntent().getExtras());
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (backToEditor) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The publish page is done: the video is saved to the camera folder (when that is chosen),
     * watermarked and uploaded in the background, and the main screen shows the progress.
     */
    public void openEditor(ShareDraft model) {
        videoModel = model;
        if (AppSettings.getSaveToCamera()) {
            new EffectBinder().bind(new SaveRecordStep(null), model);
        }
        new EffectBinder().bind(new WatermarkStep().addChildren(new UploadStep()), model);
        NavigationUtils.navigateToHome(this);
        finish();
    }
}
