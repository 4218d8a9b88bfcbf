/*
 * Creates the place page fragment and hands it every intent extra as its arguments, so the
 * fragment reads the place id from them.
 */
package com.belraren.mobile.ui.place;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * Hosts the place page; the intent's "PLACE_ID" extra becomes the fragment's argument.
 */
public class PlaceDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        // Only on a fresh start, because after a recreation the fragment manager restores the
        // tagged fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            PlaceDetailFragment fragment = new PlaceDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, fragment, "place_fragment")
                    .commit();
        }
    }
}
