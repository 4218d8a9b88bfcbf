package com.belraren.mobile.ui.personal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows the avatar passed in "avatar_uri" full screen; a tap closes it.
 */
public class AvatarActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        SimpleDraweeView avatar = findViewById(R.id.avatar_image);
        String uri = getIntent().getStringExtra("avatar_uri");
        if (uri != null) {
            avatar.setImageURI(uri);
        }
        avatar.setOnClickListener(v -> finish());
    }
}
