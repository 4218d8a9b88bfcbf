/*
 * Shows a static about screen whose title bar back button closes the activity.
 */
package com.belraren.mobile.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

public class AboutActivity extends BaseActivity {

    /**
     * Must run after setContentView, because the title bar is looked up in the inflated layout.
     */
    private void initTitleBar() {
        SimpleTitleBar titleBar = findViewById(R.id.about_title);
        titleBar.setLeftBtn(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        //初始化标题
        initTitleBar();
    }
}
