package com.belraren.mobile.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;

import app.util.NavigationUtils;

/**
 * Target of NavigationUtils.shareToLang (extras videoId, coverPath, videoPath): opens the Lang
 * app's SNS publish page with the cover and the link, and closes when it returns.
 */
public class LangShareActivity extends BaseActivity {
    private static final int REQUEST_CODE_LANG_PUBLISH = 58;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            NavigationUtils.openLangSnsPublish(this, getIntent().getStringExtra("coverPath"),
                    getIntent().getStringExtra("videoPath"), REQUEST_CODE_LANG_PUBLISH);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
