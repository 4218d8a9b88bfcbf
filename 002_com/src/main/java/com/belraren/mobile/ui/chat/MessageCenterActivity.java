/*
 * Two-page message centre. Page 0 holds the notices and page 1 holds the followee conversations.
 * Each tab view in the array matches the pager page with the same index: tapping a tab moves the
 * pager, and a page change marks the matching tab as selected. The "page" extra chooses the
 * starting page.
 */
package com.belraren.mobile.ui.chat;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.chat.message.ChatMessageListFragment;
import com.belraren.mobile.ui.message.MsgNewFragment;
import com.belraren.shortvideo.R;

/**
 * The message centre for the entries in app.util.NavigationUtils: page 0 the notices
 * (MsgNewFragment), page 1 the conversations (ChatMessageListFragment, followee tab); the extra
 * "page" picks the first page shown.
 */
public class MessageCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        final ViewPager pager = findViewById(R.id.message_center_pager);
        // The array index is the page index, and the adapter count and the tab highlighting both
        // depend on that.
        final View[] tabs = {findViewById(R.id.message_center_tab_notices), findViewById(R.id.message_center_tab_chats)};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position
                // yet.
                return position == 0 ? new MsgNewFragment() : ChatMessageListFragment.newInstance("followee");
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setSelected(i == position);
                }
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(page));
        }
        int page = getIntent().getIntExtra("page", 0);
        // Any value other than 1 falls back to page 0. For example, a page extra of 5, or no extra
        // at all, opens the notices.
        pager.setCurrentItem(page == 1 ? 1 : 0);
        // Opening on page 0 triggers no page change, so no listener call selects that tab. This
        // line selects it directly.
        tabs[pager.getCurrentItem()].setSelected(true);
    }
}
