package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.personal.PersonalActivity;
import com.belraren.mobile.ui.task.CommonDialog;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.view.RankingDraweeView;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.UriRouter;

/**
 * moyin://videoclip and moyin://videolist links open the player screen (VideoActivity) on the videos they
 * name, fetched from the backend replacement, and play the one they point at: one clip (source type 7), or a
 * list of ids from an index (type 10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class VideoLinkTest {

    /** Gives the video the player screen shows, after checking that it plays it. */
    private static VideoInfo played(Activity screen) throws Exception {
        VideoPlayerFragment player = HomeVideoFeedTest.find(((FragmentActivity) screen).getSupportFragmentManager(),
                VideoPlayerFragment.class);
        HomeVideoFeedTest.settle(screen);
        ViewPager pager = player.getView().findViewById(R.id.view_pager);
        VideoInfo shown = ((VideoPageAdapter) pager.getAdapter()).getVideo(pager.getCurrentItem());
        assertTrue(Uri.decode(player.getUrl()).endsWith(shown.video_url));
        assertTrue(VideoPlayerManager.getInstance().isPlaying());
        return shown;
    }

    /** A videoclip link from outside the app (delivered to SchemeActivity, forwarded by the main screen). */
    @Test
    public void aVideoclipLinkPlaysThatClip() throws Exception {
        ShellTestSupport.backend();
        Activity screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=2001&showUserComment=1", VideoActivity.class);
        assertEquals("2001", played(screen).recording_id);
        // the author, the description, the song and the place stand above the player's bottom bar
        int bar = HomeVideoFeedTest.top(screen.findViewById(R.id.loading_slider));
        for (int id : new int[]{R.id.video_user, R.id.video_description, R.id.v_music_title, R.id.tv_check_in_place}) {
            assertTrue(screen.findViewById(id).isShown() && HomeVideoFeedTest.bottom(screen.findViewById(id)) <= bar);
        }
    }

    /**
     * A video with a long version (seed: 2002, 100 s) shows a tag with its length; a tap plays the long video full screen
     * over the page, its time and seek bar move, play/pause and the orientation toggle change their pictures, Back returns.
     */
    @Test
    public void theLongVideoTagPlaysTheLongVideoOverThePage() throws Exception {
        ShellTestSupport.backend();
        Activity screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=2002", VideoActivity.class);
        played(screen);
        ScreenSupport.tap(ScreenSupport.awaitText(screen.getWindow().getDecorView(), screen.getString(R.string.long_video_desc, "01:40")));
        HomeVideoFeedTest.settle(screen);
        View player = HomeVideoFeedTest.find(((FragmentActivity) screen).getSupportFragmentManager(),
                com.belraren.mobile.ui.video.base.VideoPlayerFragment.class).getView();
        TextView time = player.findViewById(R.id.play_time);
        SeekBar bar = player.findViewById(R.id.play_progress);
        String then = time.getText().toString();
        int progress = bar.getProgress();
        HomeVideoFeedTest.settle(screen);
        assertTrue(then + " " + time.getText(), !then.equals(time.getText().toString()) && bar.getProgress() > progress);
        assertEquals("01:40", ((TextView) player.findViewById(R.id.duration_time)).getText().toString());
        for (int id : new int[]{R.id.play_pause, R.id.orientation}) {
            ImageView button = player.findViewById(id);
            int before = HomeVideoFeedTest.colour(button);
            ScreenSupport.tap(button);
            assertNotEquals(before, HomeVideoFeedTest.colour(button));
        }
        assertTrue(!VideoPlayerManager.getInstance().isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        ScreenSupport.tap(player.findViewById(R.id.back));
        assertNull(HomeVideoFeedTest.find(((FragmentActivity) screen).getSupportFragmentManager(), com.belraren.mobile.ui.video.base.VideoPlayerFragment.class));
    }

    /** Video 2005's ad (seed: its advertising) shows in the page's strip with its picture; a tap opens its page. */
    @Test
    public void aVideosAdShowsInItsStripAndOpensItsPage() throws Exception {
        ShellTestSupport.backend();
        Activity screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=2005", VideoActivity.class);
        played(screen);
        View ad = ScreenSupport.awaitText(screen.findViewById(R.id.img_ad_icon), "Skate Cup");
        View item = (View) ad.getParent().getParent();
        assertTrue(item.findViewById(R.id.img_icon).isShown() && item.findViewById(R.id.img_icon).getWidth() > 0);
        ScreenSupport.tap(item);
        assertTrue(ScreenSupport.started(screen, com.belraren.mobile.ui.webview.WebViewActivity.class)
                .getStringExtra("ordinal_url").endsWith("/media/page/skate-cup.html"));
    }

    /** Video 2004's author is live on the partner app (seed: jalmeVia): her avatar has its ring; a tap asks for the app. */
    @Test
    public void aLiveAuthorsAvatarHasItsRingAndATapAsksForThePartnerApp() throws Exception {
        ShellTestSupport.backend();
        Activity screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=2004", VideoActivity.class);
        played(screen);
        assertTrue(screen.findViewById(R.id.user_avatar_live_effect).isShown());
        ScreenSupport.tap(screen.findViewById(R.id.user_avatar));
        ScreenSupport.awaitDialog(screen.getString(R.string.lang_not_installed));
    }

    /** A videolist link inside the app (a banner, a push, a web page: UriRouter); SchemeActivity takes no such link. */
    @Test
    public void aVideolistLinkPlaysTheVideoAtItsIndex() throws Exception {
        ShellTestSupport.backend();
        Activity main = HomeVideoFeedTest.startMain("");
        UriRouter.open(main, "moyin://videolist?videoIDs=2001,2002,2003&index=1");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        assertEquals("2002", played(screen).recording_id);
    }

    /**
     * Video 2001 as Mia sees it (seed: Leo, whom she follows, liked it; its warning; its top-list tag at rank 7 and its
     * reward tag, each with a popup): the followee tag, the warning line and both labels show; the top label opens its
     * popup and the followee tag Leo's page.
     */
    @Test
    public void aVideosFolloweeTagWarningAndLabelsShow() throws Exception {
        ShellTestSupport.signIn("0911000001");
        ShellTestSupport.interestsChosen("1001");
        Activity screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=2001", VideoActivity.class);
        played(screen);
        TextView followee = screen.findViewById(R.id.tv_followee_tag);
        assertEquals("Leo liked this", followee.getText().toString());
        assertTrue(screen.findViewById(R.id.danger_desc).isShown() && screen.findViewById(R.id.img_reward_label).isShown());
        RankingDraweeView top = screen.findViewById(R.id.top_label);
        assertTrue(top.isShown());
        assertEquals("NO.7", top.getText());
        top.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        followee.performClick();
        assertEquals("1002", ScreenSupport.started(screen, PersonalActivity.class).getStringExtra("user_id"));
        ShellTestSupport.signOut();   // the other links are opened signed out
    }
}
