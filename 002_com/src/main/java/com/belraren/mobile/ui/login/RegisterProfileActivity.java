/*
 * Hosts the registration profile steps and shows one page chosen by the EXTRA_PAGE_INDEX intent
 * extra, with the back key disabled.
 */
package com.belraren.mobile.ui.login;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

public class RegisterProfileActivity extends BaseActivity {
    /**
     * 注册设置页面Fragment的key
     */
    public static final String EXTRA_PAGE_INDEX = "extras_page_index";

    public static final int PAGE_GENDER = 1;
    public static final int PAGE_INTEREST = 2;

    private Fragment createPageFragment() {
        // A missing extra gives PAGE_GENDER. Any value other than PAGE_GENDER, not only
        // PAGE_INTEREST, opens the interest page with the gender stored in UserSession.
        int index = getIntent().getIntExtra(EXTRA_PAGE_INDEX, PAGE_GENDER);

        if (index == PAGE_GENDER) {
            return ChooseGenderFragment.newInstance();
        } else {
            return ChooseInterestFragment.newInstance(UserSession.getInstance().getGender());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_profile);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_layout, createPageFragment(), null)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status bar setup runs again on every resume, not only at creation.
        initStatusBar();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }
}
