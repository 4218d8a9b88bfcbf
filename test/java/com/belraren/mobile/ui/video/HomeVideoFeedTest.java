package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.internal.VideoAuditDialog;
import com.belraren.mobile.ui.internal.VideoRewardDialog;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The home video page from the launcher, against the backend replacement: it lists the home videos and plays
 * the one on screen through the stand-in player, a swipe up plays the next, past the last more videos join
 * the list, a pull down on the first reloads it; the page's like and follow buttons and a double tap's like;
 * the long-press menu's "Not interested" dialog, and its reward and audit-log dialogs for a user with the internal tools
 * (seed: Ava, 0911000003, im_admin 3; each seed video has a review entry in the audit log).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class HomeVideoFeedTest {

    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Lets the app's background work and the player's header thread finish and runs what they posted; the
     * screen draws a frame every 100 ms, as a display does (a pager's settling scroll moves on each frame).
     */
    public static void settle(Activity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /** A finger drags up over most of the view and lifts: a swipe to the next video. */
    public static void swipeUp(Activity activity, View view) {
        drag(activity, view, 0.85f, 0.2f);
    }

    /** A finger drags over the view from one height to another (parts of its height) and lifts. */
    static void drag(Activity activity, View view, float from, float to) {
        drag(activity, view, 0.5f, from, 0.5f, to);
    }

    /** A finger drags left across the view, from near its right edge to near its left, and lifts. */
    static void swipeLeft(Activity activity, View view) {
        drag(activity, view, 0.85f, 0.5f, 0.15f, 0.5f);
    }

    /** A finger drags over the view from one point to another (parts of its width and height) and lifts. */
    static void drag(Activity activity, View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x0 = at[0] + view.getWidth() * fromX, y0 = at[1] + view.getHeight() * fromY;
        float x1 = at[0] + view.getWidth() * toX, y1 = at[1] + view.getHeight() * toY;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Two taps at the middle of the view, through the activity's window, 150 ms apart. Meanwhile the screen's frames
     * come at their times, as a display's do: Robolectric's default moves the clock on by a frame whenever one is
     * asked for, so an animation that started between the taps (the page's task-icon pulse) ran whole in one idle,
     * the clock leapt by its length and the second tap came past the double-tap time (a long press instead).
     */
    static void doubleTap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowChoreographer.setPaused(false);
    }

    /** The page lies on the window where the screen shows it, not see-through. */
    static void assertSeen(View page) {
        int[] at = new int[2];
        page.getLocationInWindow(at);
        assertEquals("page at " + at[0] + "," + at[1] + ", alpha " + page.getAlpha(), "0,0 1.0", at[0] + "," + at[1] + " " + page.getAlpha());
    }

    /** A finger rests on the middle of the view past the long-press time, then lifts. */
    static Dialog longPress(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The colour of the heart (a plain shape) that the like button shows. */
    public static int colour(android.widget.ImageView heart) {
        return ((android.graphics.drawable.GradientDrawable) heart.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The dialog of this type on screen (the page's guides may show theirs over it). */
    public static Dialog shownDialog(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown) && shown.isShowing()) found = shown;
        }
        assertNotNull("no " + type.getSimpleName() + " on screen", found);
        return found;
    }

    static void clickMenuItem(Dialog menu, int textRes) {
        View item = ScreenSupport.findText(menu.getWindow().getDecorView(), menu.getContext().getString(textRes));
        assertNotNull("menu item " + menu.getContext().getString(textRes), item);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the program from the launcher or a link and gives the main screen, also when it goes on to
     * another screen over it (a signed-in user who has not chosen her interests is asked for them).
     */
    public static Activity startMain(String link) {
        return start(link, MainActivity.class);
    }

    /** Starts the program from a link and gives the screen of this type that it opened on the way. */
    public static Activity start(String link, Class<? extends Activity> screen) {
        Activity[] main = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                if (screen.isInstance(activity)) main[0] = activity;
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        ProgramRunner.start(RuntimeEnvironment.getApplication(), link);
        assertNotNull(main[0]);
        return main[0];
    }

    /** The home page as the launcher opens it. */
    static class Home {
        final Activity main;
        final VideoPlayerFragment player;
        final VerticalViewPager pager;
        final VideoPageAdapter videos;

        Home() throws Exception {
            main = startMain("");
            player = find(((FragmentActivity) main).getSupportFragmentManager(), VideoPlayerFragment.class);
            assertNotNull(player);
            pager = player.getView().findViewById(R.id.view_pager);
            videos = (VideoPageAdapter) pager.getAdapter();
            settle(main);
        }

        VideoInfo shown() {
            return videos.getVideo(pager.getCurrentItem());
        }

        View page() {
            return videos.getCurrentView();
        }

        String playing() {
            return Uri.decode(player.getUrl());
        }
    }

    /** The screens of a test end with it (else the next test's sign-in reaches their pages too). */
    @After
    public void close() {
        ProgramRunner.closeAll();
    }

    @Test
    public void theHomePagePlaysTheVideoOnScreenAndSwipesToTheNext() throws Exception {
        ShellTestSupport.signOut(); // no one signed in: no screen asks for interests over the playing home page
        ShellTestSupport.backend();
        Home home = new Home();
        assertTrue(home.videos.getCount() > 1);
        String first = home.shown().video_url;
        assertTrue(home.playing(), home.playing().endsWith(first));
        assertTrue(VideoPlayerManager.getInstance().isPlaying());
        int seconds = Backend.get().store.get("videos", home.shown().recording_id).getIntValue("duration");
        assertEquals((seconds > 0 ? seconds : 15) * 1000, VideoPlayerManager.getInstance().getDuration());

        swipeUp(home.main, home.pager);
        settle(home.main);
        assertEquals(1, home.pager.getCurrentItem());
        String next = home.shown().video_url;
        assertNotEquals(first, next);
        assertTrue(home.playing(), home.playing().endsWith(next));
        assertTrue(VideoPlayerManager.getInstance().isPlaying());
        // the one-time guide to the author's works shows once, not once per page bound
        long guides = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RightNavGuideDialog && d.isShowing()).count();
        assertTrue(guides + " guides open", guides <= 1);
    }

    @Test
    public void aNewUserIsShownTheTwentyEightDays() throws Exception {
        // a new install: no one signed in, nothing kept by the earlier tests of this process
        ShellTestSupport.signOut();
        app.pref.CommonPrefs.getInstance().clear2();
        ShellTestSupport.backend();
        new Home();
        Dialog days = shownDialog(com.belraren.mobile.ui.task.dialog.TwentyEightTaskDialog.class);
        androidx.recyclerview.widget.RecyclerView list = days.findViewById(R.id.dialog_28_days_recycler_view);
        assertEquals(28, list.getAdapter().getItemCount());
        assertTrue("day list " + list.getHeight() + " px high", list.getHeight() > 0 && list.getChildCount() > 0);
        // a day fills its column of the week
        assertEquals(list.getWidth() / 7f, list.getChildAt(0).getWidth(), 1f);
    }

    @Test
    public void theRocketButtonOfTheVideoOnScreenSendsARocket() throws Exception {
        // Ava: the first video of another author on her home page is Leo's, who has a second one further on;
        // she has signed in for the day, so she has two rockets
        LoginData me = ShellTestSupport.signIn("0911000003");
        ShellTestSupport.interestsChosen(me.user.user_id);
        Backend.get().store.put("signins", new com.alibaba.fastjson.JSONObject().fluentPut("user_id", me.user.user_id)
                .fluentPut("day", java.time.LocalDate.now().toString()));
        Home home = new Home();
        while (me.user.user_id.equals(home.shown().user_id)) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        String video = home.shown().recording_id;
        View rocket = home.page().findViewById(R.id.send_rocket);
        assertTrue(rocket.isShown() && rocket.getWidth() > 0);
        ScreenSupport.click(rocket);
        settle(home.main);
        assertEquals(1, Backend.get().store.where("rocket_launches", l -> me.user.user_id.equals(l.getString("user_id"))
                && video.equals(l.getString("recording_id"))).size());
        // a rocket to another video of the same author the same day is refused, and the page says why
        String author = home.shown().user_id;
        for (int i = 0; i < home.videos.getCount() && (i == 0 || !author.equals(home.shown().user_id)); i++) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        assertEquals(author, home.shown().user_id);
        ScreenSupport.click(home.page().findViewById(R.id.send_rocket));
        TextView tip = home.page().findViewById(R.id.sent_tip);
        ScreenSupport.await(() -> tip.getText().length() > 0);
        assertEquals(home.main.getString(R.string.rocket_sent_author_tip), tip.getText().toString());
        // the answer clears the video's mark: with the refusal lifted, a second tap sends it
        String refused = home.shown().recording_id;
        Backend.get().store.all("rocket_launches").forEach(l -> Backend.get().store.remove("rocket_launches", l.getString("id")));
        ScreenSupport.click(home.page().findViewById(R.id.send_rocket));
        ScreenSupport.await(() -> Backend.get().store.where("rocket_launches", "recording_id", refused).size() == 1);
    }

    @Test
    public void aRocketFromANumberOutsideTaiwanShowsTheTaiwanOnlyGuide() throws Exception {
        // a user of a +60 number, back after his first sign-in, where he told his gender
        String id = ShellTestSupport.signIn(com.belraren.mobile.ui.login.CountryCode.MALAYSIA, "123456789").user.user_id;
        Backend.get().store.get("users", id).put("gender", 1);
        LoginData me = ShellTestSupport.signIn(com.belraren.mobile.ui.login.CountryCode.MALAYSIA, "123456789");
        ShellTestSupport.interestsChosen(me.user.user_id);
        Home home = new Home();
        ScreenSupport.click(home.page().findViewById(R.id.send_rocket));
        ScreenSupport.awaitDialog(home.main.getString(R.string.dialog_rocket_only_taiwan_content));
    }

    @Test
    public void theLikeAndFollowButtonsOfTheVideoOnScreen() throws Exception {
        LoginData me = ShellTestSupport.signIn("0911000001");
        String myId = me.user.user_id;
        Home home = new Home();
        Backend backend = Backend.get();
        // swipes on past the user's own videos and those of authors she follows already
        int target = -1;
        for (int i = home.videos.getCount() - 1; i >= 0; i--) {
            String author = home.videos.getVideo(i).user_id;
            if (!myId.equals(author) && !backend.store.has("follows", myId, author)) target = i;
        }
        assertTrue("no video of an author she does not follow", target >= 0);
        while (home.pager.getCurrentItem() < target) {
            int before = home.pager.getCurrentItem();
            swipeUp(home.main, home.pager);
            settle(home.main);
            assertEquals(before + 1, home.pager.getCurrentItem());
        }
        VideoInfo video = home.shown();
        assertTrue(!backend.store.has("likes", myId, video.recording_id));

        android.widget.ImageView heart = home.page().findViewById(R.id.praise_video);
        int unliked = colour(heart);
        heart.performClick();
        settle(home.main);
        assertTrue(backend.store.has("likes", myId, video.recording_id));
        assertNotEquals("a liked heart looks liked", unliked, colour(heart));
        assertTrue("a like is no song collected", !org.robolectric.shadows.ShadowToast.showedCustomToast(
                home.main.getString(R.string.music_collected), android.R.id.message));

        String author = video.user_id;
        assertTrue(!backend.store.has("follows", myId, author));
        home.page().findViewById(R.id.follow_layout).performClick();
        settle(home.main);
        assertTrue(backend.store.has("follows", myId, author));
    }

    @Test
    public void aSwipeLeftOnTheVideoShowsItsAuthorsPage() throws Exception {
        // Mia: first another author's video, then her own, whose page is her own (no Follow, no More) after the main screen was resumed,
        // then another author's again, whose page shows Chat once more, and a tap on it opens the chat with him
        LoginData me = ShellTestSupport.signIn("0911000001");
        ShellTestSupport.interestsChosen(me.user.user_id);
        Home home = new Home();
        View page = home.main.findViewById(R.id.right_view);
        for (boolean mine : new boolean[]{false, true, false}) {
            while (me.user.user_id.equals(home.shown().user_id) != mine) {
                swipeUp(home.main, home.pager);
                settle(home.main);
            }
            if (mine) { // the main screen comes back from the message centre before the swipe
                ScreenSupport.tap(home.main.findViewById(R.id.img_message_box));
                ProgramRunner.start(RuntimeEnvironment.getApplication(), ScreenSupport.awaitStarted(home.main, com.belraren.mobile.ui.chat.MessageCenterActivity.class));
                ProgramRunner.back();
                settle(home.main);
            }
            String author = home.shown().user_id;
            int works = Backend.get().store.where("videos", v -> author.equals(v.getString("user_id")) && v.getIntValue("deleted") == 0).size();
            swipeLeft(home.main, home.pager);
            settle(home.main);
            ScreenSupport.awaitText(page, home.main.getString(R.string.my_works, String.valueOf(works)));
            // her videos, then the list's end
            ScreenSupport.await(() -> ((ViewGroup) page.findViewById(R.id.work_recyclerview)).getChildCount() > works);
            assertEquals(!mine, page.findViewById(R.id.btn_focus).isShown());
            assertEquals(!mine, page.findViewById(R.id.more).isShown());
            assertTrue(mine || !page.findViewById(R.id.tv_message_box_number_notice).isShown()); // her unread count: her own page only
            assertEquals(!mine, page.findViewById(R.id.ll_chat_container).isShown());
            if (!mine) { // his Chat opens the chat with him
                ScreenSupport.tap(page.findViewById(R.id.ll_chat_container));
                assertEquals(author, ScreenSupport.started(home.main, com.belraren.mobile.ui.chat.ChatMessageActivity.class).getStringExtra("user_id"));
            }
            ScreenSupport.tap(page.findViewById(R.id.back));
            settle(home.main);
        }
    }

    @Test
    public void afterASignInOnHerVideoHerAuthorPageIsHerOwn() throws Exception {
        // a guest on Mia's (1001) video signs in from the Me tab as Mia: the page had her as a guest's
        ShellTestSupport.signOut();
        ShellTestSupport.interestsChosen("1001");
        Home home = new Home();
        while (!"1001".equals(home.shown().user_id)) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        ScreenSupport.tap(home.main.findViewById(R.id.mine_layout));
        Activity login = ProgramRunner.start(RuntimeEnvironment.getApplication(), ScreenSupport.started(home.main, com.belraren.mobile.ui.login.LoginActivity.class));
        // the sign-in screen's end: a session and its event; the main screen comes back
        ShellTestSupport.signIn("0911000001");
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.belraren.mobile.ui.login.LoginEvent(true));
        login.finish();
        ProgramRunner.settle();
        settle(home.main);
        ScreenSupport.tap(home.main.findViewById(R.id.home_layout));
        settle(home.main);
        while (!"1001".equals(home.shown().user_id)) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        swipeLeft(home.main, home.pager);
        settle(home.main);
        View page = home.main.findViewById(R.id.right_view);
        assertTrue(page.findViewById(R.id.settings).isShown() && !page.findViewById(R.id.btn_focus).isShown());
        // her Collected tab with the count her Me tab shows
        ScreenSupport.awaitText(page, home.main.getString(R.string.my_collect, String.valueOf(Backend.get().store.rights("likes", "1001").size())));
    }

    @Test
    public void swipingPastTheLastVideoBringsMoreAfterIt() throws Exception {
        Backend backend = ShellTestSupport.backend();
        Home home = new Home();
        java.util.List<VideoInfo> earlier = new java.util.ArrayList<>(home.videos.getVideos());
        // one new video since: the next batch holds it and the ones shown already, which are not added again
        backend.store.put("videos", ((com.alibaba.fastjson.JSONObject) backend.store.get("videos", "2001").clone())
                .fluentPut("recording_id", "2099").fluentPut("create_time", 1));
        while (home.pager.getCurrentItem() < earlier.size() - 1) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        ScreenSupport.await(() -> home.videos.getCount() > earlier.size());
        settle(home.main);
        backend.store.remove("videos", "2099");
        assertEquals(earlier, home.videos.getVideos().subList(0, earlier.size()));
        assertEquals(earlier.size() + 1, home.videos.getCount());
        assertEquals("2099", home.videos.getVideo(earlier.size()).recording_id);
        assertEquals(earlier.size() - 1, home.pager.getCurrentItem());
        assertSeen(home.page());
        swipeUp(home.main, home.pager);
        settle(home.main);
        assertEquals(earlier.size(), home.pager.getCurrentItem());
    }

    @Test
    public void aDoubleTapOnTheVideoLikesIt() throws Exception {
        LoginData me = ShellTestSupport.signIn("0911000002");
        Home home = new Home();
        VideoInfo video = home.shown();
        assertTrue(!Backend.get().store.has("likes", me.user.user_id, video.recording_id));
        doubleTap(home.main, home.pager);
        settle(home.main);
        assertTrue(Backend.get().store.has("likes", me.user.user_id, video.recording_id));
        // the like button takes it back, and a double tap likes it again
        ScreenSupport.tap(home.page().findViewById(R.id.praise_video));
        settle(home.main);
        assertTrue(!Backend.get().store.has("likes", me.user.user_id, video.recording_id));
        doubleTap(home.main, home.pager);
        settle(home.main);
        assertTrue(Backend.get().store.has("likes", me.user.user_id, video.recording_id));
    }

    @Test
    public void theLoadingSliderRunsWhileThePlayerBuffers() throws Exception {
        ShellTestSupport.signOut();
        ShellTestSupport.backend();
        Home home = new Home();
        View slider = home.player.getView().findViewById(R.id.loading_slider);
        home.player.onBufferingStart();
        assertNotNull(slider.getAnimation());
        home.player.onBufferingEnd();
        assertTrue(slider.getAnimation() == null);
    }

    @Test
    public void theCurrentIndexIsThePositionOfTheVideoOnScreen() throws Exception {
        ShellTestSupport.signOut();
        ShellTestSupport.backend();
        Home home = new Home();
        swipeUp(home.main, home.pager);
        settle(home.main);
        assertEquals(1, home.pager.getCurrentItem());
        assertEquals(1, home.player.getCurrentIndex());
    }

    @Test
    public void aPrivateVideosCheckAnsweredAfterTheListWasClearedIsDropped() throws Exception {
        ShellTestSupport.signOut();
        ShellTestSupport.backend();
        Home home = new Home();
        VideoInfo video = home.shown();
        video.privacy_type = 2;
        video.club = new com.belraren.mobile.model.club.ClubInfo();
        video.club.club_id = Backend.get().store.all("clubs").get(0).getString("club_id");
        Throwable[] crash = new Throwable[1];
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        try {
            home.player.onError(1);
            home.videos.setVideos(new java.util.ArrayList<>(), UpdateVideoSourcePolicy.REPLACE);
            settle(home.main);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
        assertTrue(String.valueOf(crash[0]), crash[0] == null);
    }

    @Test
    public void pullingTheFirstVideoDownReloadsTheList() throws Exception {
        LoginData me = ShellTestSupport.signIn("0911000002");
        ShellTestSupport.interestsChosen(me.user.user_id);
        Home home = new Home();
        java.util.List<VideoInfo> shown = home.videos.getVideos();
        drag(home.main, home.pager, 0.2f, 0.85f);
        settle(home.main);
        ScreenSupport.await(() -> home.videos.getVideos() != shown);
        assertEquals(0, home.pager.getCurrentItem());
        // nothing new (she has liked every video since): a second pull keeps the videos shown
        java.util.List<VideoInfo> reloaded = home.videos.getVideos();
        Backend.get().store.all("videos").forEach(v -> Backend.get().store.link("likes", me.user.user_id, v.getString("recording_id")));
        drag(home.main, home.pager, 0.2f, 0.85f);
        settle(home.main);
        ScreenSupport.awaitText(home.main.getWindow().getDecorView(), home.main.getString(R.string.main_discovery_more_video));
        assertEquals(reloaded, home.videos.getVideos());
        assertSeen(home.page());
        Backend.get().store.all("videos").forEach(v -> Backend.get().store.unlink("likes", me.user.user_id, v.getString("recording_id")));
    }

    @Test
    public void theMessageBoxNumberCountsUnreadChatsFromTheStart() throws Exception {
        // Leo has written to Mia twice, unread
        LoginData mia = ShellTestSupport.signIn("0911000001");
        ShellTestSupport.interestsChosen(mia.user.user_id);
        ShellTestSupport.unreadChats("1002", mia.user.user_id, "one", "two");
        Activity main = startMain("");
        TextView number = main.findViewById(R.id.tv_message_box_number_notice);
        ScreenSupport.await(() -> number.isShown() && number.getText().toString().equals(
                String.valueOf(com.belraren.mobile.ui.message.UnreadManager.getInstance().getTotalCount() + 2)));
        ScreenSupport.tap(main.findViewById(R.id.img_message_box));
        ScreenSupport.started(main, com.belraren.mobile.ui.chat.MessageCenterActivity.class);
    }

    @Test
    public void theLongPressMenuOpensTheRewardAndAuditDialogs() throws Exception {
        ShellTestSupport.signIn("0911000003");
        Home home = new Home();
        String shown = home.shown().recording_id;
        int entries = Backend.get().store.where("action_log", "recording_id", shown).size();
        assertTrue("no audit log for " + shown, entries > 0);

        clickMenuItem(longPress(home.main, home.pager), R.string.video_menu_manage);
        settle(home.main);
        Dialog reward = shownDialog(VideoRewardDialog.class);
        TextView maker = reward.findViewById(R.id.txt_upload_maker_name);
        assertTrue(maker.getText().length() > 0);
        // the author's counts read as numbers, each with its period
        TextView works = reward.findViewById(R.id.txt_author_video_total_count);
        assertTrue(works.getText().toString(), works.getText().toString().matches("\\d+" + java.util.regex.Pattern.quote(home.main.getString(R.string.internal_thirty_days))));
        // each value under its label, none empty
        assertNotNull(ScreenSupport.findText(reward.getWindow().getDecorView(), home.main.getString(R.string.internal_label_video_score)));
        for (int id : new int[]{R.id.txt_upload_way_name, R.id.txt_video_level_value, R.id.txt_video_score_value}) {
            assertTrue(((TextView) reward.findViewById(id)).getText().length() > 0);
        }
        reward.dismiss();

        clickMenuItem(longPress(home.main, home.pager), R.string.video_menu_audit_log);
        settle(home.main);
        Dialog audit = shownDialog(VideoAuditDialog.class);
        ListView log = audit.findViewById(R.id.action_list);
        assertEquals(entries, log.getAdapter().getCount());
    }

    @Test
    public void theLongPressMenusCollectSavesTheVideo() throws Exception {
        LoginData me = ShellTestSupport.signIn("0911000003");
        Home home = new Home();
        String shown = home.shown().recording_id;
        clickMenuItem(longPress(home.main, home.pager), R.string.video_menu_collect);
        ScreenSupport.await(() -> Backend.get().store.has("favors", me.user.user_id, shown));
        Backend.get().store.unlink("favors", me.user.user_id, shown);
    }

    @Test
    public void theDislikeDialogsAuthorRowPostsTheAuthorsDislike() throws Exception {
        ShellTestSupport.signIn("0911000003");
        Home home = new Home();
        String shown = home.shown().recording_id, author = home.shown().user_id;
        clickMenuItem(longPress(home.main, home.pager), R.string.video_menu_dislike);
        Dialog dislike = shownDialog(com.belraren.mobile.ui.video.dialog.DislikeDialog.class);
        ScreenSupport.tap(ScreenSupport.findText(dislike.getWindow().getDecorView(), home.main.getString(R.string.dislike_author)));
        ScreenSupport.await(() -> Backend.get().requests.contains("POST /imapi-node/api/v1/recording/dislike/type?recording_id=" + shown + "&type=2"));
        assertTrue(!dislike.isShowing());
        assertTrue(home.videos.getVideos().stream().noneMatch(video -> author.equals(video.user_id)));
    }

    @Test
    public void theAuthorAndDescriptionShowAboveTheCommentInputAndTheTabBar() throws Exception {
        ShellTestSupport.backend();
        Home home = new Home();
        View input = home.player.getView().findViewById(R.id.video_input_layout);
        assertTrue(input.isShown() && bottom(input) <= top(home.main.findViewById(R.id.navigate_bar)));
        for (int id : new int[]{R.id.video_user, R.id.video_description, R.id.v_music_title}) {
            View shown = home.page().findViewById(id);
            assertTrue(shown + " under the input", shown.isShown() && bottom(shown) <= top(input));
        }
    }

    static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    static int bottom(View view) {
        return top(view) + view.getHeight();
    }

    @Test
    public void afterASignInFromTheSecondVideoTheVideoOnScreenIsSeenAndADoubleTapLikesIt() throws Exception {
        // a guest: the app's sign-out has dropped what the users before liked
        ShellTestSupport.signOut();
        com.belraren.mobile.ui.login.SessionHelper.logout();
        ShellTestSupport.backend();
        Home home = new Home();
        swipeUp(home.main, home.pager);
        settle(home.main);
        ScreenSupport.tap(home.page().findViewById(R.id.praise_video));
        ScreenSupport.started(home.main, com.belraren.mobile.ui.login.LoginActivity.class);
        // the sign-in screen's end: a session and its event; the page reloads its list
        LoginData me = ShellTestSupport.signIn("0911000002");
        java.util.List<VideoInfo> guests = home.videos.getVideos();
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.belraren.mobile.ui.login.LoginEvent(true));
        ScreenSupport.await(() -> home.videos.getVideos() != guests);
        settle(home.main);
        assertSeen(home.page());
        VideoInfo video = home.shown();
        assertTrue(!Backend.get().store.has("likes", me.user.user_id, video.recording_id));
        doubleTap(home.main, home.pager);
        settle(home.main);
        assertTrue(Backend.get().store.has("likes", me.user.user_id, video.recording_id));
    }

    @Test
    public void afterASignInWithNothingNewToLoadHerOwnVideoShowsNoFollowButton() throws Exception {
        // a guest watches the whole list, so the reload at the sign-in brings nothing new, and signs in as Mia
        // (1001) from the like button on the video after one of hers: her own video shows no follow "+"
        ShellTestSupport.signOut();
        com.belraren.mobile.ui.login.SessionHelper.logout();
        ShellTestSupport.interestsChosen("1001");
        Home home = new Home();
        for (int i = home.videos.getCount(); i > 0; i--) {
            swipeUp(home.main, home.pager);
            settle(home.main);
        }
        while (!"1001".equals(home.videos.getVideo(home.pager.getCurrentItem() - 1).user_id)) {
            drag(home.main, home.pager, 0.2f, 0.85f);
            settle(home.main);
        }
        java.util.List<VideoInfo> watched = home.videos.getVideos();
        ScreenSupport.tap(home.page().findViewById(R.id.praise_video));
        ScreenSupport.started(home.main, com.belraren.mobile.ui.login.LoginActivity.class);
        ShellTestSupport.signIn("0911000001");
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.belraren.mobile.ui.login.LoginEvent(true));
        settle(home.main);
        while (!"1001".equals(home.shown().user_id)) {
            drag(home.main, home.pager, 0.2f, 0.85f);
            settle(home.main);
        }
        assertEquals(watched, home.videos.getVideos());
        assertTrue(!home.page().findViewById(R.id.follow_layout).isShown());
    }
}
