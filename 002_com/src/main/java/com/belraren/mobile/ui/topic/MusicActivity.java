/*
 * Puts a MusicCollectionFragment into content_layout and hands it the launching intent's extras
 * unchanged.
 */
package com.belraren.mobile.ui.topic;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * Hosts the song page; the intent's extras ("extra_music_topic", "extra_topic_info") become the
 * fragment's arguments.
 */
public class MusicActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // with its arguments, and a new replace would swap in a second instance.
        if (savedInstanceState == null) {
            MusicCollectionFragment fragment = new MusicCollectionFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, fragment, "music_fragment")
                    .commit();
        }
    }
}
