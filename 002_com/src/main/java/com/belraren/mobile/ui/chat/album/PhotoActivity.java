/*
 * Shows PreviewPhotoFragment full screen and passes it this activity's intent extras unchanged as
 * its arguments.
 */
package com.belraren.mobile.ui.chat.album;

import android.os.Bundle;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

public class PhotoActivity extends BaseActivity {

    private static final String TAG = PhotoActivity.class.getSimpleName();

    public static final String EXTRA_PHOTOS = "photos";
    /**
     * Boolean extra that PreviewPhotoFragment reads to decide whether its selection controls are
     * shown.
     */
    public static final String EXTRA_SELECTION = "selection";

    PreviewPhotoFragment previewFragment = new PreviewPhotoFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        if (getIntent() != null) {
            // With "photos" the extras set the paged list and the initial selection; without
            // "selection" the controls default to visible.
            previewFragment.setArguments(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, previewFragment, "PreviewPhotoFragment").commit();
    }
}
