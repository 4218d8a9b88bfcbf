package com.belraren.mobile.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.ui.discovery.holder.BannerViewHolder;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery tab, opened by a moyin://explore link: under the search bar it lists the backend's boards
 * (the daily and weekly hot-video boards, the star board) and, after them, one card per topic of the seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class DiscoveryTabTest {

    private Activity main;

    /** The discovery tab as the moyin://explore link opens it, its rows loaded. */
    private DiscoveryFragment explore() throws Exception {
        ShellTestSupport.backend();
        main = HomeVideoFeedTest.startMain("moyin://explore");
        DiscoveryFragment discovery = HomeVideoFeedTest.find(((FragmentActivity) main).getSupportFragmentManager(),
                DiscoveryFragment.class);
        assertNotNull(discovery);
        assertTrue(discovery.isVisible());
        HomeVideoFeedTest.settle(main);
        return discovery;
    }

    @Test
    public void theExploreLinkShowsTheBoardsAndTheTopics() throws Exception {
        DiscoveryFragment discovery = explore();

        RefreshRecyclerView list = discovery.getView().findViewById(R.id.discovery_refresh_recyclerview);
        DiscoveryAdapter adapter = (DiscoveryAdapter) list.getRecyclerView().getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) types.add(adapter.getItemViewType(i));
        assertEquals(Integer.valueOf(2), types.get(0));                  // the search bar
        assertTrue(types.toString(), types.contains(6));                 // the hot-video boards
        assertTrue(types.toString(), types.contains(7));                 // the star board
        assertTrue(types.toString(), types.lastIndexOf(5) > types.indexOf(7)); // the topics' title after the boards
        assertEquals(types.toString(), 3, types.stream().filter(t -> t == 3).count()); // one card per seed topic
        assertTrue(list.getRecyclerView().getChildCount() > 1);
    }

    @Test
    public void aTapOnTheBannerOpensItsTopicPage() throws Exception {
        RecyclerView rows = ((RefreshRecyclerView) explore().getView().findViewById(R.id.discovery_refresh_recyclerview)).getRecyclerView();
        BannerViewHolder banner = null;
        for (int i = 0; i < rows.getChildCount() && banner == null; i++) {
            RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
            if (holder instanceof BannerViewHolder) banner = (BannerViewHolder) holder;
        }
        assertNotNull("no banner row", banner);
        ScreenSupport.tap(banner.itemView.findViewById(R.id.banner_item_img));
        Intent topic = ScreenSupport.started(main, TopicActivity.class);
        assertEquals(301L, topic.getLongExtra(TopicActivity.EXTRA_TOPIC_ID, 0));
        Activity page = Robolectric.buildActivity(TopicActivity.class, topic).setup().get();
        HomeVideoFeedTest.settle(page);
        String shown = ScreenSupport.screenText(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("dancechallenge"));
    }
}
