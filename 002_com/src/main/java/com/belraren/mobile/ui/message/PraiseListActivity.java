package com.belraren.mobile.ui.message;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class PraiseListActivity extends BaseActivity {
    private class PraiseFragmentAdapter extends FragmentPagerAdapter {
        private List<PraiseFragment> fragments = new ArrayList<>();
        private String[] titles;

        public PraiseFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public PraiseFragment getFragment(int position){
            return fragments.get(position);
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(PraiseFragment fragment) {
            fragments.add(fragment);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);
        SimpleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.praise));
        titleBar.setLeftLayout(R.layout.layout_title_bar_back);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> {
            finish();
        });

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ShapeIndicatorView shapeIndicatorView = findViewById(R.id.indicator);

        String[] titles = new String[]{
                getString(R.string.video), getString(R.string.comment)
        };
        PraiseFragmentAdapter adapter = new PraiseFragmentAdapter(getSupportFragmentManager());
        adapter.setTitles(titles);
        adapter.addFragment(PraiseFragment.newInstance(PraiseFragment.TYPE_VIDEO));
        adapter.addFragment(PraiseFragment.newInstance(PraiseFragment.TYPE_COMMENT));
        viewPager.setOffscreenPageLimit(adapter.fragments.size());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        shapeIndicatorView.setupWithTabLayout(tabLayout);
        shapeIndicatorView.setupWithViewPager(viewPager);
    }
}
