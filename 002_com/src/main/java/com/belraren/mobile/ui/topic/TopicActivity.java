/*
 * Reads the topic id from the intent and shows TopicCollectionFragment for it in content_layout.
 */
package com.belraren.mobile.ui.topic;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * Hosts the topic page for the topic id passed in EXTRA_TOPIC_ID.
 */
public class TopicActivity extends BaseActivity {

    public static final String EXTRA_TOPIC_ID = "extra_topic_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        // Skipped on recreation, when the fragment manager brings back the earlier fragment.
        if (savedInstanceState == null) {
            // A missing extra yields -1, which is passed on to newInstance as it is.
            long topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID, -1);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, TopicCollectionFragment.newInstance(topicId), "topic_fragment")
                    .commit();
        }
    }
}
