package com.belraren.mobile.ui.message;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;


/**
 * Hosts the comments that mention me, CommentListFragment TYPE_REPLY for the entries in app.util.NavigationUtils; the intent extras are passed on as the fragment's arguments.
 */
public class MentionedListActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list's rows read light on the app's dark page, as under the other screens (SlideActivity).
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.common_background_color));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CommentListFragment.newInstance(CommentListFragment.TYPE_REPLY))
                    .commit();
        }
    }
}
