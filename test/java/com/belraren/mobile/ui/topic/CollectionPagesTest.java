package com.belraren.mobile.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.place.PlaceDetailActivity;
import com.belraren.mobile.ui.tag.TagCollectionActivity;
import com.belraren.mobile.ui.topic.faceu.FaceuActivity;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.UriRouter;
import backend.Backend;

/**
 * The collection pages opened from their moyin:// links at the program's start: topic, music (with collecting
 * the song), effect, tag and place, each with the videos of its tab from the backend replacement; a tap on a
 * shown video opens the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class CollectionPagesTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // a frame's time passes, as on a phone (the pagers make their pages in a frame)
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void collect(FragmentManager fm, List<BaseTopicFragment> out) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BaseTopicFragment) out.add((BaseTopicFragment) f);
            if (f.isAdded()) collect(f.getChildFragmentManager(), out);
        }
    }

    /** Opens the link and waits until the first video tab of the page shows `count` videos. */
    private static Activity openAndCountVideos(String link, Class<? extends Activity> host, int count) throws Exception {
        ShellTestSupport.backend();
        // through the app's router, as MainActivity opens a jump link
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UriRouter.open(caller, link);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(host.getName(), intent.getComponent().getClassName());
        return countVideos(Robolectric.buildActivity(host, intent).setup().get(), count);
    }

    /** Opens the link from the program's start and waits until the first video tab of the page shows `count` videos. */
    private static Activity startAndCountVideos(String link, Class<? extends Activity> host, int count) throws Exception {
        ShellTestSupport.backend();
        Activity shown = ProgramRunner.start(RuntimeEnvironment.getApplication(), link);
        assertEquals(host, shown.getClass());
        return countVideos(shown, count);
    }

    /** Waits until the first video tab of the page shows `count` videos. */
    private static Activity countVideos(Activity shown, int count) throws InterruptedException {
        waitFor(() -> firstTab(shown) != null && firstTab(shown).adapter != null && firstTab(shown).adapter.getDataCount() == count);
        return shown;
    }

    private static BaseTopicFragment firstTab(Activity page) {
        List<BaseTopicFragment> tabs = new ArrayList<>();
        collect(((FragmentActivity) page).getSupportFragmentManager(), tabs);
        return tabs.isEmpty() ? null : tabs.get(0);
    }

    /** Taps the first video shown in the page's first tab (its cover, or the whole pinned row); the player opens. */
    private static Activity tapFirstVideo(Activity page) throws Exception {
        return tapVideo(page, 0);
    }

    /** Taps the video at this place of the page's first tab; gives the player it opens. */
    private static Activity tapVideo(Activity page, int position) throws Exception {
        View row = ScreenSupport.await(() -> firstTab(page).recyclerView.getLayoutManager().findViewByPosition(position));
        View cover = row.findViewById(R.id.img_topic);
        ScreenSupport.tap(cover != null ? cover : row);
        Intent video = ScreenSupport.awaitStarted(page, VideoActivity.class);
        Activity player = ProgramRunner.start(RuntimeEnvironment.getApplication(), video);
        assertFalse(player.isFinishing());
        return player;
    }

    /** The player's pager adapter. */
    private static VideoPageAdapter pages(Activity player) {
        VideoPlayerFragment fragment = HomeVideoFeedTest.find(((FragmentActivity) player).getSupportFragmentManager(), VideoPlayerFragment.class);
        return (VideoPageAdapter) ((ViewPager) fragment.getView().findViewById(R.id.view_pager)).getAdapter();
    }

    /** The page on screen lies on the window below the status bar, not see-through, and shows this video. */
    private static void assertShows(Activity player, String recordingId) throws Exception {
        HomeVideoFeedTest.settle(player);
        com.belraren.mobile.ui.video.view.VideoItemView page = pages(player).getCurrentView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        assertEquals("0," + app.util.StatusBarUtil.getStatusBarHeight(player) + " 1.0 " + recordingId, at[0] + "," + at[1] + " " + page.getAlpha() + " "
                + pages(player).getVideo(page.getViewHolder().position).recording_id);
    }

    @After
    public void close() {
        ProgramRunner.closeAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the grid badge's picture loads, and the badge takes its width
    public void topicPageShowsItsVideos() throws Exception {
        ShellTestSupport.signOut();
        Activity topic = startAndCountVideos("moyin://topiccollection?topicID=301", TopicActivity.class, 2);
        ScreenSupport.awaitText(topic.getWindow().getDecorView(), "2 participants");
        ScreenSupport.await(() -> topic.findViewById(R.id.video_custom).getLayoutParams().width > 0);
        tapFirstVideo(topic);
    }

    @Test
    public void musicPageShowsItsVideosAndCollectsAndUncollectsTheSong() throws Exception {
        Backend backend = ShellTestSupport.backend();
        String me = ShellTestSupport.signIn("0911000001").user.user_id;
        Activity music = startAndCountVideos("moyin://songcollection?songID=401", MusicActivity.class, 2);
        ScreenSupport.awaitText(music.getWindow().getDecorView(), "Singer: The Tides");
        ScreenSupport.awaitText(music.getWindow().getDecorView(), "2 users");
        View collect = music.findViewById(R.id.music_collect);
        ScreenSupport.tap(collect);
        waitFor(() -> backend.store.has("song_favorites", me, "401"));
        waitFor(collect::isEnabled);
        ScreenSupport.tap(collect);
        waitFor(() -> !backend.store.has("song_favorites", me, "401"));
        tapFirstVideo(music);
    }

    /** The effect page's video shows its effect's label (Cat ears), which opens the effect page. */
    @Test
    public void effectPageShowsItsVideos() throws Exception {
        Activity player = tapFirstVideo(startAndCountVideos("moyin://faceucollection?faceuID=701", FaceuActivity.class, 1));
        View label = ScreenSupport.awaitText(player.getWindow().getDecorView(), "Cat ears");
        while (label.getId() != R.id.collection_entrance_view) label = (View) label.getParent();
        ScreenSupport.tap(label);
        assertEquals(701, ScreenSupport.awaitStarted(player, FaceuActivity.class).getLongExtra(FaceuActivity.EXTRA_TOOL_ID, 0));
    }

    @Test
    public void tagPageShowsItsVideos() throws Exception {
        openAndCountVideos("moyin://tagcollection?tagID=801", TagCollectionActivity.class, 1);
    }

    @Test
    public void placePageShowsItsVideos() throws Exception {
        tapFirstVideo(startAndCountVideos("moyin://placecollection/?placeID=p2", PlaceDetailActivity.class, 1));
    }

    @Test
    public void theLastVideoOfATopicPageShowsInThePlayerWhichGoesOnWithTheTopicsNextPage() throws Exception {
        Backend backend = ShellTestSupport.backend();
        Activity topic = startAndCountVideos("moyin://topiccollection?topicID=301", TopicActivity.class, 2);
        int last = firstTab(topic).adapter.getDataCount() - 1;
        Activity player = tapVideo(topic, last);
        assertShows(player, firstTab(topic).adapter.videoList.get(last).recording_id);
        ScreenSupport.await(() -> backend.requests.stream().anyMatch(r -> r.matches("GET /topic/301/recordings\\?.*page=2.*")));
    }

    @Test
    public void backFromThePlayerOfAVideosPlaceShowsTheFirstPlayerAgain() throws Exception {
        Activity topic = startAndCountVideos("moyin://topiccollection?topicID=301", TopicActivity.class, 2);
        Activity first = tapFirstVideo(topic);
        String shown = pages(first).getVideo(0).recording_id;
        ScreenSupport.tap(pages(first).getCurrentView().findViewById(R.id.tv_check_in_place));
        Activity place = countVideos(ProgramRunner.start(RuntimeEnvironment.getApplication(),
                ScreenSupport.awaitStarted(first, PlaceDetailActivity.class)), 1);
        Activity second = tapFirstVideo(place);
        second.onBackPressed();
        place.onBackPressed();
        assertShows(first, shown);
        assertEquals(2, pages(first).getCount());
    }
}
