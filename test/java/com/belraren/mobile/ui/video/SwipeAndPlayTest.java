package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.shortvideo.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.Backend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The player screen lists the videos it was opened with, plays the one on screen through the
 * stand-in ijkplayer, and after a swipe up plays the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class SwipeAndPlayTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void theVideoOnScreenPlaysAndASwipeMovesToTheNext() throws Exception {
        BackendSignIn.signIn(backend, "0911000001");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            VideoDataSource.VideoDataSourceBuilder.create(10).setSourceKey("2001,2002,2003").setIndex(0).apply();
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            VerticalViewPager pager = activity.findViewById(R.id.view_pager);
            assertEquals(3, pager.getAdapter().getCount());
            assertTrue(VideoPlayerManager.getInstance().isPlaying());

            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, pager.getCurrentItem());
            assertTrue(VideoPlayerManager.getInstance().isPlaying());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
