package com.belraren.mobile.ui.music;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;

/**
 * Hosts SelectMusicFragment for NavigationUtils.navigateToMusicCategory(Page), the picker opened on one category; the intent extras
 * ("extra_select_music") are passed on as the fragment's arguments.
 */
public class MusicCategoryActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SelectMusicFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
