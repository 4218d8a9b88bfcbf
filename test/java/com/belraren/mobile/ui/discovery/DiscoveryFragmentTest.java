package com.belraren.mobile.ui.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.video.BackendSignIn;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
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
 * The discovery tab: its first stage (banner, trends, main and sub boards) and second stage (hot
 * topics) come from the backend replacement and fill the list under the search bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class DiscoveryFragmentTest {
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
    public void theBoardsAndTopicsAreListed() throws Exception {
        BackendSignIn.signIn(backend, "0911000001");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            DiscoveryFragment fragment = new DiscoveryFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // the second stage follows the first after 600 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RefreshRecyclerView refreshView = fragment.getView().findViewById(R.id.discovery_refresh_recyclerview);
            RecyclerView list = refreshView.getRecyclerView();
            // the search header is always there; boards and topics come after it
            assertTrue(list.getAdapter().getItemCount() > 1);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
