/*
 * Single-fragment host for club management screens. The start intent carries a club id and a
 * destination code. createFragment maps the code to a ClubMemberListFragment subclass, which is
 * placed into content_layout under the tag management_fragment.
 */
package com.belraren.mobile.ui.club;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.club.application.review.ClubMemberApplicationFragment;
import com.belraren.mobile.ui.club.blacklist.fragment.BlackListFragment;
import com.belraren.mobile.ui.club.member.list.MemberListFragment;
import com.belraren.shortvideo.R;

public class CommonManagementActivity extends BaseActivity {

    public static final String EXTRA_DESTINATION = "extra_destination";
    public static final String EXTRA_CLUB_ID = "extra_club_id";
    public static final int DESTINATION_MEMBERS = 1000;
    public static final int DESTINATION_ADMINS = 1001;
    public static final int DESTINATION_BLACKLIST = 1002;

    private ClubMemberListFragment createFragment(int destination, String clubId) {
        ClubMemberListFragment fragment;
        // DESTINATION_MEMBERS gives MemberListFragment, DESTINATION_ADMINS gives
        // ClubMemberApplicationFragment and DESTINATION_BLACKLIST gives BlackListFragment. Any
        // other code throws IllegalStateException.
        switch (destination) {
            case DESTINATION_MEMBERS:
                fragment = MemberListFragment.newInstance(clubId);
                break;
            case DESTINATION_ADMINS:
                fragment = ClubMemberApplicationFragment.newInstance(clubId);
                break;
            case DESTINATION_BLACKLIST:
                fragment = BlackListFragment.newInstance(clubId);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + destination);
        }
        return fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_management);

        Intent startIntent = getIntent();
        // Without a club id extra, the layout is shown with no fragment in it.
        if(startIntent.hasExtra(EXTRA_CLUB_ID)) {
            String clubId = startIntent.getStringExtra(EXTRA_CLUB_ID);
            // A missing destination reads as 0, which finishes the activity at once. A nonzero
            // code outside 1000 to 1002 reaches createFragment and throws.
            int dest = startIntent.getIntExtra(EXTRA_DESTINATION, 0);
            if(dest == 0) {
                finish();
                return;
            }

            ClubMemberListFragment fragment = createFragment(dest, clubId);
            // replace runs on every onCreate, so a recreated activity gets a fresh fragment in
            // place of any restored one.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment, "management_fragment").commit();
        }
    }
}
