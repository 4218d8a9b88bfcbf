package com.belraren.mobile.ui.personal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

/**
 * The user's collections: video, music and place lists (CollectFragment by type) under tabs.
 */
public class CollectActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        androidx.viewpager.widget.ViewPager viewPager = findViewById(R.id.view_pager);
        com.google.android.material.tabs.TabLayout tabLayout = findViewById(R.id.tab_layout);
        final int[] titles = {R.string.collect_tab_video, R.string.collect_tab_music, R.string.collect_tab_place};
        final int[] types = {CollectFragment.TYPE_VIDEO, CollectFragment.TYPE_MUSIC, CollectFragment.TYPE_PLACE};
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                return CollectFragment.newInstance(types[position]);
            }

            @Override
            public int getCount() {
                return types.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
    }
}
