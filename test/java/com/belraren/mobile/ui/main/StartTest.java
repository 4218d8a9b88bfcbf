package com.belraren.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ui.HomeFragment;
import com.belraren.mobile.ui.category.CategoryMenuFragment;
import com.belraren.mobile.ui.club.ClubFragment;
import com.belraren.mobile.ui.discovery.DiscoveryFragment;
import com.belraren.mobile.ui.feed.view.FeedFragment;
import com.belraren.mobile.ui.personal.PersonalInfoFragment;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program opens on the splash, then the main screen with its tab bar; each tab shows its
 * fragment; the home pager pages between category, follow and recommend.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWithItsTabBar() throws Exception {
        ShellTestSupport.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigate_bar).getVisibility());
        assertTrue(tabFragment(main, 0) instanceof HomeFragment);
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        ShellTestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.club_layout).performClick();
        assertTrue(tabFragment(main, 1) instanceof ClubFragment);
        assertTrue(tabFragment(main, 1).isVisible());
        main.findViewById(R.id.discovery_layout).performClick();
        assertTrue(tabFragment(main, 4) instanceof DiscoveryFragment);
        assertTrue(tabFragment(main, 4).isVisible());
        main.findViewById(R.id.mine_layout).performClick();
        assertTrue(tabFragment(main, 2) instanceof PersonalInfoFragment);
        main.findViewById(R.id.home_layout).performClick();
        assertTrue(tabFragment(main, 0).isVisible());
        assertTrue(!tabFragment(main, 4).isVisible());
    }

    @Test
    public void homePagerPagesBetweenCategoryFollowAndRecommend() throws Exception {
        ShellTestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) tabFragment(main, 0);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof CategoryMenuFragment);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof FeedFragment);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof VideoPlayerFragment);
        home.switchTab(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        home.switchTab(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tabAndSubTabExtrasSelectThePage() throws Exception {
        ShellTestSupport.backend();
        Intent intent = new Intent().putExtra("switch_tab_index", 1).putExtra("switch_sub_tab_index", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(tabFragment(main, 1).isVisible());
    }

    static Fragment tabFragment(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + index);
    }
}
