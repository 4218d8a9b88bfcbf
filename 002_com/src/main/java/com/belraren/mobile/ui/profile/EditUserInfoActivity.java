/*
 * Hosts EditUserInfoFragment in R.id.container, hands every activity result on to the attached
 * fragments and moves input focus to the nickname or signature field when asked.
 */
package com.belraren.mobile.ui.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import java.util.List;

public class EditUserInfoActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment the manager lists receives every result, so a fragment must ignore request
        // codes it did not start.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituserinfo);
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would swap the restored fragment, and its state, for a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.container,
                            EditUserInfoFragment.newInstance(),
                            EditUserInfoFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /** The emoji panel's name entry: the caret goes to the nickname field. */
    public void handleEditNameClicked() {
        // The lookup spans the whole activity, so it finds the field inside the fragment's layout;
        // it is null before that layout exists, hence the check.
        android.view.View input = findViewById(R.id.input_nick);
        if (input != null) {
            input.requestFocus();
        }
    }

    /** The emoji panel's bio entry: the caret goes to the signature field. */
    public void handleEditBioClicked() {
        android.view.View input = findViewById(R.id.input_signature);
        if (input != null) {
            input.requestFocus();
        }
    }
}
