package com.belraren.mobile.ui.signin;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.reward.SignInData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.log.DateUtils;

/**
 * The 7-day sign-in state is cached for the day it was stamped with: the server's data is
 * stamped with today, and signing in today marks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class SignInManagerTest {

    @Test
    public void serverDataIsStampedTodayAndSigningMarksIt() {
        SignInManager manager = SignInManager.getInstance();
        SignInData data = new SignInData();
        data.signed_info = new SignInData.SignedInfo();
        data.signed_info.consecutive_days = 3;
        data.awards = new ArrayList<>();

        manager.updateFromData(data);
        SignInData.SignedInfo info = manager.getSignedInfo();
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()), info.signed_date);
        assertEquals(3, info.consecutive_days);
        assertFalse(info.has_signed_today);

        assertTrue(manager.markSignedToday(true));
        assertTrue(manager.getSignedInfo().has_signed_today);

        // An answer without signed info drops the cached state, so there is nothing to mark.
        manager.updateFromData(new SignInData());
        assertFalse(manager.markSignedToday(true));
    }
}
