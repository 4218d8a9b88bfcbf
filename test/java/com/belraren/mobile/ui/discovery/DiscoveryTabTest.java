package com.belraren.mobile.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.model.discovery.MainBoard;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.ui.discovery.holder.BannerViewHolder;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery tab, opened by a moyin://explore link: under the search bar it lists the backend's boards
 * (the daily and weekly hot-video boards, the star board) and, after them, one card per topic of the seed;
 * a board's video opens in the player. The order of the rows is checked on the tab a user taps.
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

    private static List<Integer> types(DiscoveryAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    /**
     * The tab as a user taps it on the launcher's main screen. The tab asks for the boards, then 600 ms later
     * for the topics: the test's clock stands still until the boards are in (the link's start runs seconds of
     * the clock at once, so the two answers raced).
     */
    private DiscoveryFragment exploreFromItsTab() throws Exception {
        ShellTestSupport.backend();
        main = HomeVideoFeedTest.startMain("");
        ScreenSupport.tap(main.findViewById(R.id.discovery_layout));
        DiscoveryFragment discovery = HomeVideoFeedTest.find(((FragmentActivity) main).getSupportFragmentManager(),
                DiscoveryFragment.class);
        DiscoveryAdapter adapter = (DiscoveryAdapter) ((RefreshRecyclerView) discovery.getView()
                .findViewById(R.id.discovery_refresh_recyclerview)).getRecyclerView().getAdapter();
        for (int round = 0; round < 500 && !types(adapter).contains(7); round++) {
            ShadowLooper.idleMainLooper();   // runs what is due now, the clock held
            Thread.sleep(20);
        }
        assertTrue(types(adapter).toString(), types(adapter).contains(7));
        HomeVideoFeedTest.settle(main);
        return discovery;
    }

    @Test
    public void theExploreLinkShowsTheBoardsAndTheTopics() throws Exception {
        DiscoveryFragment discovery = exploreFromItsTab();

        RefreshRecyclerView list = discovery.getView().findViewById(R.id.discovery_refresh_recyclerview);
        DiscoveryAdapter adapter = (DiscoveryAdapter) list.getRecyclerView().getAdapter();
        List<Integer> types = types(adapter);
        assertEquals(Integer.valueOf(2), types.get(0));                  // the search bar
        assertTrue(types.toString(), types.contains(6));                 // the hot-video boards
        assertTrue(types.toString(), types.contains(7));                 // the star board
        assertTrue(types.toString(), types.lastIndexOf(5) > types.indexOf(7)); // the topics' title after the boards
        assertEquals(types.toString(), 3, types.stream().filter(t -> t == 3).count()); // one card per seed topic
        assertTrue(list.getRecyclerView().getChildCount() > 1);

        // a user swipes down the list to its end, past the star board
        for (int i = 0; i < 10 && list.getRecyclerView().canScrollVertically(1); i++) {
            HomeVideoFeedTest.swipeUp(main, list.getRecyclerView());
            HomeVideoFeedTest.settle(main);
        }
        assertFalse(list.getRecyclerView().canScrollVertically(1));
        // its last row is seen above the tab bar
        int[] last = new int[2], bar = new int[2];
        View end = list.getRecyclerView().getChildAt(list.getRecyclerView().getChildCount() - 1);
        end.getLocationInWindow(last);
        main.findViewById(R.id.navigate_bar).getLocationInWindow(bar);
        assertTrue(last[1] + end.getHeight() + " > " + bar[1], last[1] + end.getHeight() <= bar[1]);
        assertTrue(ScreenSupport.screenText(list), ScreenSupport.screenText(list).contains("#coversong"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the medal's picture is decoded
    public void aBoardVideoOpensInThePlayer() throws Exception {
        DiscoveryFragment discovery = explore();
        TopVideoFragment board = HomeVideoFeedTest.find(discovery.getChildFragmentManager(), TopVideoFragment.class);
        RecyclerView videos = board.getView().findViewById(R.id.top_video_recyclerview);
        View fifth = ScreenSupport.awaitText(videos, "NO.5");
        // the top three wear their medal instead of a number
        com.facebook.drawee.view.SimpleDraweeView medal = videos.getChildAt(0).findViewById(R.id.rank_bg);
        ScreenSupport.await(() -> medal.getHierarchy().hasImage());
        View cover = ((View) fifth.getParent()).findViewById(R.id.top_video_drawee_view);
        assertTrue(cover.getWidth() > 1 && cover.getHeight() > 1);   // a set size, not 1x1
        ScreenSupport.tap(cover);
        Intent video = ScreenSupport.started(main, VideoActivity.class);
        FragmentActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        ViewPager pages = HomeVideoFeedTest.find(player.getSupportFragmentManager(), VideoPlayerFragment.class).getView().findViewById(R.id.view_pager);
        ScreenSupport.await(() -> pages.getAdapter().getCount() > 4);
        long tapped = ((MainBoard) board.getArguments().getSerializable("top_video_data")).getRecordings().get(4).getRecording_id();
        assertEquals(String.valueOf(tapped), ((VideoPageAdapter) pages.getAdapter()).getVideo(pages.getCurrentItem()).recording_id);
    }

    @Test
    public void theStarBoardsRewardLinkOpensItsPageInADialog() throws Exception {
        RecyclerView rows = ((RefreshRecyclerView) explore().getView().findViewById(R.id.discovery_refresh_recyclerview)).getRecyclerView();
        View reward = ScreenSupport.await(() -> {
            rows.scrollBy(0, 200);
            return ScreenSupport.findText(rows, "Top stars' rewards");
        });
        ScreenSupport.tap(reward);
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/media/page/star_rewards.html"));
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
    /** Ava's "Morning coffee cover" (2003) carries a cover text: shown on the hot-video board, its topic's card and the topic page. */
    @Test
    public void aCoverTextShowsOnTheBoardTheTopicCardAndTheTopicPage() throws Exception {
        DiscoveryFragment discovery = explore();
        TopVideoFragment board = HomeVideoFeedTest.find(discovery.getChildFragmentManager(), TopVideoFragment.class);
        ScreenSupport.awaitText(board.getView(), "Coffee cover");
        RecyclerView rows = ((RefreshRecyclerView) discovery.getView().findViewById(R.id.discovery_refresh_recyclerview)).getRecyclerView();
        View tag = ScreenSupport.await(() -> {
            rows.scrollBy(0, 200);
            return ScreenSupport.findText(rows, "#coversong");
        });
        View card = ScreenSupport.rowOf(tag);
        ScreenSupport.awaitText(card, "Coffee cover");
        ScreenSupport.tap(card.findViewById(R.id.topic_tag_view));
        Activity page = Robolectric.buildActivity(TopicActivity.class, ScreenSupport.started(main, TopicActivity.class)).setup().get();
        HomeVideoFeedTest.settle(page);
        ScreenSupport.awaitText(page.getWindow().getDecorView(), "Coffee cover");
    }
}
