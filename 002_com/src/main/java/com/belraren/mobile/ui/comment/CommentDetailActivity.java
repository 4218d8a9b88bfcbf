/*
 * Hosts a single comment detail fragment, chosen by CommentDetailFactory from the
 * CommentDetailParams sent in the launching Intent. On API 21 and above, the window fades in and
 * out.
 */
package com.belraren.mobile.ui.comment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

public class CommentDetailActivity extends BaseActivity {
    public static final String EXTRA_COMMENT_DETAIL = "extra_comment_detail";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition fade = new Fade();
            // Status and navigation bar backgrounds are excluded so the fade animates only the
            // content, not the system bars.
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);

            getWindow().setExitTransition(fade);
            getWindow().setEnterTransition(fade);
        }

        Intent intent = getIntent();
        CommentDetailParams detailParams = null;
        // Without an Intent or extras, the params stay null, and the factory receives null.
        if (intent != null && intent.getExtras() != null) {
            detailParams =
                    (CommentDetailParams) intent.getExtras().getSerializable(EXTRA_COMMENT_DETAIL);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
                CommentDetailFactory.create(detailParams),
                "comment_detail_fragment").commit();
    }
}
