package com.belraren.mobile.ui.chat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.chat.message.ChatMessageFragment;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;

/**
 * Hosts ChatMessageFragment (extras user_name, user_id, followed, avatar, message_type) for the entries in app.util.NavigationUtils; the intent extras are passed on as the fragment's arguments.
 * Its title bar names the other user and opens the conversation's settings (NavigationUtils.navigateToChatRoomSetting).
 */
public class ChatMessageActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        ((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("user_name"));
        findViewById(R.id.chat_back).setOnClickListener(v -> finish());
        findViewById(R.id.chat_setting).setOnClickListener(v ->
                NavigationUtils.navigateToChatRoomSetting(this, getIntent().getStringExtra("user_id")));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_container, ChatMessageFragment.newInstance(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle()))
                    .commit();
        }
    }
}
