package com.belraren.mobile.ui.club.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.club.BlackListUser;
import com.belraren.mobile.model.club.ClubMember;
import com.belraren.mobile.model.club.ClubMemberList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import okhttp3.FormBody;

/** Club membership jobs against the backend replacement, through the repositories of the management screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubMembershipJobsTest {

    private ClubBackend server;

    @Before
    public void start() throws Exception {
        server = new ClubBackend();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Mia (1002) asks to join Singers Corner (502), which verifies applications; returns the application seen by its owner (1003). */
    private ClubMember applyAndOpenApplications() throws Exception {
        server.signIn("0911000002");
        server.post("/imapi-node/api/v1/club/user/application/502", new FormBody.Builder().build());
        server.signIn("0911000003");
        ClubMemberList pending = ClubBackend.get(new ClubApplicationRepository().getApplications("502", 1));
        for (ClubMember member : pending.data) {
            if ("1002".equals(member.user_id)) {
                return member;
            }
        }
        throw new AssertionError("the application is not listed");
    }

    @Test
    public void theOwnerApprovesAnApplication() throws Exception {
        ClubMember applicant = applyAndOpenApplications();
        assertNull(server.backend.store.get("members", "502:1002"));
        assertEquals(0, ClubBackend.get(new ClubApplicationRepository()
                .approveApplication("502", applicant.application_id)).getError_code());
        assertNotNull(server.backend.store.get("members", "502:1002"));
    }

    @Test
    public void theOwnerRejectsAnApplicationAndBlacklistsTheApplicant() throws Exception {
        ClubMember applicant = applyAndOpenApplications();
        assertEquals(0, ClubBackend.get(new ClubApplicationRepository()
                .rejectApplication("502", applicant.application_id, 1)).getError_code());
        assertNull(server.backend.store.get("members", "502:1002"));
        assertTrue(server.backend.store.has("club_blacklist", "502", "1002"));
    }

    @Test
    public void theOwnerMakesAnAdminRemovesAndBlacklistsAMemberAndLiftsTheBan() throws Exception {
        server.signIn("0911000001");
        ClubMemberRepository members = new ClubMemberRepository();
        boolean listed = false;
        for (ClubMember member : ClubBackend.get(members.getMembers("501", 1)).data) {
            listed |= "1002".equals(member.user_id);
        }
        assertTrue(listed);

        assertEquals(0, ClubBackend.get(members.updateMemberRole("501", "1002", true)).getError_code());
        assertEquals(2, server.backend.store.get("members", "501:1002").getIntValue("member_role"));
        assertEquals(0, ClubBackend.get(members.updateMemberRole("501", "1002", false)).getError_code());
        assertEquals(3, server.backend.store.get("members", "501:1002").getIntValue("member_role"));

        ClubBackend.get(members.deleteMember("501", "1002", 1));
        assertNull(server.backend.store.get("members", "501:1002"));
        ClubBlacklistRepository blacklist = new ClubBlacklistRepository();
        boolean banned = false;
        for (BlackListUser user : ClubBackend.get(blacklist.getBlacklist("501", 1)).list) {
            banned |= "1002".equals(user.user_id);
        }
        assertTrue(banned);

        ClubBackend.get(blacklist.removeFromBlacklist("501", "1002"));
        assertFalse(server.backend.store.has("club_blacklist", "501", "1002"));
    }
}
