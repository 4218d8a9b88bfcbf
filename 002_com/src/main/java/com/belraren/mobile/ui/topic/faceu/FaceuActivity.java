/*
 * Host activity with a transparent status bar that shows a FaceuCollectionFragment for the id
 * passed in EXTRA_TOOL_ID and logs a show event on creation.
 */
package com.belraren.mobile.ui.topic.faceu;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.util.StatusBarUtil;
import app.util.AppAnalytics;

public class FaceuActivity extends BaseActivity {

    public static String EXTRA_TOOL_ID = "extra_tool_id";

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTransparentStatusBar(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_layout);
        AppAnalytics.logEvent("property_collection_show", null);

        Intent intent = getIntent();
        // Without the extra the content layout stays empty. If the extra is present but
        // getLongExtra cannot read a long, the fragment gets -1, which it treats as no id because
        // it checks faceuId > 0.
        if (intent.hasExtra(EXTRA_TOOL_ID)) {
            long faceuId = intent.getLongExtra(EXTRA_TOOL_ID, -1);
            FaceuCollectionFragment fragment = FaceuCollectionFragment.newInstance(faceuId);
            // replace swaps out any fragment already in content_layout for the new one.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, fragment, "faceu_fragment")
                    .commit();
        }
    }
}
