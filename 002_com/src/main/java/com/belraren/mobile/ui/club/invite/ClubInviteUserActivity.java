package com.belraren.mobile.ui.club.invite;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;


/**
 * Hosts InviteUserFragment2 (extras club_id, club_type) for the entries in app.util.NavigationUtils; the intent extras are passed on as the fragment's arguments.
 */
public class ClubInviteUserActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, InviteUserFragment2.Companion.newInstance(getIntent().getStringExtra("club_id"), getIntent().getSerializableExtra("club_type") != null ? (Integer) getIntent().getSerializableExtra("club_type") : -1))
                    .commit();
        }
    }
}
