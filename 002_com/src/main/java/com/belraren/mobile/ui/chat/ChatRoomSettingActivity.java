/*
 * Shows the silence switch of one conversation's session. The switch starts from the session's
 * local state and is then updated by a server fetch, unless the user has already tapped it. A tap
 * sends the new state to the session.
 */
package com.belraren.mobile.ui.chat;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.chat.manager.Callback;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.shortvideo.R;

/**
 * Settings of one conversation (extra user_id): the silence switch of its ChatSession.
 */
public class ChatRoomSettingActivity extends BaseActivity {
    /** The user set the switch: a silence status fetched before that no longer shows. */
    private boolean tapped;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatManager.ChatSession session = ChatManager.getInstance().getOrCreateSession(getIntent().getStringExtra("user_id"));
        setContentView(R.layout.activity_chat_room_setting);
        CompoundButton silenceView = findViewById(R.id.chat_room_setting_silence);
        // Sets the local value at once. The fetch below may replace it later.
        silenceView.setChecked(session.isSilenced());
        silenceView.setOnClickListener(v -> {
            tapped = true;
            // A CompoundButton toggles before the click listener runs, so isChecked is already the
            // new state.
            session.requestSilence(silenceView.isChecked(), null);
        });
        session.fetchSilenceStatus(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean silenced) {
                // Keeps a late fetch result from undoing a choice the user made while the fetch
                // was running.
                if (!tapped) {
                    silenceView.setChecked(silenced);
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
