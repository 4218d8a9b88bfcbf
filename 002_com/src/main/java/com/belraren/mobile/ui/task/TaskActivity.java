package com.belraren.mobile.ui.task;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * Full-screen host of the task tab (NavigationUtils.navigateToTask, the "task" link):
 * TaskFragment, or RestrictedTaskFragment when tasks are off, as createFragment decides.
 */
public class TaskActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.task_fragment_container, RestrictedTaskFragment.createFragment())
                    .commit();
        }
    }
}
