/*
 * Hosts a ClubEditFragment that is created along with the activity. The fragment is given the
 * start intent's extras as its arguments when they include a club id.
 */
package com.belraren.mobile.ui.club.create;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.club.create.fragment.ClubEditFragment;
import com.belraren.shortvideo.R;

public class ClubEditActivity extends BaseActivity {

    public static final String EXTRA_CLUB_ID = "club_id";
    private ClubEditFragment editFragment;


    public ClubEditActivity() {
        editFragment = new ClubEditFragment();
    }

    private void passClubArguments(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra(EXTRA_CLUB_ID)) {
            // The whole extras bundle is passed, so the fragment finds the id under club_id along
            // with any other extras. Without that key the fragment gets no arguments.
            editFragment.setArguments(intent.getExtras());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_edit);
        // Must run before the transaction below, since a fragment's arguments are meant to be set
        // before it is added.
        passClubArguments(getIntent());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, editFragment, "ClubEditFragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
