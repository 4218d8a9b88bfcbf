package com.belraren.mobile.ui.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.message.MsgNewFragment;

/**
 * Hosts the message centre, MsgNewFragment for the entries in app.util.NavigationUtils; the intent extras are passed on as the fragment's arguments.
 */
public class MessageCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MsgNewFragment())
                    .commit();
        }
    }
}
