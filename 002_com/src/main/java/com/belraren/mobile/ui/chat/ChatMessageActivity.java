package com.belraren.mobile.ui.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.chat.message.ChatMessageFragment;

/**
 * Hosts ChatMessageFragment (extras user_name, user_id, followed, avatar, message_type) for the entries in app.util.NavigationUtils; the intent extras are passed on as the fragment's arguments.
 */
public class ChatMessageActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ChatMessageFragment.newInstance(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle()))
                    .commit();
        }
    }
}
