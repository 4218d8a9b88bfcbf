/*
 * Uses no layout of its own. On first creation it turns the picked file's path into editor
 * parameters for the cut page and places a VideoEditorFragment over the whole content area.
 */
package com.belraren.mobile.ui.record.local;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.record.VideoEditorActivityParams;
import com.belraren.mobile.ui.record.VideoEditorFragment;

/**
 * Cutting a local video (NavigationUtils.navigateToVideoCut): hosts VideoEditorFragment opened
 * from the cut page, which edits the picked file in its cut mode.
 */
public class VideoCutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would stack a second editor.
        if (savedInstanceState == null) {
            // If the extra is missing, the editor gets a null url.
            VideoCutActivityParams cut = (VideoCutActivityParams) getIntent().getSerializableExtra("extra_video_cut");
            Bundle args = new Bundle();
            args.putSerializable("extra_video_editor", new VideoEditorActivityParams.Builder(UIPage.VIDEO_CUT)
                    .setUrl(cut != null ? cut.getPath() : null)
                    .build());
            VideoEditorFragment fragment = new VideoEditorFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
