/*
 * Renders the club settings menu for a ClubInfo built from given owner, staff and type values, and
 * compares the titles shown, in order, with the expected string resources. titlesFor shows the
 * dialog, lays out its list so the rows exist, reads each row's item_title and then dismisses the
 * dialog. Every expected list in these tests ends with the cancel entry.
 */
package com.belraren.mobile.ui.club.main.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The club settings menu offers the entries of the user's role, always ending with cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class MenuDialogTest {

    /**
     * A plain activity built for each test instance, used as the dialog's context and to read
     * strings.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<String> titlesFor(ClubInfo info) {
        // The click listener does nothing, because only the titles are read.
        MenuDialog dialog = new MenuDialog(activity, item -> { });
        dialog.setClubInfo(info);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.rv_menu);
        // A RecyclerView creates its rows only during layout, so it is measured 1080 wide and at
        // most 4000 high and then laid out; the height leaves room for every entry, since rows
        // below the bottom would not be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        // Children are read in layout order, which is the menu's order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        dialog.dismiss();
        return titles;
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /**
     * Every club built here has joined set, and the three ints go unchanged into is_owner,
     * is_staff and type.
     */
    private static ClubInfo club(int isOwner, int isStaff, int type) {
        ClubInfo info = new ClubInfo();
        info.joined = true;
        info.is_owner = isOwner;
        info.is_staff = isStaff;
        info.type = type;
        return info;
    }

    @Test
    public void theOwnerManagesEverythingButCannotQuit() {
        // The owner gets seven entries, including edit and member management, but no quit.
        assertEquals(Arrays.asList(s(R.string.club_post_club_announcement), s(R.string.club_review_club_approval),
                        s(R.string.club_manage_member), s(R.string.club_edit_club_info), s(R.string.club_manage_black_list),
                        s(R.string.club_invite_friend), s(R.string.cancel)),
                titlesFor(club(1, 0, 0)));
    }

    @Test
    public void anAdminMayQuitAndResignButNotEditOrManageMembers() {
        // An admin is staff but not owner: quit and resign appear, while member management and
        // edit do not.
        List<String> titles = titlesFor(club(0, 1, 1));
        assertEquals(Arrays.asList(s(R.string.club_post_club_announcement), s(R.string.club_review_club_approval),
                        s(R.string.club_manage_black_list), s(R.string.club_invite_friend), s(R.string.quit_club),
                        s(R.string.setting_option_resign_club_manager), s(R.string.cancel)),
                titles);
        assertFalse(titles.contains(s(R.string.club_edit_club_info)));
    }

    @Test
    public void aMemberInvitesOnlyToAPublicClub() {
        // A plain member gets invite only with type 0; with type 1 only quit and cancel remain.
        assertEquals(Arrays.asList(s(R.string.club_invite_friend), s(R.string.quit_club), s(R.string.cancel)),
                titlesFor(club(0, 0, 0)));
        assertEquals(Arrays.asList(s(R.string.quit_club), s(R.string.cancel)), titlesFor(club(0, 0, 1)));
    }

    @Test
    public void theMenuIsEmptyUntilTheClubIsKnown() {
        MenuDialog dialog = new MenuDialog(activity, item -> { });
        // There are no entries before setClubInfo, and a joined club's info gives some.
        assertFalse(dialog.hasMenuItems());
        dialog.setClubInfo(club(0, 0, 1));
        assertTrue(dialog.hasMenuItems());
    }
}
