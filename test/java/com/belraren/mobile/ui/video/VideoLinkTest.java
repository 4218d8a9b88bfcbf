package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belraren.mobile.ui.video.source.VideoDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.UriRouter;

/**
 * moyin://videoclip and moyin://videolist links open the player screen on the videos they name:
 * the link fills VideoDataSource (type 7: one clip, type 10: a list of ids from an index) and
 * starts VideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoLinkTest {

    @Test
    public void aVideoclipLinkOpensThePlayerOnThatClip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UriRouter.open(activity, "moyin://videoclip?videoclipID=2001&showUserComment=1");
        assertEquals(7, VideoDataSource.instance.getSourceType());
        assertEquals("2001", VideoDataSource.instance.getSourceKey());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aVideolistLinkOpensThePlayerAtItsIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UriRouter.open(activity, "moyin://videolist?videoIDs=2001,2002,2003&index=1");
        assertEquals(10, VideoDataSource.instance.getSourceType());
        assertEquals("2001,2002,2003", VideoDataSource.instance.getSourceKey());
        assertEquals(1, VideoDataSource.instance.getIndex());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
    }
}
