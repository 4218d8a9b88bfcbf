/*
 * Hosts a ClubCreateFragment in the container view and does nothing else.
 */
package com.belraren.mobile.ui.club.create;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.club.create.fragment.ClubCreateFragment;
import com.belraren.shortvideo.R;

public class ClubCreateActivity extends BaseActivity {

    private ClubCreateFragment createFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_create);

        // A new fragment is built on every onCreate, and replace swaps out any fragment restored
        // into the container.
        createFragment = new ClubCreateFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, createFragment, "ClubCreateFragment")
                .commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
