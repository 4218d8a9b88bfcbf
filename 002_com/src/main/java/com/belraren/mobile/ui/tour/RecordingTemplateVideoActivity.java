/*
 * Hosts the recording template video screen by giving the base video activity a
 * RecordingTemplateVideoFragment to show.
 */
package com.belraren.mobile.ui.tour;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.video.base.BaseVideoActivity;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;

public class RecordingTemplateVideoActivity extends BaseVideoActivity {

    @Override
    @NonNull
    protected BaseVideoFragment createVideoFragment() {
        return new RecordingTemplateVideoFragment();
    }
}
