package com.belraren.mobile.ui.personal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * Hosts a user's page; the intent's "user_id" extra becomes the fragment's argument.
 */
public class PersonalActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        if (savedInstanceState == null) {
            PersonalInfoFragment fragment = new PersonalInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, fragment, "personal_fragment")
                    .commit();
        }
    }
}
