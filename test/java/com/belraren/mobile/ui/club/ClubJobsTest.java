package com.belraren.mobile.ui.club;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubMember;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.model.club.HotClub;
import com.belraren.mobile.model.club.MyClubInfo;
import com.belraren.mobile.ui.club.repository.ClubApplicationRepository;
import com.belraren.mobile.ui.club.repository.ClubRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The club jobs against the backend replacement, through the club repositories the screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubJobsTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = ClubTestSupport.startBackend();
    }

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    private static <T> T get(Single<T> single) throws Exception {
        TestObserver<T> observer = single.test();
        ClubTestSupport.await(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void theClubTabListsHotClubsMyClubsAndCategories() throws Exception {
        ClubTestSupport.signIn(backend, "0911000002");
        ClubRepository clubs = new ClubRepository();

        HotClub hot = get(clubs.getHotClubs(1));
        List<String> hotTitles = new ArrayList<>();
        for (HotClub.Content club : hot.list) {
            hotTitles.add(club.title);
        }
        assertTrue(hotTitles.containsAll(Arrays.asList("Dance Crew", "Singers Corner", "Food Hunters")));

        MyClubInfo mine = get(clubs.getMyClubs(1));
        List<String> mineIds = new ArrayList<>();
        for (MyClubInfo.Content club : mine.list) {
            mineIds.add(club.club_id);
        }
        assertTrue(mineIds.containsAll(Arrays.asList("501", "503")));
        assertFalse(mineIds.contains("502"));

        ClubCategoryInfo categories = get(clubs.getCategories()).data;
        assertFalse(categories.list.isEmpty());
    }

    @Test
    public void joiningAClubThatVerifiesAutomaticallyMakesAMember() throws Exception {
        ClubTestSupport.signIn(backend, "0911000003");
        assertEquals(0, get(new ClubRepository().joinClub("501")).getError_code());
        assertNotNull(backend.store.get("members", "501:1003"));
    }

    @Test
    public void theOwnerApprovesAnApplicationToAVerifiedClub() throws Exception {
        ClubTestSupport.signIn(backend, "0911000002");
        assertEquals(0, get(new ClubRepository().joinClub("502")).getError_code());
        assertNull(backend.store.get("members", "502:1002"));

        ClubTestSupport.signIn(backend, "0911000003");
        ClubApplicationRepository applications = new ClubApplicationRepository();
        ClubMemberList pending = get(applications.getApplications("502", 1));
        ClubMember applicant = null;
        for (ClubMember member : pending.data) {
            if ("1002".equals(member.user_id)) {
                applicant = member;
            }
        }
        assertNotNull(applicant);
        assertEquals(0, get(applications.approveApplication("502", applicant.application_id)).getError_code());
        assertNotNull(backend.store.get("members", "502:1002"));
    }

    @Test
    public void aClubIsCreatedEditedAndDeleted() throws Exception {
        ClubTestSupport.signIn(backend, "0911000002");
        ClubRepository clubs = new ClubRepository();
        ClubSubmitInfo info = new ClubSubmitInfo();
        info.title = "Night Runners";
        info.description = "Running after work";
        info.categoryIds = Arrays.asList("601");
        info.categories = Arrays.asList("Dance");
        info.tags = Arrays.asList("run");
        info.type = 0;
        info.auto_verify = 1;
        GeneralResponse<ClubInfo> created = get(clubs.createClub(info));
        String clubId = created.data.club_id;
        assertEquals("Night Runners", backend.store.get("clubs", clubId).getString("title"));

        info.title = "Night Runners Taipei";
        get(clubs.updateClub(clubId, info));
        assertEquals("Night Runners Taipei", backend.store.get("clubs", clubId).getString("title"));

        get(clubs.deleteClub(clubId));
        JSONObject deleted = backend.store.get("clubs", clubId);
        assertTrue(deleted == null || deleted.getIntValue("deleted") == 1);
    }

    @Test
    public void aMemberQuitsAClub() throws Exception {
        ClubTestSupport.signIn(backend, "0911000002");
        get(new com.belraren.mobile.ui.club.detail.ClubRepository().quitClub("501"));
        assertNull(backend.store.get("members", "501:1002"));
    }
}
