package com.belraren.mobile.ui.recommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.video.BackendSignIn;
import com.belraren.shortvideo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The recommended users to follow: the widget loads the backend's suggestions once and lists
 * them (seed: Mia 1001 gets the users she does not follow yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecommendFollowWidgetTest {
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
    public void theSuggestionsAreListed() throws Exception {
        BackendSignIn.signIn(backend, "0911000001");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // the follow feed's empty page hands the widget a plain container (v_follow_list)
            ViewGroup root = new FrameLayout(activity);
            RecommendFollowWidget widget = new RecommendFollowWidget(root);
            assertTrue(widget.loadIfEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = root.findViewById(R.id.recommend_follow_list);
            assertTrue(list.getAdapter().getItemCount() > 0);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
