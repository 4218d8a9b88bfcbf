/*
 * Drives the club create and edit screens under Robolectric against the test backend, then reads
 * the saved club from the backend's store. Each test signs in a seed user. openCreateForm walks
 * Leo from the club tab's mine page to the create form. openEditScreenOfDanceCrew walks Mia from
 * Dance Crew's page through its settings menu to the edit screen, and leaves that page in the page
 * field for the test to read. Screens started by a tap are taken from the recorded intent and then
 * built or started here. With the looper paused, anything that loads later is checked through
 * await lambdas that return null or false until it is ready.
 */
package com.belraren.mobile.ui.club.create;

import static com.belraren.mobile.testing.ScreenSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * A club is created from the create row of the club tab's mine page, and its owner edits and deletes it from
 * the settings menu of its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubCreateEditTest {

    /**
     * Set anew in start before each test; its store is where the tests read the clubs that the
     * screens save.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = ShellTestSupport.backend();
        // The seed users have chosen their interests (else the home screen asks for them first).
        ShellTestSupport.interestsChosen("1001", "1002", "1003");
    }

    @After
    public void stop() throws Exception {
        // Stopped after each test, so the next test's start sets up its own backend.
        Backend.stop();
    }

    /** Leo (1002), from the club tab's mine page: the create row opens the create form. */
    private Activity openCreateForm() throws Exception {
        // 0911000002 signs Leo in, so Leo is the owner that the create test expects in the stored
        // club.
        ShellTestSupport.signIn("0911000002");
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://clubMain?tab=me");
        // The id names a container, not the list itself, so its children are searched for the
        // RecyclerView; if several match, the last one is kept.
        ViewGroup refresh = main.findViewById(R.id.mine_recycler_view);
        RecyclerView mine = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                mine = (RecyclerView) refresh.getChildAt(i);
            }
        }
        // Copied into a variable that is never reassigned, because the lambda below cannot capture
        // mine, which the loop assigns.
        RecyclerView list = mine;
        // Rows bind after the page loads, so the lambda returns null until a laid-out row has a
        // holder whose simple class name is CreateClubViewHolder; the match is by name, not by a
        // class reference.
        View createRow = await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if ("CreateClubViewHolder".equals(list.getChildViewHolder(child).getClass().getSimpleName())) {
                    return child;
                }
            }
            return null;
        });
        tap(createRow);
        // Robolectric records a started intent rather than launching it, so the form is built here
        // from that intent once the intent is checked to target ClubCreateActivity.
        Intent next = started(main, ClubCreateActivity.class);
        assertEquals(ClubCreateActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ClubCreateActivity.class, next).setup().get();
    }

    @Test
    public void aClubIsCreatedFromTheMinePage() throws Exception {
        Activity form = openCreateForm();
        ((CheckBox) form.findViewById(R.id.cb_club_accept_policy)).setChecked(true);
        // a form without a club name is refused with a message that says what it lacks
        tap(form.findViewById(R.id.btn_club_create));
        // The refusal is read from the latest toast's view, which must contain the fill-form
        // string; at this point only the policy box is ticked.
        assertNotNull(findText(await(ShadowToast::getLatestToast).getView(), form.getString(R.string.club_create_fill_form_text)));

        ((EditText) form.findViewById(R.id.et_club_title)).setText("Night Runners");
        ((EditText) form.findViewById(R.id.et_description)).setText("Running after work");
        // Category, tag, club type and verification are each picked in a dialog, and each step
        // takes the latest dialog right after the tap that opened it, so these taps must stay in
        // this order.
        tap(form.findViewById(R.id.rl_category_container));
        Dialog categories = ShadowDialog.getLatestDialog();
        // The category list fills in later, so the Dance text is awaited and then its whole row is
        // tapped.
        tap(rowOf(await(() -> findText(categories.findViewById(R.id.rv_category), "Dance"))));
        tap(categories.findViewById(R.id.iv_confirm));
        tap(form.findViewById(R.id.ll_tag_container));
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.et_custom_tag)).setText("night");
        tap(tags.findViewById(R.id.tv_tag_custom_add));
        // The custom tag is added with its add button and the dialog is then closed with cancel;
        // the stored tags must still contain night.
        tap(tags.findViewById(R.id.iv_cancel));
        tap(form.findViewById(R.id.rl_club_type_container));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_property_public_container));
        tap(form.findViewById(R.id.rl_club_verify_container));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_verify_review_container));
        // The second create tap, now with every field filled in.
        tap(form.findViewById(R.id.btn_club_create));

        // Waits until a club titled Night Runners exists; first returns null while the query is
        // empty, so the await keeps waiting.
        JSONObject club = await(() -> first(backend.store.where("clubs", c -> "Night Runners".equals(c.getString("title")))));
        assertEquals("1002", club.getString("owner_id"));
        assertEquals("Running after work", club.getString("description"));
        // The chosen category is checked only as text anywhere in the stored record, whatever
        // field holds it.
        assertTrue(club.toJSONString().contains("601"));
        // Choosing the review option must store auto_verify as 0.
        assertEquals(0, club.getIntValue("auto_verify"));
        // The tags string is also the failure message, so a failing run shows what was stored.
        assertTrue(club.getString("tags"), club.getString("tags").contains("night"));
    }

    @Test
    public void theClubAgreementOpensFromTheCreateForm() throws Exception {
        Activity form = openCreateForm();
        TextView policy = form.findViewById(R.id.tv_club_accept_policy);
        // A tap on the policy's link part, as LinkMovementMethod hands it on.
        ((android.text.Spanned) policy.getText()).getSpans(0, policy.length(), android.text.style.ClickableSpan.class)[0].onClick(policy);
        // The link's click starts a page whose intent is awaited; its ordinal_url extra must be
        // the backend's terms page.
        Intent page = await(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(backend.baseUrl() + "/media/page/club_terms.html", page.getStringExtra("ordinal_url"));
    }

    @Test
    public void theOwnerEditsTheClubFromItsPage() throws Exception {
        // Sets the page field as a side effect; the last check of this test reads it.
        Activity edit = openEditScreenOfDanceCrew();
        EditText title = edit.findViewById(R.id.et_club_title);
        // The edit screen fills itself from the loaded club, so the title, category and tag are
        // awaited before the title is changed.
        await(() -> "Dance Crew".equals(title.getText().toString()));
        awaitText(edit.getWindow().getDecorView(), "Dance"); // its category
        awaitText(edit.getWindow().getDecorView(), "dance"); // its tag
        title.setText("Dance Crew Taipei");
        tap(edit.findViewById(R.id.tv_save));
        // Saving must change the stored title of club 501.
        await(() -> "Dance Crew Taipei".equals(backend.store.get("clubs", "501").getString("title")));
        awaitText(page.getWindow().getDecorView(), "Dance Crew Taipei"); // the page reloads on the edit's result
    }

    @Test
    public void theOwnerDeletesTheClubFromItsEditScreen() throws Exception {
        Activity edit = openEditScreenOfDanceCrew();
        await(() -> "Dance Crew".equals(((EditText) edit.findViewById(R.id.et_club_title)).getText().toString()));
        tap(edit.findViewById(R.id.btn_club_delete));
        // Delete asks twice: each confirm tap takes the latest dialog, so the second tap finds the
        // dialog that the first confirm opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Either outcome passes: the record is removed, or it is kept with deleted set to 1.
        await(() -> backend.store.get("clubs", "501") == null || backend.store.get("clubs", "501").getIntValue("deleted") == 1);
        await(page::isFinishing); // the deleted club's page closes on the edit's result
    }

    /**
     * Written by openEditScreenOfDanceCrew and read by the edit and delete tests after the edit
     * screen returns; JUnit makes a new instance for each test, so the value never carries over.
     */
    private Activity page;

    /** Mia (1001) owns Dance Crew (501): its page, the settings menu, the edit entry. */
    private Activity openEditScreenOfDanceCrew() throws Exception {
        ShellTestSupport.signIn("0911000001");
        // 0911000001 signs Mia in; the club name is awaited because the page loads it after it
        // starts.
        page = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://clubHome?clubID=501");
        awaitText(page.getWindow().getDecorView(), "Dance Crew");
        tap(page.findViewById(R.id.btn_club_setting));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu entries fill in after the dialog shows, so the edit entry's text is awaited
        // before its row is tapped.
        tap(rowOf(await(() -> findText(menu.findViewById(R.id.rv_menu), page.getString(R.string.club_edit_club_info)))));
        Intent next = started(page, ClubEditActivity.class);
        // Started from the recorded intent; the tv_save check confirms that the edit layout came
        // up.
        Activity edit = ProgramRunner.start(RuntimeEnvironment.getApplication(), next);
        assertNotNull(edit.findViewById(R.id.tv_save));
        return edit;
    }

    /**
     * Returns null for an empty list, the same not-yet answer that the await lambdas use.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

}
