package com.belraren.mobile.ui.message;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre total is likes + comments + mentions + announcements; club news counts apart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class UnreadManagerTest {

    private MessageCounters last;

    @Subscribe
    public void onCounters(MessageCounters counters) {
        last = counters;
    }

    @Before
    public void register() {
        UnreadManager.getInstance().reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theTotalAddsTheFourMessageCentreCountsButNotClubNews() {
        UnreadManager.getInstance().updateAll(3, 2, 1, 4, 9);
        assertEquals(10, UnreadManager.getInstance().getTotalCount());
        assertEquals(9, UnreadManager.getInstance().getClubUnreadCount());
        assertTrue(last.hasUnread);
        assertEquals(3, last.likeCount);
        assertEquals(2, last.commentCount);
        assertEquals(1, last.mentionedCount);
        assertEquals(4, last.noticeCount);
    }

    @Test
    public void readingOneListClearsOnlyItsCount() {
        UnreadManager.getInstance().updateAll(3, 2, 1, 0, 0);
        UnreadManager.updateLikeCount(0);
        assertEquals(3, UnreadManager.getInstance().getTotalCount());
        UnreadManager.updateCommentCount(0);
        UnreadManager.updateMentionedCount(0);
        assertEquals(0, UnreadManager.getInstance().getTotalCount());
        assertFalse(last.hasUnread);
    }

    @Test
    public void clubNewsAloneLeavesTheCentreReadUnlessARefreshIsPending() {
        UnreadManager.updateClubUnreadCount(5);
        assertFalse(last.hasUnread);
        UnreadManager.getInstance().setNeedRefresh(true);
        assertTrue(last.hasUnread);
        UnreadManager.getInstance().reset();
        assertEquals(0, UnreadManager.getInstance().getClubUnreadCount());
        assertFalse(last.hasUnread);
    }
}
