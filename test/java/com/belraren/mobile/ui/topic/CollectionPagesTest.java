package com.belraren.mobile.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.place.PlaceDetailActivity;
import com.belraren.mobile.ui.tag.TagCollectionActivity;
import com.belraren.mobile.ui.topic.faceu.FaceuActivity;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.UriRouter;
import backend.Backend;

/**
 * The collection pages opened from their moyin:// links: topic, music (with collecting the song),
 * effect, tag and place, each with the videos of its tab from the backend replacement.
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
        Activity shown = Robolectric.buildActivity(host, intent).setup().get();
        List<BaseTopicFragment> tabs = new ArrayList<>();
        waitFor(() -> {
            tabs.clear();
            collect(((FragmentActivity) shown).getSupportFragmentManager(), tabs);
            return !tabs.isEmpty() && tabs.get(0).adapter != null && tabs.get(0).adapter.getDataCount() == count;
        });
        return shown;
    }

    @Test
    public void topicPageShowsItsVideos() throws Exception {
        ShellTestSupport.signOut();
        openAndCountVideos("moyin://topiccollection?topicID=301", TopicActivity.class, 2);
    }

    @Test
    public void musicPageShowsItsVideosAndCollectsAndUncollectsTheSong() throws Exception {
        Backend backend = ShellTestSupport.backend();
        String me = ShellTestSupport.signIn("0911000001").user.user_id;
        Activity music = openAndCountVideos("moyin://songcollection?songID=401", MusicActivity.class, 2);
        View collect = music.findViewById(R.id.music_collect);
        collect.performClick();
        waitFor(() -> backend.store.has("song_favorites", me, "401"));
        waitFor(collect::isEnabled);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        collect.performClick();
        waitFor(() -> !backend.store.has("song_favorites", me, "401"));
    }

    @Test
    public void effectPageShowsItsVideos() throws Exception {
        openAndCountVideos("moyin://faceucollection?faceuID=701", FaceuActivity.class, 1);
    }

    @Test
    public void tagPageShowsItsVideos() throws Exception {
        openAndCountVideos("moyin://tagcollection?tagID=801", TagCollectionActivity.class, 1);
    }

    @Test
    public void placePageShowsItsVideos() throws Exception {
        openAndCountVideos("moyin://placecollection?placeID=p1", PlaceDetailActivity.class, 1);
    }
}
