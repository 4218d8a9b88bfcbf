/*
 * Puts a VerticalViewPager inside a PullToRefreshLayout, with an adapter whose page count is the
 * mutable pages field, and counts calls to the load-more and show-loading listeners. Each test
 * moves the pager with setCurrentItem without animation and checks when loads grows. It grows on
 * reaching the last page, once per loading, and again after finishLoadMore once more pages exist.
 * It stays at zero when there is no more data or load more is switched off.
 */
package com.belraren.mobile.ui.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.config.StorageConfig;

/**
 * Load-more paging of the vertical video pager: reaching the last page asks for the next page
 * once until the load finishes; with no more data it says so instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    private VerticalViewPager pager;
    private int loads;
    private int loadingShown;
    /**
     * Read by getCount; a change needs notifyDataSetChanged before the pager sees it.
     */
    private int pages = 3;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the view itself, which instantiateItem adds to the container and
            // returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StorageConfig.getInstance().setContext(app);
        layout = new PullToRefreshLayout(app);
        pager = new VerticalViewPager(app);
        // the pager inside the layout is the one it pages (as in fragment_basic_video)
        layout.addView(pager);
        pager.setAdapter(adapter);
        // Both listeners only count calls, which the tests compare to expected numbers.
        layout.setOnLoadMoreListener(() -> loads++);
        layout.setShowLoadingListener(() -> loadingShown++);
    }

    @Test
    public void theLastPageAsksForTheNextPageOnce() {
        pager.setCurrentItem(1, false);
        assertEquals(0, loads);
        pager.setCurrentItem(2, false);
        assertEquals(1, loads);
        assertEquals(1, loadingShown);
        assertTrue(layout.isLoadingMore());
        // while the page is loading, coming back to the last page asks nothing more
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        assertEquals(1, loads);
    }

    @Test
    public void afterTheLoadTheNewLastPageAsksAgain() {
        pager.setCurrentItem(2, false);
        // Growing to 6 pages and notifying before finishLoadMore makes index 5 the new last page,
        // so loads goes from 1 (page 2) to 2.
        pages = 6;
        adapter.notifyDataSetChanged();
        layout.finishLoadMore();
        pager.setCurrentItem(5, false);
        assertEquals(2, loads);
    }

    @Test
    public void withNoMoreDataTheLastPageAsksNothing() {
        layout.setHasMoreData(false);
        pager.setCurrentItem(2, false);
        assertEquals(0, loads);
        assertEquals(0, loadingShown);
    }

    @Test
    public void loadMoreCanBeSwitchedOff() {
        layout.setLoadMoreEnabled(false);
        pager.setCurrentItem(2, false);
        assertEquals(0, loads);
        // Switched off, reaching the last page shows no toast either.
        assertNull(ShadowToast.getLatestToast());
    }
}
