package com.belraren.mobile.ui.video.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;

/**
 * A full-screen activity that hosts one video fragment, supplied by the subclass.
 */
public abstract class BaseVideoActivity extends BaseActivity {

    @NonNull
    protected abstract BaseVideoFragment createVideoFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createVideoFragment())
                    .commit();
        }
    }
}
